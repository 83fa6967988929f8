/*
 * Converts UsernamePasswordJWTClaims into a Nimbus JWTClaimsSet and back, using the same claim
 * names in both directions. When writing, group ids become lists of decimal strings, the username
 * goes into the standard subject claim, and each timeout becomes epoch milliseconds in the system
 * default zone, with -1 meaning no value. When reading, the strings are parsed back to Long and
 * DateConversion turns the milliseconds into LocalDateTime, so timeouts only round-trip unchanged
 * when both sides use the same default time zone.
 */
package de.zalrono.authentication.jwt.claims;

import com.nimbusds.jwt.JWTClaimsSet;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom mapper between UsernamePasswordJWTClaims and JWTClaimsSet for use in generators and validators of JWT token.
 */
public final class JWTClaimsMapper implements IJWTClaimsMapper<UsernamePasswordJWTClaims> {

    private final Logger logger = LoggerFactory.getLogger(JWTClaimsMapper.class);


    /**
     * Maps UsernamePasswordJWTClaims to JWTClaimsSet.
     *
     * @param usernamePasswordJwtClaims The UsernamePasswordJWTClaims to map.
     * @return JWTClaimsSet containing all claims.
     */
    @Override
    public JWTClaimsSet toJWTClaimsSet(UsernamePasswordJWTClaims usernamePasswordJwtClaims) {

        // A null AD group list and an empty one both leave the claim null, so an empty list comes
        // back as null after a round trip. Otherwise each id becomes its decimal string, for
        // example 7 becomes "7".
        List<String> adGroupsStringList = null;
        if (usernamePasswordJwtClaims.getAdGroups() != null && !usernamePasswordJwtClaims.getAdGroups().isEmpty()) {
            adGroupsStringList = usernamePasswordJwtClaims.getAdGroups().stream().map(Object::toString)
                    .collect(Collectors.toList());
        }
        // Unlike the AD groups, an empty group list is kept and written as an empty list; only a
        // null list gives a null claim.
        List<String> groupStringList = Optional.ofNullable(usernamePasswordJwtClaims.getGroups())
                .map(longList -> longList.stream().map(Object::toString).toList()).orElse(null);
        // Each timeout is read as wall-clock time in the system default zone and stored as epoch
        // milliseconds. A null timeout is stored as -1, which DateConversion decodes back to null.
        // getUserId must return a non-null Optional, and an empty one writes a null userId claim.
        return new JWTClaimsSet.Builder()
                .claim("trusteeUserId", usernamePasswordJwtClaims.getTrusteeUserId())
                .claim("adGroupsId", adGroupsStringList)
                .claim("groupIds", groupStringList)
                .subject(usernamePasswordJwtClaims.getUsername())
                .claim("password", usernamePasswordJwtClaims.getPassword())
                .claim("stayLoggedIn", usernamePasswordJwtClaims.isStayLoggedIn())
                .claim("authenticationTimeout", usernamePasswordJwtClaims.getAuthenticationTimeout() != null ?
                        usernamePasswordJwtClaims.getAuthenticationTimeout().atZone(ZoneId.systemDefault()).toInstant()
                                .toEpochMilli() : -1L)
                .claim("loginTimeout", usernamePasswordJwtClaims.getLoginTimeout() != null ?
                        usernamePasswordJwtClaims.getLoginTimeout().atZone(ZoneId.systemDefault()).toInstant()
                                .toEpochMilli() : -1L)
                .claim("userId", usernamePasswordJwtClaims.getUserId().isPresent() ? usernamePasswordJwtClaims
                        .getUserId().get() : null).build();
    }

    /**
     * Maps claims from JWTClaimsSet to custom JWT claims.
     *
     * @param claims The JWTClaimsSet containing claims.
     * @return UsernamePasswordJWTClaims containing all claims in a custom structure.
     */
    @Override
    public UsernamePasswordJWTClaims fromJWTClaimsSet(JWTClaimsSet claims) {
        try {
            // getLongClaim and the other typed getters throw ParseException when a claim holds a
            // value of another type, which sends control to the catch below.
            Long trusteeUserId = claims.getLongClaim("trusteeUserId");
            List<Long> adGroups = null;
            List<String> adGroupsStringList = claims.getStringListClaim("adGroupsId");
            if (adGroupsStringList != null) {
                // Each string must be a decimal number; otherwise Long.valueOf throws
                // NumberFormatException, which the ParseException handler does not catch.
                adGroups = adGroupsStringList.stream().map(Long::valueOf).collect(Collectors.toList());
            }
            List<Long> groups = Optional.ofNullable(claims.getStringListClaim("groupIds"))
                    .map(stringList -> stringList.stream().map(Long::valueOf).toList()).orElse(null);
            String username = claims.getSubject();
            String password = claims.getStringClaim("password");
            // The Boolean result is unboxed, so a token without the stayLoggedIn claim throws
            // NullPointerException here; toJWTClaimsSet always writes this claim.
            boolean stayLoggedIn = claims.getBooleanClaim("stayLoggedIn");
            DateConversion dateConversion = new DateConversion();
            // The Long claim is unboxed into a long parameter, so both timeout claims must be
            // present; a stored -1 yields a null timeout.
            LocalDateTime authenticationTimeout = dateConversion
                    .getLocalDateTimeFromMilliseconds(claims.getLongClaim("authenticationTimeout"));
            LocalDateTime loginTimeout = dateConversion
                    .getLocalDateTimeFromMilliseconds(claims.getLongClaim("loginTimeout"));
            String userId = claims.getStringClaim("userId");

            return new UsernamePasswordJWTClaims(trusteeUserId, adGroups, groups, username, password,
                    authenticationTimeout, loginTimeout, stayLoggedIn, userId);
        } catch (ParseException e) {
            // Callers receive null instead of an exception when a claim has the wrong type.
            logger.error("Unable to create JWT claim set!", e);
            return null;
        }
    }

}
