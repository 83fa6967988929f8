/*
 * Holds the credential fields of a JWT: username, password, two timeouts and an optional user id,
 * read through the IJWTClaims getters plus getPassword. Every field but userId has a setter, so
 * userId is fixed at construction while the rest can change later. The class defines no equals or
 * hashCode of its own, and the equality of UsernamePasswordJWTClaims and ServiceJWTClaims ignores
 * all of these fields.
 */
package de.zalrono.authentication.jwt.api.claims;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Optional;

/**
 * Container for the JWT credentials data transfer object.
 */
public class CredentialsJWTClaims implements IJWTClaims, Serializable {

	private String username;
	private String password;
	private LocalDateTime authenticationTimeout;
	private LocalDateTime loginTimeout;
	/**
	 * Final with no setter; null when the four-argument constructor was used.
	 */
	private final String userId;

	public CredentialsJWTClaims(final String username,
								final String password,
								final LocalDateTime authenticationTimeout,
								final LocalDateTime loginTimeout,
								final String userId) {
		this.username = username;
		this.password = password;
		this.authenticationTimeout = authenticationTimeout;
		this.loginTimeout = loginTimeout;
		this.userId = userId;
	}

	public CredentialsJWTClaims(final String username,
								final String password,
								final LocalDateTime authenticationTimeout,
								final LocalDateTime loginTimeout) {
		this.username = username;
		this.password = password;
		this.authenticationTimeout = authenticationTimeout;
		this.loginTimeout = loginTimeout;
		this.userId = null;
	}

	@Override
	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	@Override
	public LocalDateTime getAuthenticationTimeout() {
		return this.authenticationTimeout;
	}

	@Override
	public LocalDateTime getLoginTimeout() {
		return this.loginTimeout;
	}

	/**
	 * Wraps the nullable field, so callers get Optional.empty() rather than null when no user id
	 * was given.
	 */
	@Override
	public Optional<String> getUserId() {
		return this.userId == null ? Optional.empty() : Optional.of(this.userId);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAuthenticationTimeout(LocalDateTime authenticationTimeout) {
		this.authenticationTimeout = authenticationTimeout;
	}

	public void setLoginTimeout(LocalDateTime loginTimeout) {
		this.loginTimeout = loginTimeout;
	}
}
