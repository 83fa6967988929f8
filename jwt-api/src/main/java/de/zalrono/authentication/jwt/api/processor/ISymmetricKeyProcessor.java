package de.zalrono.authentication.jwt.api.processor;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.jwk.OctetSequenceKey;

/**
 * Set up from an octet-sequence key, an encryption method and a JWE algorithm; KeyLengthException
 * is the only checked failure initialization can report.
 */
public interface ISymmetricKeyProcessor extends IKeyProcessor {

    /**
     * initialize the SymmetricKeyProcessor by loading the OctetSequenceKey, the encryption method and the JWE algorithm
     *
     * @param octetSequenceKey   OctetSequenceKey
     * @param encryptionMethod   EncryptionMethod
     * @param jweAlgorithm JWEAlgorithm
     * @throws KeyLengthException if the key is not compatible with the algorithm
     */


    void initializeJWTProcessor(OctetSequenceKey octetSequenceKey, EncryptionMethod encryptionMethod, JWEAlgorithm jweAlgorithm) throws KeyLengthException;

    /**
     * check if the processor has been initialized properly
     *
     * @return true if the processor has been initialized, false otherwise
     */
    boolean isInitialized();


}
