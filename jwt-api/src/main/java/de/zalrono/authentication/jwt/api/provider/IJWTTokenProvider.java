/*
 * Declares a contract, generic over claim type T, for turning claims or a JOSE payload into token
 * strings and for initializing a processor from a JWK.
 */
package de.zalrono.authentication.jwt.api.provider;

import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;

public interface IJWTTokenProvider <T>{

    String createEncryptedToken(T claims);

    String createToken(T claims);

    String createToken(Payload payload, boolean detachedPayload);

    void initializeJWTProcessor(JWK jwk);

    boolean isJWTProcessingInitialized();
}
