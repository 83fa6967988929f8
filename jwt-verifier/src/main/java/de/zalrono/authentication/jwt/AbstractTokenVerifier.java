package de.zalrono.authentication.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.util.Base64URL;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.api.processor.IKeyProcessor;
import de.zalrono.authentication.jwt.api.verifier.ITokenVerifier;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AbstractTokenVerifier} provides integrity and validity checks on jwt tokens. They
 * can ensure that the content of the jwt which is provided by a {@link de.zalrono.authentication.jwt.api.verifier.ITokenVerifier#validateToken(String)}
 * method isn't modified.
 *
 * @param <T> - The claims which you want to store inside the jwt token. Please look at the possible types directly under de.zalrono.authentication.jwt.api.claims.
 */
public abstract class AbstractTokenVerifier<T> implements ITokenVerifier<T> {
    private final Logger log = LoggerFactory.getLogger(AbstractTokenVerifier.class);
    /**
     * Package-private so subclasses in this package can call getJwsVerifier and decrypt on the
     * same processor used for validation.
     */
    final IKeyProcessor keyProcessor;
    private final IJWTClaimsMapper<T> jwtClaimsMapper;

    /**
     * Constructor, which accepts a key processor implementation and a jwtClaimsMapper which is necessary to map
     * from {@link com.nimbusds.jwt.JWTClaimsSet} to your desired {@link T} implementation.
     *
     * @param keyProcessor - the key processor which should be used during verification.
     * @param jwtClaimsMapper - the jwtClaimsMapper used during verification to map from {@link com.nimbusds.jwt.JWTClaimsSet} to your desired {@link T}.
     */
    public AbstractTokenVerifier(final IKeyProcessor keyProcessor,
                                 final IJWTClaimsMapper<T> jwtClaimsMapper) {
        this.keyProcessor = keyProcessor;
        this.jwtClaimsMapper = jwtClaimsMapper;
    }

    @Override
    public T validateToken(final String jwtToken) {
        // A null token is a caller error and raises IllegalArgumentException, not
        // InvalidJWTTokenException.
        if (jwtToken == null) {
            throw new IllegalArgumentException("JWT token must not be null!");
        }

        try {
            // Only parse and JOSE failures are caught below; a runtime exception from the
            // processor or mapper propagates unchanged.
            return this.jwtClaimsMapper.fromJWTClaimsSet(this.keyProcessor.process(jwtToken));
        } catch (final ParseException | BadJOSEException | JOSEException e) {
            log.error("Failed to validate token! Exception: {}", e.toString());
        }

        // Reached only after a caught failure, so callers see one generic exception and the cause
        // is only in the log.
        throw new InvalidJWTTokenException("Invalid jwt token!");
    }

    @Override
    public abstract T validateEncryptedToken(final String jwtToken);

    @Override
    public boolean isEncrypted(final String jwtToken) {
        if (jwtToken == null) {
            throw new IllegalArgumentException("JWT token must not be null!");
        }

        try {
            Base64URL[] parsedParts = JOSEObject.split(jwtToken);

            // Compact JOSE form has three dot-separated parts for signed or unsecured objects and
            // five for JWE. Any other count counts as not encrypted.
            if(parsedParts.length == 3) {
                return false;
            } else if(parsedParts.length != 5) {
                return false;
            }

            return true;
        } catch (ParseException e) {
            // A string that cannot be split at all throws InvalidJWTTokenException instead of
            // returning false.
            throw new InvalidJWTTokenException("JWT token is invalid, or is not a jwt token at all!");
        }
    }

}
