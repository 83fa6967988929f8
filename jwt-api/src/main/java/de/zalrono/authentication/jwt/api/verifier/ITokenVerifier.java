/*
 * Contract for verifying tokens: results come back as type T, except the Payload overload, which
 * returns a Payload and alone declares SignatureException.
 */
package de.zalrono.authentication.jwt.api.verifier;

import com.nimbusds.jose.Payload;

import java.security.SignatureException;

public interface ITokenVerifier<T> {

    T validateToken(String token);

    Payload validateToken(String token, Payload payload) throws SignatureException;

    T validateEncryptedToken(String token);

    boolean isEncrypted(String token);
}
