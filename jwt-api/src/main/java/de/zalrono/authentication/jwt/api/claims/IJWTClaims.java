/*
 * Read-only view of a token's claims: username, the two timeouts and an optional user id.
 */
package de.zalrono.authentication.jwt.api.claims;

import java.time.LocalDateTime;
import java.util.Optional;

public interface IJWTClaims {

	String getUsername();

	LocalDateTime getAuthenticationTimeout();

	LocalDateTime getLoginTimeout();

	Optional<String> getUserId();
}
