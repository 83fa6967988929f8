/*
 * Unchecked exception with no message or cause, signalling that no JWT was supplied.
 */
package de.zalrono.authentication.jwt.api.exception;

public class MissingJWTTokenException extends RuntimeException {
	public MissingJWTTokenException() {
	}
}
