/*
 * Produces signed JWTs and nested signed-then-encrypted JWTs for ServiceJWTClaims, using an
 * asymmetric key processor. The claims mapper turns the claims into a JSON payload, which is
 * signed as a JWS with the processor's algorithm and signer. For encrypted tokens, that compact
 * JWS becomes the payload of a direct-encryption JWE. The key processor is shared state:
 * initializeJWTProcessor must run with an RSA JWK before any token method can sign or encrypt.
 * Signing and encryption failures are logged, not thrown.
 */
package de.zalrono.authentication.jwt.provider;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.RSAKey;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.ServiceJWTClaims;
import de.zalrono.authentication.jwt.api.processor.IAsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.api.provider.IJWTTokenProvider;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsymmetricJWTTokenProvider implements IJWTTokenProvider<ServiceJWTClaims> {
    /**
     * Content encryption for the outer JWE. Under the DIR algorithm the encrypter's key is used as
     * is, and A256CBC-HS512 needs a 512-bit key.
     */
    public static final EncryptionMethod ENCRYPTION_METHOD = EncryptionMethod.A256CBC_HS512;
    private final Logger logger = LoggerFactory.getLogger(AsymmetricJWTTokenProvider.class);

    private final IAsymmetricKeyProcessor keyProcessor;
    private final IJWTClaimsMapper<ServiceJWTClaims> jwtClaimsMapper;


    public AsymmetricJWTTokenProvider(final IAsymmetricKeyProcessor keyProcessor,
                                      final IJWTClaimsMapper<ServiceJWTClaims> jwtClaimsMapper) {

        this.keyProcessor = keyProcessor;
        this.jwtClaimsMapper = jwtClaimsMapper;
    }


    @Override
    public String createEncryptedToken(final ServiceJWTClaims serviceJWTClaims) {
        // The JWT content type marks this JWE as a nested token whose payload is itself a signed
        // JWT.
        final JWEHeader header = new JWEHeader.Builder(JWEAlgorithm.DIR, ENCRYPTION_METHOD)
            .contentType("JWT")
            .build();

        // The claims are signed first with an attached payload, so the encrypted payload is a
        // complete compact JWS.
        final JWEObject jweObject = new JWEObject(header, new Payload(sign(serviceJWTClaims, false)));

        try {
            jweObject.encrypt(keyProcessor.getJWEEncrypter());
        } catch (final JOSEException e) {
            logger.error("Unable to encrypt jwt!", e);
        }

        return jweObject.serialize();
    }

    @Override
    public String createToken(final ServiceJWTClaims serviceJWTClaims) {
        if (serviceJWTClaims == null) {
            throw new IllegalArgumentException("JwtClaims must not be null!");
        }


        return sign(serviceJWTClaims, false).serialize();
    }

    /**
     * Signs any payload. With detachedPayload true, the header sets b64 to false and lists it as
     * critical so verifiers must honour it. serialize(true) then leaves the payload section empty,
     * giving the form header..signature, and the payload travels separately.
     */
    public String createToken(final Payload payload, final boolean detachedPayload) {

        final JWSHeader jwsHeader = new JWSHeader.Builder(keyProcessor.getJwsAlgorithm()).base64URLEncodePayload(!detachedPayload)
            .criticalParams(Collections.singleton("b64")).build();

        final JWSObject jwsObject = new JWSObject(jwsHeader, payload);
        try {

            jwsObject.sign(keyProcessor.getJwsSigner());
        } catch (final JOSEException e) {
            logger.error("Unable to sign jwt!", e);
        }
        return jwsObject.serialize(detachedPayload);
    }


    /**
     * Expects an RSA JWK and sets the processor up for RS512 only if it is not yet initialized, so
     * later calls with another key have no effect. Key length and other JOSE errors are logged,
     * not rethrown.
     */
    public void initializeJWTProcessor(final JWK jwk) {
        final RSAKey rsaKey = jwk.toRSAKey();

        try {
            if (!keyProcessor.isInitialized()) {
                keyProcessor.initializeJWTProcessor(rsaKey, JWSAlgorithm.RS512);
            }
        } catch (final KeyLengthException e) {
            logger.error("Key length does not match expected key length {}!", e.getExpectedKeyLength());
        } catch (final JOSEException e) {
            logger.error("Error initializing signing key!", e);
        }
    }

    public boolean isJWTProcessingInitialized() {
        return keyProcessor.isInitialized();
    }

    /**
     * Builds the JWS that both token paths use. The mapper turns the claims into a JWTClaimsSet
     * whose JSON form becomes the payload, and the processor's signer signs that object in place
     * before it is returned.
     */
    private JWSObject sign(final ServiceJWTClaims serviceJWTClaims, final boolean detachedPayload) {
        final JWSHeader jwsHeader = new JWSHeader.Builder(keyProcessor.getJwsAlgorithm()).base64URLEncodePayload(!detachedPayload)
            .criticalParams(Collections.singleton("b64")).build();

        final JWSObject jwsObject = new JWSObject(jwsHeader,
            new Payload(jwtClaimsMapper.toJWTClaimsSet(serviceJWTClaims).toJSONObject()));

        try {
            jwsObject.sign(keyProcessor.getJwsSigner());
        } catch (final JOSEException e) {
            logger.error("Unable to sign jwt!", e);
        }
        return jwsObject;
    }
}
