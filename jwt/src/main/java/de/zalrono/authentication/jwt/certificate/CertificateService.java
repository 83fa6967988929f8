package de.zalrono.authentication.jwt.certificate;

import de.zalrono.authentication.jwt.api.certificate.ICertificateService;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Class used for self-signing X.509 certificates for RSA key pairs.
 */
public class CertificateService implements ICertificateService {

    private static final X500Name ISSUER_AND_SUBJECT = new X500Name("CN=de.zalrono.authentication");

    private static final Duration VALIDITY = Duration.ofDays(365);

    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    /**
     * Creates an X.509 v3 certificate whose issuer and subject are the same fixed name, valid from
     * now for one year, signed with the private key of the pair.
     *
     * @param keyPair The RSA key pair, e.g. from JWSKeyGenerator.generatePrivateKey(...).toKeyPair().
     * @return The self-signed X509Certificate.
     * @throws OperatorCreationException When the signer cannot be created from the private key.
     * @throws CertificateException      When the signed certificate cannot be converted.
     */
    @Override
    public Certificate selfSign(final KeyPair keyPair) throws OperatorCreationException, CertificateException {
        final Instant now = Instant.now();
        final JcaX509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(ISSUER_AND_SUBJECT,
                BigInteger.valueOf(now.toEpochMilli()), Date.from(now), Date.from(now.plus(VALIDITY)),
                ISSUER_AND_SUBJECT, keyPair.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                certificateBuilder.build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate())));
    }
}
