package de.zalrono.authentication.jwt.api.certificate;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.bouncycastle.operator.OperatorCreationException;

/**
 * A self-signed certificate names the same identity as issuer and subject and is signed with the
 * private key of the given pair.
 */
public interface ICertificateService {

	/**
	 * Creates a self signed certificate by the given key pair.
	 * @param keyPair - the key container.
	 * @return Certificate object.
	 * @throws OperatorCreationException thrown on Bouncycastle signing failure.
	 * @throws CertificateException thrown when an issue with the certificate occurs.
	 */
	Certificate selfSign(final KeyPair keyPair) throws OperatorCreationException, CertificateException;
}
