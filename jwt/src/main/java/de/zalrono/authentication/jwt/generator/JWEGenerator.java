package de.zalrono.authentication.jwt.generator;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.gen.OctetSequenceKeyGenerator;

import de.zalrono.authentication.jwt.api.generator.IJWEKeyGenerator;

/**
 * Class used for generating JWE Keys.
 */
public class JWEGenerator implements IJWEKeyGenerator {

    /**
     * Generates an OctetSequenceKey.
     *
     * @param keyId            Chosen key id.
     * @param keySize          Chosen key size.
     * @param encryptionMethod Chosen encryption method.
     * @return OctetSequenceKey with given values and random bytes.
     * @throws IllegalStateException In case generation of the JWK failed.
     */
    public OctetSequenceKey generateOctetSequenceKey(String keyId, int keySize, EncryptionMethod encryptionMethod) {
        try {
            return new OctetSequenceKeyGenerator(keySize).keyID(keyId)
                    .algorithm(encryptionMethod).generate();
        } catch (JOSEException e) {
            throw new IllegalStateException("JWT key generation failed!", e);
        }
    }

}
