/*
 * Tests JWTAuthenticationService with real verifiers: a valid Bearer header is authorized, a null
 * or non-Bearer header gives MissingJWTTokenException, and a token made with another key gives
 * InvalidJWTTokenException. A five-segment string that the asymmetric verifier cannot decrypt
 * gives false. Each verifier is keyed only through a provider built on the same processor.
 */
package de.zalrono.authentication.jwt.authentication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.EncryptionMethod;

import de.zalrono.authentication.jwt.AsymmetricTokenVerifier;
import de.zalrono.authentication.jwt.SymmetricTokenVerifier;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;
import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.api.exception.MissingJWTTokenException;
import de.zalrono.authentication.jwt.claims.JWTClaimsMapper;
import de.zalrono.authentication.jwt.claims.ServiceJWTClaimsMapper;
import de.zalrono.authentication.jwt.generator.JWEGenerator;
import de.zalrono.authentication.jwt.processor.AsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.processor.SymmetricKeyProcessor;
import de.zalrono.authentication.jwt.provider.SymmetricJWTTokenProvider;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class JWTAuthenticationServiceTest {

    /**
     * The timeouts run from now to one hour later; the key differs between tests, so the same
     * claims can be reused.
     */
    private final UsernamePasswordJWTClaims claims = new UsernamePasswordJWTClaims("alice", "secret",
            LocalDateTime.now(), LocalDateTime.now().plusHours(1));

    /**
     * Initializes the given processor with a fresh 512-bit key through the provider, so every call
     * produces a different key.
     */
    private static SymmetricJWTTokenProvider newProvider(final SymmetricKeyProcessor processor) {
        final SymmetricJWTTokenProvider provider = new SymmetricJWTTokenProvider(processor, new JWTClaimsMapper());
        provider.initializeJWTProcessor(new JWEGenerator().generateOctetSequenceKey("shared", 512,
                EncryptionMethod.A256CBC_HS512));
        return provider;
    }

    @Test
    void bearerHeaderWithValidTokenIsAuthorized() {
        final SymmetricKeyProcessor processor = new SymmetricKeyProcessor();
        // The verifier below shares this processor and therefore the key set by newProvider.
        final String token = newProvider(processor).createToken(claims);

        assertTrue(new JWTAuthenticationService(new SymmetricTokenVerifier(processor, new JWTClaimsMapper()))
                .authorizeFromAuthorizationHeader("Bearer " + token));
    }

    @Test
    void missingForeignAndUnparsableTokensAreTold() {
        final SymmetricKeyProcessor processor = new SymmetricKeyProcessor();
        // The provider is discarded; the call only gives the processor a key.
        newProvider(processor);
        final JWTAuthenticationService service = new JWTAuthenticationService(
                new SymmetricTokenVerifier(processor, new JWTClaimsMapper()));

        assertThrows(MissingJWTTokenException.class, () -> service.authorizeFromAuthorizationHeader(null));
        // The Basic scheme fails the case-sensitive "Bearer " prefix check, so the service reports
        // the token as missing.
        assertThrows(MissingJWTTokenException.class, () -> service.authorizeFromAuthorizationHeader("Basic YWxpY2U6c2VjcmV0"));
        // The token comes from another processor with another key, and the failure propagates as
        // an exception rather than false.
        assertThrows(InvalidJWTTokenException.class,
                () -> service.authorizeFromJwt(newProvider(new SymmetricKeyProcessor()).createToken(claims)));
        // isEncrypted accepts the five segments and validateEncryptedToken returns null, so the
        // result is false without any exception.
        assertFalse(new JWTAuthenticationService(
                new AsymmetricTokenVerifier(new AsymmetricKeyProcessor(), new ServiceJWTClaimsMapper()))
                .authorizeFromJwt("a.b.c.d.e"));
    }
}
