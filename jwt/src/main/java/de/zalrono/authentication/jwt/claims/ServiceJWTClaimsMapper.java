/*
 * Converts ServiceJWTClaims into a Nimbus JWTClaimsSet and back, like JWTClaimsMapper but with an
 * extra serviceId claim. The username is stored under its own "username" claim rather than the
 * subject. Group ids travel as decimal strings, and timeouts travel as epoch milliseconds in the
 * system default zone, with -1 meaning none, decoded through DateConversion. When a claim has the
 * wrong type on reading, the error is logged and the result is null.
 */
package de.zalrono.authentication.jwt.claims;

import com.nimbusds.jwt.JWTClaimsSet;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom mapper between ServiceJWTClaims and JWTClaimsSet for use in generators and validators of JWT token.
 */
public class ServiceJWTClaimsMapper implements IJWTClaimsMapper<ServiceJWTClaims> {

    private final Logger logger = LoggerFactory.getLogger(ServiceJWTClaimsMapper.class);

    private static final String SERVICE_ID = "serviceId";

    /**
     * These claim-name constants are used both when writing and when reading, so the two
     * directions always agree on the names.
     */
    public static final String AUTHENTICATION_TIMEOUT_CLAIM = "authenticationTimeout";

    public static final String STAY_LOGGED_IN_CLAIM = "stayLoggedIn";

    public static final String LOGIN_TIMEOUT_CLAIM = "loginTimeout";

    public static final String USER_ID = "userId";

    /**
     * Maps a ServiceJWTClaims object to a JWTClaimsSet.
     *
     * @param jwtClaims The ServiceJWTClaims containing claims.
     * @return JWTClaimsSet with corresponding claims.
     */
    @Override
    public JWTClaimsSet toJWTClaimsSet(ServiceJWTClaims jwtClaims) {
        // A null AD group list and an empty one both leave the claim null; otherwise each id
        // becomes its decimal string.
        List<String> adGroupsStringList = null;
        if (jwtClaims.getAdGroups() != null && !jwtClaims.getAdGroups().isEmpty()) {
            adGroupsStringList = jwtClaims.getAdGroups().stream().map(Object::toString).collect(Collectors.toList());
        }
        // An empty group list is written as an empty list; only a null list gives a null claim.
        List<String> groups = Optional.ofNullable(jwtClaims.getGroups())
                .map(longs -> longs.stream().map(Objects::toString).toList()).orElse(null);
        // Timeouts are taken as wall-clock time in the default zone and stored as epoch
        // milliseconds, with -1 for null. getUserId must return a non-null Optional, and an empty
        // one writes a null userId.
        return new JWTClaimsSet.Builder().claim(SERVICE_ID, jwtClaims.getServiceId())
                .claim("trusteeUserId", jwtClaims.getTrusteeUserId())
                .claim("adGroupsId", adGroupsStringList)
                .claim("groupIds", groups)
                .claim("username", jwtClaims.getUsername())
                .claim("password", jwtClaims.getPassword())
                .claim(AUTHENTICATION_TIMEOUT_CLAIM, jwtClaims.getAuthenticationTimeout() != null ?
                        jwtClaims.getAuthenticationTimeout().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() :
                        -1L)
                .claim(LOGIN_TIMEOUT_CLAIM, jwtClaims.getLoginTimeout() != null ?
                        jwtClaims.getLoginTimeout().atZone(
                        ZoneId.systemDefault()).toInstant().toEpochMilli() : -1L)
                .claim(STAY_LOGGED_IN_CLAIM, jwtClaims.isStayLoggedIn())
                .claim(USER_ID, jwtClaims.getUserId().isPresent() ?
                        jwtClaims.getUserId().get() : null).build();
    }

    /**
     * Maps a JWTClaimsSet to a ServiceJWTClaims object.
     *
     * @param claims The JWTClaimsSet containing claims.
     * @return ServiceJWTClaims object.
     */
    @Override
    public ServiceJWTClaims fromJWTClaimsSet(JWTClaimsSet claims) {
        try {
            DateConversion dateConversion = new DateConversion();
            // The timeout Long claims are unboxed into long, so a token missing either one throws
            // NullPointerException rather than ParseException.
            LocalDateTime authenticationTimeout = dateConversion.getLocalDateTimeFromMilliseconds(
                    claims.getLongClaim(AUTHENTICATION_TIMEOUT_CLAIM));
            LocalDateTime loginTimeout = dateConversion.getLocalDateTimeFromMilliseconds(
                    claims.getLongClaim(LOGIN_TIMEOUT_CLAIM));
            // Starting from an empty list means a token without the adGroupsId claim yields an
            // empty list. A missing groupIds claim yields null instead, whereas JWTClaimsMapper
            // yields null in both cases.
            List<Long> adGroups = new ArrayList<>();
            List<String> adGroupsStringList = claims.getStringListClaim("adGroupsId");
            if (adGroupsStringList != null) {
                // Non-numeric strings make Long.valueOf throw NumberFormatException, which the
                // catch below does not handle.
                adGroups = adGroupsStringList.stream().map(Long::valueOf).collect(Collectors.toList());
            }
            List<Long> groups = Optional.ofNullable(claims.getStringListClaim("groupIds"))
                    .map(strings -> strings.stream().map(Long::valueOf).toList()).orElse(null);
            // Arguments must follow the constructor's parameter order. The stayLoggedIn Boolean is
            // unboxed, so that claim must be present in the token.
            return new ServiceJWTClaims(claims.getStringClaim(SERVICE_ID),
                    claims.getLongClaim("trusteeUserId"),
                    adGroups,
                    groups,
                    claims.getStringClaim("username"),
                    claims.getStringClaim("password"),
                    authenticationTimeout,
                    loginTimeout,
                    claims.getBooleanClaim(STAY_LOGGED_IN_CLAIM), claims.getStringClaim(USER_ID));
        } catch (ParseException e) {
            // A claim of the wrong type gives a null result rather than an exception, so callers
            // must check for null.
            logger.error("Unable to create JWT claim set!", e);
            return null;
        }
    }

}
