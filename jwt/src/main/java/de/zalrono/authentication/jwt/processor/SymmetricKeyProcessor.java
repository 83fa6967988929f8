package de.zalrono.authentication.jwt.processor;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.source.ImmutableSecret;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.JWEDecryptionKeySelector;
import com.nimbusds.jose.proc.JWEKeySelector;
import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import de.zalrono.authentication.jwt.api.processor.IKeyProcessor;
import de.zalrono.authentication.jwt.api.processor.ISymmetricKeyProcessor;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for processing JWT with secret (symmetric) keys.
 */
public final class SymmetricKeyProcessor implements ISymmetricKeyProcessor, IKeyProcessor {

    private static final Logger logger = LoggerFactory.getLogger(SymmetricKeyProcessor.class);

    private static final EncryptionMethod ENCRYPTION_METHOD = EncryptionMethod.A256CBC_HS512;

    private static final JWEAlgorithm JWE_ALGORITHM = JWEAlgorithm.DIR;

    private ConfigurableJWTProcessor<SimpleSecurityContext> jwtProcessor;

    private JWEEncrypter jweEncrypter;

    private boolean isInitialized;

    public SymmetricKeyProcessor() {
        this.isInitialized = false;
    }

    public SymmetricKeyProcessor(OctetSequenceKey octetSequenceKey) {
        try {
            this.initializeJWTProcessor(octetSequenceKey, ENCRYPTION_METHOD, JWE_ALGORITHM);
            this.isInitialized = true;
        } catch (KeyLengthException e) {
            logger.error("Key length does not match expected key length {}!", e.getExpectedKeyLength());
        }
    }

    /**
     * Initializes the JWT Processor with secret key.
     *
     * @param octetSequenceKey The secret key.
     * @throws KeyLengthException When key length does not match expected key length.
     */
    @Override
    public void initializeJWTProcessor(OctetSequenceKey octetSequenceKey, EncryptionMethod encryptionMethod,
                                       JWEAlgorithm jweAlgorithm) throws KeyLengthException {
        this.jwtProcessor = new DefaultJWTProcessor<>();
        // JWE secret key source which holds the secret key for encryption
        JWKSource<SimpleSecurityContext> jweKeySource = new ImmutableSecret<>(octetSequenceKey.toSecretKey());
        // Create JWE key selector for the given algorithm and encryption method
        JWEKeySelector<SimpleSecurityContext> jweKeySelector = new JWEDecryptionKeySelector<>(jweAlgorithm,
                encryptionMethod, jweKeySource);
        jwtProcessor.setJWEKeySelector(jweKeySelector);
        jweEncrypter = new DirectEncrypter(octetSequenceKey);
        this.isInitialized = true;
    }

    @Override
    public JWEEncrypter getJWEEncrypter() {
        if (jweEncrypter == null) {
            throw new IllegalArgumentException("Initialize key and jwt processor first!");
        }
        return jweEncrypter;
    }

    public JWSVerifier getJwsVerifier() {
        throw new IllegalStateException("No verifier for JWE available!");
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
        if (!this.isInitialized()) {
            throw new IllegalStateException("JWT processor needs to be initialized!");
        }
        return this.jwtProcessor.process(token, null);
    }

    /**
     * Returns the given JWEObject unchanged.
     *
     * @param encrypted The encrypted JWT claims.
     * @return The claims.
     */
    public JWEObject decrypt(JWEObject encrypted) {
        return encrypted;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

}
