package de.zalrono.authentication.jwt.api.processor;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jwt.JWTClaimsSet;

import java.text.ParseException;

/**
 * Only process declares checked exceptions; decrypt and the getters declare none, so
 * implementations cannot throw checked JOSE exceptions from them.
 */
public interface IKeyProcessor {

    /**
     * process the token and return the JWTClaimsSet
     *
     * @param token the token to process
     * @return the JWTClaimsSet
     * @throws BadJOSEException if the token is invalid
     * @throws ParseException   if the token is invalid
     */
    JWTClaimsSet process(String token) throws BadJOSEException, ParseException, JOSEException;

    /**
     * decrypt the token
     *
     * @param encryptedJWEObject the encrypted JWE object
     * @return the decrypted JWE object
     */
    JWEObject decrypt(JWEObject encryptedJWEObject);

    /**
     * @return the JWEEncrypter
     */
    JWEEncrypter getJWEEncrypter();

    /**
     * @return the JWSVerifier
     */
    JWSVerifier getJwsVerifier();
}
