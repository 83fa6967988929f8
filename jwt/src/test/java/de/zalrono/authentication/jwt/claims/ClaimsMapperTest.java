/*
 * Tests that JWTClaimsMapper and ServiceJWTClaimsMapper turn claims into a JWTClaimsSet and back
 * to equal objects. ID lists are written as strings and timeouts as epoch milliseconds in the
 * system zone, and a null timeout is written as -1 and read back as null. It also checks that user
 * claims survive Java serialization with every field, including the password.
 */
package de.zalrono.authentication.jwt.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nimbusds.jwt.JWTClaimsSet;

import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClaimsMapperTest {

    /**
     * Truncated to milliseconds because that is all the epoch-millisecond claims can hold.
     */
    private final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);

    @Test
    void userClaimsRoundTripWithMillisecondTimeoutsAndStringGroupIds() throws Exception {
        final JWTClaimsMapper mapper = new JWTClaimsMapper();
        final UsernamePasswordJWTClaims claims = new UsernamePasswordJWTClaims(7L, List.of(1L, 2L), List.of(3L),
                "alice", "secret", now, now.plusHours(1), true, "user-1");

        final JWTClaimsSet set = mapper.toJWTClaimsSet(claims);

        assertEquals("alice", set.getSubject());
        // Long IDs are written as string lists, so 1L and 2L come out as "1" and "2".
        assertEquals(List.of("1", "2"), set.getStringListClaim(UsernamePasswordJWTClaims.AD_GROUPS_ID));
        assertEquals(List.of("3"), set.getStringListClaim(UsernamePasswordJWTClaims.GROUP_IDS));
        // The expected number converts now through the system default zone, the same zone the
        // mapper must use for the value to match.
        assertEquals(now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                set.getLongClaim(UsernamePasswordJWTClaims.AUTHENTICATION_TIMEOUT_CLAIM));
        // Parsing from the JSON text makes the claims pass through text, as they would inside a
        // token.
        final UsernamePasswordJWTClaims back = mapper.fromJWTClaimsSet(JWTClaimsSet.parse(set.toString()));
        assertEquals(claims, back);
        assertEquals("secret", back.getPassword());
        assertEquals(now, back.getAuthenticationTimeout());
        assertEquals(now.plusHours(1), back.getLoginTimeout());
        assertEquals("user-1", back.getUserId().orElseThrow());
    }

    @Test
    void serviceClaimsRoundTripAndNullTimeoutIsWrittenAsMinusOneAndReadAsNull() throws Exception {
        final ServiceJWTClaimsMapper mapper = new ServiceJWTClaimsMapper();
        // The authentication timeout is null while the login timeout is now.
        final ServiceJWTClaims claims = new ServiceJWTClaims("billing", 7L, List.of(4L), List.of(5L, 6L),
                "svc", "pw", null, now, false, "user-9");

        final JWTClaimsSet set = mapper.toJWTClaimsSet(claims);

        // A null timeout is written as -1.
        assertEquals(-1L, set.getLongClaim(ServiceJWTClaimsMapper.AUTHENTICATION_TIMEOUT_CLAIM));
        assertEquals(List.of("5", "6"), set.getStringListClaim(UsernamePasswordJWTClaims.GROUP_IDS));
        final ServiceJWTClaims back = mapper.fromJWTClaimsSet(JWTClaimsSet.parse(set.toString()));
        assertEquals(claims, back);
        // Reading -1 yields null again, which is why the whole object still compares equal.
        assertNull(back.getAuthenticationTimeout());
        assertEquals("billing", back.getServiceId());
        assertEquals("svc", back.getUsername());
        assertEquals(now, back.getLoginTimeout());
        assertEquals("user-9", back.getUserId().orElseThrow());
        final JWTClaimsMapper userMapper = new JWTClaimsMapper();
        // Both timeouts are null here, so both are written as -1.
        final JWTClaimsSet userSet = userMapper.toJWTClaimsSet(new UsernamePasswordJWTClaims("bob", null, null));
        assertEquals(-1L, userSet.getLongClaim(UsernamePasswordJWTClaims.LOGIN_TIMEOUT_CLAIM));
        // Read directly from the set, without a JSON round trip.
        final UsernamePasswordJWTClaims userBack = userMapper.fromJWTClaimsSet(userSet);
        assertNull(userBack.getAuthenticationTimeout());
        assertNull(userBack.getLoginTimeout());
    }

    @Test
    void userClaimsKeepEveryFieldThroughJavaSerialization() throws Exception {
        // Uses the full constructor so every field, the password included, can be checked after
        // deserialization.
        final UsernamePasswordJWTClaims claims = new UsernamePasswordJWTClaims(7L, List.of(1L), List.of(3L),
                "alice", "secret", now, now.plusHours(1), true, "user-1");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(claims);
        }

        final UsernamePasswordJWTClaims back;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The cast holds because the same object type was written above.
            back = (UsernamePasswordJWTClaims) in.readObject();
        }

        assertEquals(claims, back);
        assertEquals("alice", back.getUsername());
        assertEquals("secret", back.getPassword());
        assertEquals(now, back.getAuthenticationTimeout());
        assertEquals(now.plusHours(1), back.getLoginTimeout());
        assertEquals("user-1", back.getUserId().orElseThrow());
    }
}
