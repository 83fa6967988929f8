package de.zalrono.authentication.jwt.api.claims;

import com.nimbusds.jwt.JWTClaimsSet;

/**
 * Defines the JWTClaimsSet to entity mapping.
 */
public interface IJWTClaimsMapper <IJWTClaims> {

	/**
	 * Maps the entity to its JWTClaimsSet value.
	 * @param  jwtClaims - to map
	 * @return JWTClaimsSet
	 */
	JWTClaimsSet toJWTClaimsSet(IJWTClaims jwtClaims);

	/**
	 * Inverse direction to map the JWTClaimsSet to its entity value.
	 * @param jwtClaimsSet - the claims set
	 * @return JWTClaims
	 */
	IJWTClaims fromJWTClaimsSet(JWTClaimsSet jwtClaimsSet);
}
