/*
 * Self-signs a certificate for a fresh RSA pair and checks that issuer equals subject, that it
 * carries the pair's public key, that it is valid now, and that only that pair's public key
 * verifies its signature.
 */
package de.zalrono.authentication.jwt.certificate;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zalrono.authentication.jwt.generator.JWSKeyGenerator;

import java.security.KeyPair;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class CertificateServiceTest {

    @Test
    void selfSignedCertificateIsIssuedBySubjectAndVerifiesWithThePairOnly() throws Exception {
        final JWSKeyGenerator generator = new JWSKeyGenerator();
        // toKeyPair includes the private key, which selfSign needs in order to sign.
        final KeyPair keyPair = generator.generatePrivateKey(2048, "cert").toKeyPair();
        final KeyPair otherPair = generator.generatePrivateKey(2048, "other").toKeyPair();

        final X509Certificate certificate = (X509Certificate) new CertificateService().selfSign(keyPair);

        assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
        assertEquals(keyPair.getPublic(), certificate.getPublicKey());
        // Passes because the certificate is valid from the moment of signing.
        assertDoesNotThrow(() -> certificate.checkValidity());
        assertDoesNotThrow(() -> certificate.verify(keyPair.getPublic()));
        // Another pair's key fails with java.security.SignatureException.
        assertThrows(SignatureException.class, () -> certificate.verify(otherPair.getPublic()));
    }
}
