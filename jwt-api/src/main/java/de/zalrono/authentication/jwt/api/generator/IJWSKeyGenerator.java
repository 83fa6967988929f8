package de.zalrono.authentication.jwt.api.generator;

import com.nimbusds.jose.jwk.RSAKey;

/**
 * getPublicKey takes a full private RSAKey, such as one from generatePrivateKey, and yields the
 * public key.
 */
public interface IJWSKeyGenerator {

	/**
	 * Generates new RSAKey container.
	 * @param quantityOfKeyBits - the key size in bits.
	 * @param keyId - the unique id for the key.
	 * @return see description.
	 */
	RSAKey generatePrivateKey(final int quantityOfKeyBits, final String keyId);

	/**
	 * Generates the public key from the private key
	 * @param privateKey - the private key
	 * @return public key
	 */
	RSAKey getPublicKey(final RSAKey privateKey);
}
