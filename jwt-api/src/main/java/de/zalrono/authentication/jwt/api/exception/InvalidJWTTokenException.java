/*
 * Unchecked, so callers need not declare it; the message carries the reason the JWT was rejected.
 */
package de.zalrono.authentication.jwt.api.exception;

public class InvalidJWTTokenException extends RuntimeException {

	public InvalidJWTTokenException(String message) {
		super(message);
	}
}
