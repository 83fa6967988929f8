/*
 * Produces encrypted JWTs for UsernamePasswordJWTClaims with a shared symmetric key and no
 * signature layer. The claims mapper turns the claims into a JSON payload, which is encrypted
 * directly as a JWE using DIR and A256CBC-HS512. Both the plain and the encrypted token methods
 * therefore return the same kind of token. The key processor must be initialized from an
 * octet-sequence JWK before tokens are created. Detached payloads are refused because they need a
 * JWS.
 */
package de.zalrono.authentication.jwt.provider;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;
import de.zalrono.authentication.jwt.api.processor.ISymmetricKeyProcessor;
import de.zalrono.authentication.jwt.api.provider.IJWTTokenProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SymmetricJWTTokenProvider implements IJWTTokenProvider<UsernamePasswordJWTClaims> {
    private final Logger logger = LoggerFactory.getLogger(SymmetricJWTTokenProvider.class);

    /**
     * Matches the 512-bit key that A256CBC-HS512 requires under direct encryption. Here the value
     * is only written to the debug log.
     */
    private static final int DEFAULT_KEY_SIZE = 512;

    private static final EncryptionMethod ENCRYPTION_METHOD = EncryptionMethod.A256CBC_HS512;
    private static final JWEAlgorithm JWE_ALGORITHM = JWEAlgorithm.DIR;

    private final IJWTClaimsMapper<UsernamePasswordJWTClaims> jwtClaimsMapper;
    private final ISymmetricKeyProcessor keyProcessor;


    public SymmetricJWTTokenProvider(final ISymmetricKeyProcessor keyProcessor,
                                     final IJWTClaimsMapper<UsernamePasswordJWTClaims> jwtClaimsMapper) {
        logger.debug("Using key size: {}", DEFAULT_KEY_SIZE);
        logger.debug("Using encryption method: {}", ENCRYPTION_METHOD);
        logger.debug("Using jwe algorithm: {}", JWE_ALGORITHM);
        this.keyProcessor = keyProcessor;
        this.jwtClaimsMapper = jwtClaimsMapper;
    }

    @Override
    public String createEncryptedToken(final UsernamePasswordJWTClaims usernamePasswordJwtClaims) {

        // Every token from this provider is already a JWE, so the encrypted variant reuses
        // createToken, including its null check.
        return createToken(usernamePasswordJwtClaims);
    }

    @Override
    public String createToken(final UsernamePasswordJWTClaims usernamePasswordJwtClaims) {
        if (usernamePasswordJwtClaims == null) {
            throw new IllegalArgumentException("JwtClaims must not be null!");
        }

        // The header has no content type because the payload is the claims JSON itself, not a
        // nested JWT.
        final JWEObject jweObject = new JWEObject(new JWEHeader(JWE_ALGORITHM, ENCRYPTION_METHOD),
            new Payload(jwtClaimsMapper.toJWTClaimsSet(usernamePasswordJwtClaims).toJSONObject()));

        try {
            jweObject.encrypt(keyProcessor.getJWEEncrypter());
        } catch (final JOSEException e) {
            logger.error("Unable to encrypt jwt!", e);
        }

        return jweObject.serialize();
    }

    /**
     * Always throws IllegalStateException, since a detached payload is a JWS feature and this
     * provider only produces JWE.
     */
    public String createToken(final Payload payload, final boolean detachedPayload) {
        throw new IllegalStateException("Not implemented, detached payload is only possible when using JWS!");
    }

    /**
     * The JWK must be an octet sequence key. It goes to the processor with the fixed method and
     * algorithm only if the processor is not yet initialized, and a wrong key length is logged
     * rather than thrown.
     */
    public void initializeJWTProcessor(final JWK jwk) {
        final OctetSequenceKey octetSequenceKey = jwk.toOctetSequenceKey();

        try {
            if (!keyProcessor.isInitialized()) {
                keyProcessor.initializeJWTProcessor(octetSequenceKey, ENCRYPTION_METHOD, JWE_ALGORITHM);
            }
        } catch (final KeyLengthException e) {
            logger.error("Key length does not match expected key length {}!", e.getExpectedKeyLength());
        }

    }

    public boolean isJWTProcessingInitialized() {
        return keyProcessor.isInitialized();
    }


}
