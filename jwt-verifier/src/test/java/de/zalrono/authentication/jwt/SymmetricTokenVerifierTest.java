/*
 * Tests SymmetricTokenVerifier against user tokens from a SymmetricJWTTokenProvider that shares
 * its SymmetricKeyProcessor. Issued tokens are direct JWEs with A256CBC-HS512 that validate back
 * to equal claims. Tampered, foreign and null tokens are rejected, and detached payloads are
 * refused on both sides. A fresh processor and key are wired before each test.
 */
package de.zalrono.authentication.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;
import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.claims.JWTClaimsMapper;
import de.zalrono.authentication.jwt.generator.JWEGenerator;
import de.zalrono.authentication.jwt.processor.SymmetricKeyProcessor;
import de.zalrono.authentication.jwt.provider.SymmetricJWTTokenProvider;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Issues user tokens with a shared key and validates them with a verifier on the same processor.
 */
class SymmetricTokenVerifierTest {

    /**
     * Millisecond precision matches the epoch-millisecond timeouts the mapper writes, so the
     * equality checks hold.
     */
    private final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
    /**
     * Carries a password and the flag set to true, so the round trip checks that both survive
     * encryption.
     */
    private final UsernamePasswordJWTClaims claims = new UsernamePasswordJWTClaims(7L, List.of(1L, 2L), List.of(3L),
            "alice", "secret", now.plusMinutes(5), now.plusHours(1), true, "user-1");

    private SymmetricJWTTokenProvider provider;
    private SymmetricTokenVerifier verifier;

    @BeforeEach
    void wire() {
        // Local on purpose: the provider and the verifier only need to share it, and nothing else
        // touches it.
        final SymmetricKeyProcessor processor = new SymmetricKeyProcessor();
        provider = new SymmetricJWTTokenProvider(processor, new JWTClaimsMapper());
        provider.initializeJWTProcessor(newKey());
        verifier = new SymmetricTokenVerifier(processor, new JWTClaimsMapper());
    }

    private static OctetSequenceKey newKey() {
        return new JWEGenerator().generateOctetSequenceKey("shared", 512, EncryptionMethod.A256CBC_HS512);
    }

    @Test
    void issuedUserTokenIsDirectJweAndValidatesToItsClaims() throws Exception {
        final String token = provider.createToken(claims);

        final JWEObject jwe = JWEObject.parse(token);
        // "dir" means the shared key is used directly as the content key, so no encrypted-key
        // segment has to be decrypted first.
        assertEquals("dir", jwe.getHeader().getAlgorithm().getName());
        assertEquals(EncryptionMethod.A256CBC_HS512, jwe.getHeader().getEncryptionMethod());
        final UsernamePasswordJWTClaims validated = verifier.validateToken(token);
        assertEquals(claims, validated);
        assertEquals("alice", validated.getUsername());
        // The password comes back in clear after decryption, which the test relies on.
        assertEquals("secret", validated.getPassword());
        assertEquals(now.plusMinutes(5), validated.getAuthenticationTimeout());
        assertEquals(now.plusHours(1), validated.getLoginTimeout());
        assertEquals("user-1", validated.getUserId().orElseThrow());
        // The explicitly encrypted create and validate calls also work on this symmetric pair.
        assertEquals("alice", verifier.validateEncryptedToken(provider.createEncryptedToken(claims)).getUsername());
    }

    @Test
    void tamperedForeignAndNullTokensAreRejected() {
        final String token = provider.createToken(claims);
        // A compact JWE has five segments, and index 3 is the ciphertext.
        final String[] parts = token.split("\\.");
        // Swaps only the first character, so "Axyz" becomes "Bxyz" and any other start becomes
        // "A", which breaks the authentication tag check.
        parts[3] = (parts[3].charAt(0) == 'A' ? "B" : "A") + parts[3].substring(1);
        assertThrows(InvalidJWTTokenException.class, () -> verifier.validateToken(String.join(".", parts)));

        // A separate processor with its own new key, so its token cannot be decrypted by this
        // verifier.
        final SymmetricKeyProcessor otherProcessor = new SymmetricKeyProcessor();
        final SymmetricJWTTokenProvider otherProvider = new SymmetricJWTTokenProvider(otherProcessor, new JWTClaimsMapper());
        otherProvider.initializeJWTProcessor(newKey());
        assertThrows(InvalidJWTTokenException.class, () -> verifier.validateToken(otherProvider.createToken(claims)));

        // Null is reported as IllegalArgumentException, not as InvalidJWTTokenException.
        assertThrows(IllegalArgumentException.class, () -> verifier.validateToken(null));
    }

    @Test
    void detachedPayloadIsRefusedForJwe() {
        // Detaching the payload is refused for JWE with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> provider.createToken(new Payload("body"), true));
        // The verifier refuses even a dummy three-segment string, so the refusal does not depend
        // on the token.
        assertThrows(IllegalStateException.class, () -> verifier.validateToken("a.b.c", new Payload("body")));
    }
}
