package de.zalrono.authentication.jwt.generator;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;

import de.zalrono.authentication.jwt.api.generator.IJWSKeyGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for generating JWS Keys.
 */
public class JWSKeyGenerator implements IJWSKeyGenerator {

    private final Logger logger = LoggerFactory.getLogger(JWSKeyGenerator.class);

    /**
     * Generates a RSA Keypair with given key size and key id.
     *
     * @param keySize The size of the key.
     * @param keyId   The id of the key.
     * @return RSAKey containing corresponding public and private key.
     */
    public RSAKey generatePrivateKey(int keySize, String keyId) {
        if (keyId == null) {
            throw new IllegalArgumentException("Key id must not be null!");
        }
        try {
            return new RSAKeyGenerator(keySize).keyID(keyId).generate();
        } catch (JOSEException e) {
            logger.error("Failed to generate private RSA key!", e);
            return null;
        }
    }

    /**
     * Simply gets the public key from a RSAKey object.
     *
     * @param privateKey The private key to extract public key from.
     * @return RSAKey containing only the public key.
     */
    public RSAKey getPublicKey(RSAKey privateKey) {
        if (privateKey == null) {
            throw new IllegalArgumentException("Private key must not be null!");
        }
        if (!privateKey.isPrivate()) {
            throw new IllegalArgumentException("Only private keys allowed as argument!");
        }
        return privateKey.toPublicJWK();
    }

}
