package de.zalrono.authentication.jwt.api.authentication;

import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.api.exception.MissingJWTTokenException;

/**
 * Both declared exceptions are unchecked, so callers are not forced to catch them. A false return
 * and a thrown InvalidJWTTokenException are separate outcomes to handle.
 */
public interface IJWTAuthenticationService {

	/**
	 * Authorizes the JWT from the authorization header.
	 * @param authHeader - the header.
	 * @return true if the token is valid
	 * @throws MissingJWTTokenException thrown when the auth header is missing.
	 * @throws InvalidJWTTokenException thrown when the jwt is invalid. See the exception message for more information.
	 */
	boolean authorizeFromAuthorizationHeader(final String authHeader) throws MissingJWTTokenException, InvalidJWTTokenException;

	/**
	 * Authorizes from the string representation of the JWT token.
	 * @param jwt - the jwt.
	 * @return true if the token is valid.
	 * @throws MissingJWTTokenException thrown when the jwt is missing.
	 * @throws InvalidJWTTokenException thrown when the jwt is invalid. See the exception message for more information.
	 */
	boolean authorizeFromJwt(final String jwt) throws MissingJWTTokenException, InvalidJWTTokenException;
}
