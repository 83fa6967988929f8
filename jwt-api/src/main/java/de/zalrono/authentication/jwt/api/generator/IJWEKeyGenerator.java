package de.zalrono.authentication.jwt.api.generator;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.jwk.OctetSequenceKey;

/**
 * Parameter order differs from IJWSKeyGenerator: the key id comes first here and the key size
 * second.
 */
public interface IJWEKeyGenerator {

	/**
	 * Generates a sym. JWK key
	 * @param quantityOfKeyBits - the key size in bits.
	 * @param keyId - the unique id for the key.
	 * @param algorithm - to create the key
	 * @return OctetSequenceKey
	 */
	OctetSequenceKey generateOctetSequenceKey(final String keyId,
											  final int quantityOfKeyBits,
											  final EncryptionMethod algorithm);
}
