package de.zalrono.authentication.jwt.api.claims;

import com.nimbusds.jwt.JWTClaimsSet;

/**
 * Defines the JWTClaimsSet to entity mapping.
 */
public interface IJWTClaimsMapper <T> {

	/**
	 * Maps the entity to its JWTClaimsSet value.
	 * @param  jwtClaims - to map
	 * @return JWTClaimsSet
	 */
	JWTClaimsSet toJWTClaimsSet(T jwtClaims);

	/**
	 * Inverse direction to map the JWTClaimsSet to its entity value.
	 * @param jwtClaimsSet - the claims set
	 * @return JWTClaims
	 */
	T fromJWTClaimsSet(JWTClaimsSet jwtClaimsSet);
}
