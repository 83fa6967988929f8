package de.zalrono.authentication.jwt.processor;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEDecrypter;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.jwk.source.ImmutableSecret;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.JWEDecryptionKeySelector;
import com.nimbusds.jose.proc.JWEKeySelector;
import com.nimbusds.jose.proc.JWSAlgorithmFamilyJWSKeySelector;
import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import de.zalrono.authentication.jwt.api.processor.IAsymmetricKeyProcessor;
import de.zalrono.authentication.jwt.api.processor.IKeyProcessor;
import de.zalrono.authentication.jwt.provider.AsymmetricJWTTokenProvider;

import java.text.ParseException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for processing JWT with RSA (asymmetric) keys.
 */
public class AsymmetricKeyProcessor implements IAsymmetricKeyProcessor, IKeyProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AsymmetricKeyProcessor.class);

    private JWSSigner jwsSigner;

    private JWSAlgorithm jwsAlgorithm;

    private JWEDecrypter jweDecrypter;

    private JWEEncrypter jweEncrypter;

    private JWSVerifier jwsVerifier;

    private ConfigurableJWTProcessor<SimpleSecurityContext> jwtProcessor;

    private boolean isInitialized;

    /**
     * Initializes the JWT Processor with private key and given algorithm.
     *
     * @param privateKey   The private RSA key.
     * @param jwsAlgorithm JWS algorithm to use for validation of signature.
     * @throws JOSEException When initializing signer/verifier fails.
     */
    @Override
    public void initializeJWTProcessor(RSAKey privateKey, JWSAlgorithm jwsAlgorithm) throws JOSEException {
        this.jwtProcessor = new DefaultJWTProcessor<>();
        this.jwsAlgorithm = jwsAlgorithm;
        // JWS KEY SOURCE - key for verifying digital signatures
        JWKSource<SimpleSecurityContext> jwsKeySource = new ImmutableJWKSet<>(new JWKSet(List.of(privateKey)));
        // Create JWS key selector for RSA
        JWSAlgorithmFamilyJWSKeySelector<SimpleSecurityContext> jwsKeySelector = new JWSAlgorithmFamilyJWSKeySelector<>(
                JWSAlgorithm.Family.RSA, jwsKeySource);
        jwtProcessor.setJWSKeySelector(jwsKeySelector);
        jwsSigner = new RSASSASigner(privateKey);
        jwsVerifier = new RSASSAVerifier(privateKey.toRSAPublicKey());
        this.isInitialized = true;
    }

    /**
     * Initializes the JWT Processor with private and secret key.
     *
     * @param octetSequenceKey The secret key.
     * @param privateKey       The RSA private key.
     * @param jwsAlgorithm     JWS algorithm to use for validation of signature.
     * @throws JOSEException When initializing signer/verifier fails.
     */
    public void initializeJWTProcessor(OctetSequenceKey octetSequenceKey, RSAKey privateKey, JWSAlgorithm jwsAlgorithm)
            throws JOSEException {
        this.initializeJWTProcessor(privateKey, jwsAlgorithm);
        // JWE secret key source which holds the secret key for encryption
        JWKSource<SimpleSecurityContext> jweKeySource = new ImmutableSecret<>(octetSequenceKey.toSecretKey());
        // Create JWE key selector for direct encryption with the secret key
        JWEKeySelector<SimpleSecurityContext> jweKeySelector = new JWEDecryptionKeySelector<>(JWEAlgorithm.DIR,
                AsymmetricJWTTokenProvider.ENCRYPTION_METHOD, jweKeySource);
        jwtProcessor.setJWEKeySelector(jweKeySelector);
        jweEncrypter = new DirectEncrypter(octetSequenceKey);
        jweDecrypter = new DirectDecrypter(octetSequenceKey);
    }

    /**
     * Processes a JWT String and converts it to a set of JWTClaims.
     *
     * @param token The JWT String that should be converted.
     * @return The set of JWTClaims.
     * @throws BadJOSEException When issues with the authorization object occur.
     * @throws ParseException   When parsing of JWT fails.
     * @throws JOSEException    When parsing of JWT fails.
     */
    public JWTClaimsSet process(String token) throws BadJOSEException, ParseException, JOSEException {
        if (!isInitialized()) {
            throw new IllegalStateException("JWT processor needs to be initialized!");
        }
        return jwtProcessor.process(token, null);
    }

    /**
     * Decrypts a JWEObject using the secret key.
     *
     * @param encrypted The encrypted JWT claims.
     * @return The decrypted JWT claims.
     */
    public JWEObject decrypt(JWEObject encrypted) {
        try {
            if (jweDecrypter != null) {
                encrypted.decrypt(jweDecrypter);
            } else {
                logger.error("Unable to decrypt jwt, decrypter was not initialized!");
            }
        } catch (JOSEException e) {
            logger.error("Error decrypting jwt!", e);
        }
        return encrypted;
    }

    @Override
    public JWEEncrypter getJWEEncrypter() {
        return jweEncrypter;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public JWSSigner getJwsSigner() {
        if (jwsSigner == null) {
            throw new IllegalArgumentException("Initialize key and jwt processor first!");
        }
        return jwsSigner;
    }

    @Override
    public JWSAlgorithm getJwsAlgorithm() {
        if (jwsAlgorithm == null) {
            throw new IllegalArgumentException("Initialize key signer and jwt processor first!");
        }
        return jwsAlgorithm;
    }

    public JWSVerifier getJwsVerifier() {
        if (jwsVerifier == null) {
            throw new IllegalArgumentException("Initialize key signer and jwt processor first!");
        }
        return jwsVerifier;
    }

}
