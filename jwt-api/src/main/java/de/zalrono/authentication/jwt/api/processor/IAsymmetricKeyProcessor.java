package de.zalrono.authentication.jwt.api.processor;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

/**
 * Set up from an RSA key and a signing algorithm; the overload also takes a symmetric key. Callers
 * can check isInitialized before using the getters.
 */
public interface IAsymmetricKeyProcessor extends IKeyProcessor {

    /**
     * initialize the AsymmetricKeyProcessor by loading the RSAKey and the signing algorithm
     *
     * @param rsaKey       RSAKey
     * @param jwsAlgorithm JWSAlgorithm
     * @throws JOSEException if the key is not compatible with the algorithm
     */
    void initializeJWTProcessor(RSAKey rsaKey, JWSAlgorithm jwsAlgorithm) throws JOSEException;

    /**
     * initialize the AsymmetricKeyProcessor by loading the RSAKey and the signing algorithm
     *
     * @param keyUsedToEncrypt the symmetric key used to encrypt the data
     * @param rsaKey           RSAKey
     * @param jwsAlgorithm     JWSAlgorithm
     * @throws JOSEException if the key is not compatible with the algorithm
     */
    void initializeJWTProcessor(OctetSequenceKey keyUsedToEncrypt, RSAKey rsaKey, JWSAlgorithm jwsAlgorithm) throws JOSEException;

    /**
     * check if the processor has been initialized properly
     *
     * @return true if the processor has been initialized, false otherwise
     */
    boolean isInitialized();

    /**
     * @return the JWSSigner
     */
    JWSSigner getJwsSigner();

    /**
     * @return the JWSAlgorithm
     */
    JWSAlgorithm getJwsAlgorithm();

    /**
     * Same signature as in IKeyProcessor, so one implementation satisfies both interfaces.
     */
    @Override
    JWSVerifier getJwsVerifier();
}
