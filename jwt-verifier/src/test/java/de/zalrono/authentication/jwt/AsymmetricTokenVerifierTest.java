/*
 * Tests AsymmetricTokenVerifier against tokens from an AsymmetricJWTTokenProvider that shares its
 * AsymmetricKeyProcessor: RS512 signing, rejection of a foreign key, signed-then-encrypted tokens,
 * detached payloads and how isEncrypted sorts strings. The RSA keys are made once for the class
 * and reused. Processor, provider and verifier are rebuilt before every test, so a shared key
 * added to the processor in one test never reaches another.
 */
package de.zalrono.authentication.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;
import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.claims.ServiceJWTClaimsMapper;
import de.zalrono.authentication.jwt.generator.JWEGenerator;
import de.zalrono.authentication.jwt.generator.JWSKeyGenerator;
import de.zalrono.authentication.jwt.processor.AsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.provider.AsymmetricJWTTokenProvider;

import java.security.SignatureException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Issues signed (and signed-then-encrypted) service tokens and validates them with a verifier on
 * the same processor.
 */
class AsymmetricTokenVerifierTest {

    /**
     * Signs every token the verifier is expected to accept.
     */
    private static RSAKey rsaKey;
    /**
     * Used only by a separate provider, to produce a token that fails this verifier.
     */
    private static RSAKey otherRsaKey;

    /**
     * Truncated to milliseconds because the mappers store timeouts as epoch milliseconds, so any
     * finer part would be lost and the equality checks on whole claim objects would fail.
     */
    private final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
    /**
     * The password argument is null; the authentication timeout is 5 minutes out, the login
     * timeout one hour, and "user-9" is the user ID.
     */
    private final ServiceJWTClaims claims = new ServiceJWTClaims("billing", 7L, List.of(1L), List.of(2L, 3L),
            "svc", null, now.plusMinutes(5), now.plusHours(1), false, "user-9");

    private AsymmetricKeyProcessor processor;
    private AsymmetricJWTTokenProvider provider;
    private AsymmetricTokenVerifier verifier;

    @BeforeAll
    static void generateKeys() {
        rsaKey = new JWSKeyGenerator().generatePrivateKey(2048, "rsa");
        otherRsaKey = new JWSKeyGenerator().generatePrivateKey(2048, "other");
    }

    @BeforeEach
    void wire() {
        processor = new AsymmetricKeyProcessor();
        provider = new AsymmetricJWTTokenProvider(processor, new ServiceJWTClaimsMapper());
        // Only the provider is initialized; the verifier below reads the key from the same
        // processor.
        provider.initializeJWTProcessor(rsaKey);
        verifier = new AsymmetricTokenVerifier(processor, new ServiceJWTClaimsMapper());
    }

    /**
     * Each call makes a new key, which works because a test that uses it encrypts and decrypts
     * through one processor.
     */
    private static OctetSequenceKey sharedKey() {
        return new JWEGenerator().generateOctetSequenceKey("shared", 512, EncryptionMethod.A256CBC_HS512);
    }

    @Test
    void signedServiceTokenIsRs512AndValidatesToItsClaims() throws Exception {
        final String token = provider.createToken(claims);

        // The header is read straight from the compact token, so this checks the algorithm
        // independently of the verifier.
        assertEquals(JWSAlgorithm.RS512, JWSObject.parse(token).getHeader().getAlgorithm());
        final ServiceJWTClaims validated = verifier.validateToken(token);
        // Whole-object equality depends on the millisecond-truncated times surviving the round
        // trip.
        assertEquals(claims, validated);
        assertEquals("billing", validated.getServiceId());
        assertEquals("svc", validated.getUsername());
        assertEquals(now.plusHours(1), validated.getLoginTimeout());
        assertEquals("user-9", validated.getUserId().orElseThrow());
    }

    @Test
    void tokenSignedWithAnotherKeyIsRejected() {
        // A processor of its own keeps otherRsaKey away from the processor this verifier reads.
        final AsymmetricJWTTokenProvider otherProvider =
                new AsymmetricJWTTokenProvider(new AsymmetricKeyProcessor(), new ServiceJWTClaimsMapper());
        otherProvider.initializeJWTProcessor(otherRsaKey);

        // The signature mismatch comes out as InvalidJWTTokenException, not as a null result.
        assertThrows(InvalidJWTTokenException.class, () -> verifier.validateToken(otherProvider.createToken(claims)));
    }

    @Test
    void signedThenEncryptedServiceTokenValidates() throws Exception {
        // Must run before createEncryptedToken; it adds the shared key while keeping rsaKey and
        // RS512 for the signature.
        processor.initializeJWTProcessor(sharedKey(), rsaKey, JWSAlgorithm.RS512);

        final String token = provider.createEncryptedToken(claims);

        assertTrue(verifier.isEncrypted(token));
        final ServiceJWTClaims validated = verifier.validateEncryptedToken(token);
        assertEquals(claims, validated);
        assertEquals("billing", validated.getServiceId());
        // A plain JWS given to validateEncryptedToken yields null instead of throwing.
        assertNull(verifier.validateEncryptedToken(provider.createToken(claims)));
    }

    @Test
    void detachedPayloadSignatureCoversTheBody() throws Exception {
        final String token = provider.createToken(new Payload("{\"amount\":42}"), true);

        // Index 1 is the payload segment of header.payload.signature, and it is empty when the
        // payload is detached.
        assertEquals("", token.split("\\.", -1)[1]);
        assertEquals("{\"amount\":42}", verifier.validateToken(token, new Payload("{\"amount\":42}")).toString());
        // Changing 42 to 43 breaks the signature, and this path throws
        // java.security.SignatureException rather than InvalidJWTTokenException.
        assertThrows(SignatureException.class, () -> verifier.validateToken(token, new Payload("{\"amount\":43}")));
    }

    @Test
    void isEncryptedTellsJweFromJwsAndRejectsOtherStrings() {
        assertFalse(verifier.isEncrypted(provider.createToken(claims)));
        // Five dot-separated segments count as encrypted even though they are not real content.
        assertTrue(verifier.isEncrypted("a.b.c.d.e"));
        // A string with no dots at all is not classified either way and throws instead.
        assertThrows(InvalidJWTTokenException.class, () -> verifier.isEncrypted("not a token"));
    }
}
