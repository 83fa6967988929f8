package de.zalrono.authentication.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;
import de.zalrono.authentication.jwt.api.processor.IAsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.api.verifier.ITokenVerifier;

import java.security.SignatureException;
import java.text.ParseException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AsymmetricTokenVerifier} provides integrity and validity checks on jwt tokens which have been signed
 * and maybe also encrypted with public/private key(s). They can ensure that the content of the jwt which is provided by a {@link de.zalrono.authentication.jwt.api.verifier.ITokenVerifier#validateToken(String)}
 * method isn't modified.
 */
public class AsymmetricTokenVerifier extends AbstractTokenVerifier<ServiceJWTClaims> implements ITokenVerifier<ServiceJWTClaims> {
    private static final Logger log = LoggerFactory.getLogger(AsymmetricTokenVerifier.class);

    /**
     * The exception that is thrown if the signature of the jws token is invalid
     */
    public static final String INVALID_SIGNATURE_EXCEPTION = "Invalid signature!";

    /**
     * Constructor, which accepts a key processor implementation and a jwtClaimsMapper which is necessary to map
     * from {@link com.nimbusds.jwt.JWTClaimsSet} to the {@link ServiceJWTClaims} object.
     *
     * @param keyProcessor    - the key processor which should be used during verification.
     * @param jwtClaimsMapper - the jwtClaimsMapper used during verification to map from {@link com.nimbusds.jwt.JWTClaimsSet} to {@link ServiceJWTClaims}.
     */
    public AsymmetricTokenVerifier(final IAsymmetricKeyProcessor keyProcessor,
                                   final IJWTClaimsMapper<ServiceJWTClaims> jwtClaimsMapper) {
        super(keyProcessor, jwtClaimsMapper);
    }

    @Override
    public ServiceJWTClaims validateToken(String jwtToken) {
        return super.validateToken(jwtToken);
    }

    @Override
    public Payload validateToken(String jwsToken, Payload payload) throws SignatureException {
        final JWSObject parsedJWSObject;
        try {
            // A non-null payload is treated as detached content, and the signature is checked over
            // it rather than over any payload in the token.
            if (payload != null) {
                parsedJWSObject = JWSObject.parse(jwsToken, payload);
            } else {
                parsedJWSObject = JWSObject.parse(jwsToken);
                // Reassigned so the returned payload is always the one that was verified.
                payload = parsedJWSObject.getPayload();
            }


            try {
                final boolean isVerified = parsedJWSObject.verify(keyProcessor.getJwsVerifier());

                // A bad signature raises the checked SignatureException. Parse and JOSE errors are
                // wrapped in RuntimeException instead, so callers must handle both kinds.
                if (!isVerified) {
                    throw new SignatureException(INVALID_SIGNATURE_EXCEPTION);
                }

                return payload;
            } catch (JOSEException e) {
                throw new RuntimeException(e);
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The method tries to create a {@link JWEObject} out of the given jwt token.
     *
     * @param jweToken - the encrypted jwt token.
     * @return The optional JWEObject if the token can be parsed. Otherwise, Optional.empty() is returned.
     */
    private Optional<JWEObject> getJWEObjectFromEncryptedToken(final String jweToken) {
        // Null is rejected here rather than mapped to an empty result.
        if (jweToken == null) {
            throw new IllegalArgumentException("JWT token must not be null!");
        }

        try {
            return Optional.of(JWEObject.parse(jweToken));
        } catch (final ParseException e) {
            // A parse failure is logged and turned into an empty Optional, so
            // validateEncryptedToken returns null instead of throwing.
            log.error("Unable to parse jwt token!", e);
        }

        return Optional.empty();
    }

    /**
     * Method to validate a token and provide back the {@link ServiceJWTClaims} object.
     *
     * @param jweToken - the encrypted jwt token.
     */
    @Override
    public ServiceJWTClaims validateEncryptedToken(String jweToken) {
        Optional<JWEObject> jweOptional = getJWEObjectFromEncryptedToken(jweToken);

        //Todo: jweOptional.isPresent() ?
        return jweOptional.map((jweToDecrypt) -> {
            // The string of the object returned by decrypt goes through the shared validateToken.
            // Failures there throw InvalidJWTTokenException, unlike the null returned for an
            // unparsable JWE.
            final JWEObject decryptedToken = super.keyProcessor.decrypt(jweToDecrypt);
            return super.validateToken(decryptedToken.getParsedString());
        }).orElse(null);
    }

    @Override
    public boolean isEncrypted(String jwtToken) {
        return super.isEncrypted(jwtToken);
    }
}
