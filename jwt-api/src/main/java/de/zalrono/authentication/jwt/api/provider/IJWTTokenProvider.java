package de.zalrono.authentication.jwt.api.provider;

import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;

/**
 * IJWTClaims is a type parameter here, not an imported type.
 */
public interface IJWTTokenProvider <IJWTClaims>{

    String createEncryptedToken(IJWTClaims claims);

    String createToken(IJWTClaims claims);

    String createToken(Payload payload, boolean includeJTIClaim);

    void initializeJWTProcessor(JWK jwk);

    boolean isJWTProcessingInitialized();
}
