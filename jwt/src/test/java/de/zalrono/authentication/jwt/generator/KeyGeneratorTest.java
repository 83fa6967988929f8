/*
 * Checks the key generators: an RSA key keeps its ID and size, and its public part has the same
 * modulus; a public key or a null key ID is rejected with IllegalArgumentException; and an octet
 * key has the requested size and the encryption method as its algorithm.
 */
package de.zalrono.authentication.jwt.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

import org.junit.jupiter.api.Test;

class KeyGeneratorTest {

    @Test
    void generatesRsaKeyAndItsPublicPart() {
        final JWSKeyGenerator generator = new JWSKeyGenerator();
        final RSAKey rsaKey = generator.generatePrivateKey(2048, "rsa-id");

        assertTrue(rsaKey.isPrivate());
        assertEquals("rsa-id", rsaKey.getKeyID());
        assertEquals(2048, rsaKey.size());
        final RSAKey publicKey = generator.getPublicKey(rsaKey);
        assertFalse(publicKey.isPrivate());
        assertEquals(rsaKey.getModulus(), publicKey.getModulus());
        // Only a private key can yield a public part.
        assertThrows(IllegalArgumentException.class, () -> generator.getPublicKey(publicKey));
        // A null key ID is rejected rather than left unset.
        assertThrows(IllegalArgumentException.class, () -> generator.generatePrivateKey(2048, null));
    }

    @Test
    void generatesSharedKeyOfTheGivenSize() {
        final OctetSequenceKey key = new JWEGenerator().generateOctetSequenceKey("shared", 512,
                EncryptionMethod.A256CBC_HS512);

        assertEquals("shared", key.getKeyID());
        assertEquals(512, key.size());
        // The encryption method is stored as the key's algorithm.
        assertEquals(EncryptionMethod.A256CBC_HS512, key.getAlgorithm());
    }
}
