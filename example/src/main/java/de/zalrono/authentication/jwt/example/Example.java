/*
 * Runs the library end to end, printing each result: it makes an RSA key and a shared octet key,
 * issues and validates a user token as a direct JWE and a service token as an RS512 JWS, then
 * signs and encrypts a service token, signs a detached body, self-signs a certificate and
 * authorizes a Bearer header. Each provider and its verifier are built on one processor object,
 * and only the provider is given a key, so the verifier uses whatever that processor was last
 * initialized with. The signed-then-encrypted step works only after the asymmetric processor is
 * re-initialized with the shared key as well.
 */
package de.zalrono.authentication.jwt.example;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

import de.zalrono.authentication.jwt.AsymmetricTokenVerifier;
import de.zalrono.authentication.jwt.SymmetricTokenVerifier;
import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;
import de.zalrono.authentication.jwt.authentication.JWTAuthenticationService;
import de.zalrono.authentication.jwt.certificate.CertificateService;
import de.zalrono.authentication.jwt.claims.JWTClaimsMapper;
import de.zalrono.authentication.jwt.claims.ServiceJWTClaimsMapper;
import de.zalrono.authentication.jwt.generator.JWEGenerator;
import de.zalrono.authentication.jwt.generator.JWSKeyGenerator;
import de.zalrono.authentication.jwt.processor.AsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.processor.SymmetricKeyProcessor;
import de.zalrono.authentication.jwt.provider.AsymmetricJWTTokenProvider;
import de.zalrono.authentication.jwt.provider.SymmetricJWTTokenProvider;

import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Runs each job of the library once, wired as a caller wires it, and prints what it gives back.
 */
public final class Example {

    public static void main(final String[] args) throws Exception {
        // The key is private (key ID "service-key"), so it can both sign here and yield a full key
        // pair for the certificate further down.
        final RSAKey rsaKey = new JWSKeyGenerator().generatePrivateKey(2048, "service-key");
        // 512 bits matches A256CBC-HS512, whose content key is 64 bytes; the tests show the
        // symmetric tokens use the "dir" algorithm, so this key is that content key and a
        // different size would not fit the method.
        final OctetSequenceKey sharedKey = new JWEGenerator().generateOctetSequenceKey("shared-key", 512,
                EncryptionMethod.A256CBC_HS512);
        // size() reports bits, so these print 2048 and 512.
        System.out.println("RSA key: " + rsaKey.getKeyID() + ", " + rsaKey.size() + " bits");
        System.out.println("Shared key: " + sharedKey.getKeyID() + ", " + sharedKey.size() + " bits");

        final SymmetricKeyProcessor symmetricProcessor = new SymmetricKeyProcessor();
        final SymmetricJWTTokenProvider userTokenProvider =
                new SymmetricJWTTokenProvider(symmetricProcessor, new JWTClaimsMapper());
        // Only the provider receives the key; the verifier built on the next line gets none of its
        // own and relies on this same processor object.
        userTokenProvider.initializeJWTProcessor(sharedKey);
        final SymmetricTokenVerifier userTokenVerifier = new SymmetricTokenVerifier(symmetricProcessor, new JWTClaimsMapper());
        // The two lists are written as AD group IDs and group IDs, the first time is the
        // authentication timeout (15 minutes) and the second the login timeout (8 hours); "user-1"
        // comes back from getUserId.
        final String userToken = userTokenProvider.createToken(new UsernamePasswordJWTClaims(1L, List.of(10L), List.of(20L),
                "alice", "secret", LocalDateTime.now().plusMinutes(15), LocalDateTime.now().plusHours(8), false, "user-1"));
        System.out.println("User token (JWE): " + userToken);
        // A token that was altered or made with another key throws InvalidJWTTokenException here
        // rather than returning null.
        final UsernamePasswordJWTClaims userClaims = userTokenVerifier.validateToken(userToken);
        System.out.println("User token validated: username=" + userClaims.getUsername() + ", " + userClaims);

        final AsymmetricKeyProcessor asymmetricProcessor = new AsymmetricKeyProcessor();
        final AsymmetricJWTTokenProvider serviceTokenProvider =
                new AsymmetricJWTTokenProvider(asymmetricProcessor, new ServiceJWTClaimsMapper());
        // Like the user pair, the RSA key goes only to the provider, and the verifier shares
        // asymmetricProcessor.
        serviceTokenProvider.initializeJWTProcessor(rsaKey);
        final AsymmetricTokenVerifier serviceTokenVerifier =
                new AsymmetricTokenVerifier(asymmetricProcessor, new ServiceJWTClaimsMapper());
        // "billing" is what getServiceId returns after validation; the authentication timeout is 5
        // minutes out and the login timeout one hour.
        final ServiceJWTClaims serviceClaims = new ServiceJWTClaims("billing", "billing-service",
                LocalDateTime.now().plusMinutes(5), LocalDateTime.now().plusHours(1));
        final String serviceToken = serviceTokenProvider.createToken(serviceClaims);
        System.out.println("Signed service token (JWS): " + serviceToken);
        System.out.println("Signed service token validated: serviceId="
                + serviceTokenVerifier.validateToken(serviceToken).getServiceId());

        // Adds the shared key to the processor that the service provider and verifier already
        // share, keeping RSA and RS512 for the signature; the encrypted calls below come only
        // after this call, as the tests also require.
        asymmetricProcessor.initializeJWTProcessor(sharedKey, rsaKey, JWSAlgorithm.RS512);
        // The same claims object is reused, so the printed serviceId below should again be
        // "billing".
        final String encryptedServiceToken = serviceTokenProvider.createEncryptedToken(serviceClaims);
        System.out.println("Signed-then-encrypted service token, encrypted="
                + serviceTokenVerifier.isEncrypted(encryptedServiceToken) + ": " + encryptedServiceToken);
        System.out.println("Signed-then-encrypted service token validated: serviceId="
                + serviceTokenVerifier.validateEncryptedToken(encryptedServiceToken).getServiceId());

        final Payload body = new Payload("{\"order\":42}");
        // With true the payload is detached, so the printed compact token has an empty middle
        // segment and carries only the header and the signature.
        final String detachedSignature = serviceTokenProvider.createToken(body, true);
        System.out.println("Detached-payload signature: " + detachedSignature);
        // The body must be passed again because the token no longer contains it; the tests show a
        // different body throws java.security.SignatureException.
        System.out.println("Detached payload verified: " + serviceTokenVerifier.validateToken(detachedSignature, body));

        // The cast holds because the certificate is built through JcaX509CertificateConverter; the
        // subject is the fixed CN and the end date lies 365 days after now.
        final X509Certificate certificate = (X509Certificate) new CertificateService().selfSign(rsaKey.toKeyPair());
        System.out.println("Self-signed certificate: " + certificate.getSubjectX500Principal() + ", valid until "
                + certificate.getNotAfter());

        final JWTAuthenticationService authenticationService = new JWTAuthenticationService(userTokenVerifier);
        // The "Bearer " prefix is required, because the service throws MissingJWTTokenException
        // without it and strips exactly those seven characters before checking the rest.
        System.out.println("Bearer header authorized: "
                + authenticationService.authorizeFromAuthorizationHeader("Bearer " + userToken));
    }
}
