package de.zalrono.authentication.jwt;

import com.nimbusds.jose.Payload;

import de.zalrono.authentication.jwt.api.claims.IJWTClaimsMapper;
import de.zalrono.authentication.jwt.api.claims.UsernamePasswordJWTClaims;
import de.zalrono.authentication.jwt.api.processor.ISymmetricKeyProcessor;
import de.zalrono.authentication.jwt.api.verifier.ITokenVerifier;

/**
 * {@link SymmetricTokenVerifier} provides integrity and validity checks on jwt tokens which have been signed
 * and maybe also encrypted with keys. They
 * can ensure that the content of the jwt which is provided by a {@link de.zalrono.authentication.jwt.api.verifier.ITokenVerifier#validateToken(String)}
 * method isn't modified.
 */
public class SymmetricTokenVerifier extends AbstractTokenVerifier<UsernamePasswordJWTClaims> implements ITokenVerifier<UsernamePasswordJWTClaims> {
    /**
     * Constructor, which accepts a key processor implementation and a jwtClaimsMapper which is necessary to map
     * from {@link com.nimbusds.jwt.JWTClaimsSet} to the {@link UsernamePasswordJWTClaims} object.
     *
     * @param keyProcessor    - the key processor which should be used during verification.
     * @param jwtClaimsMapper - the jwtClaimsMapper used during verification to map from {@link com.nimbusds.jwt.JWTClaimsSet} to {@link UsernamePasswordJWTClaims}.
     */
    public SymmetricTokenVerifier(final ISymmetricKeyProcessor keyProcessor,
                                  final IJWTClaimsMapper<UsernamePasswordJWTClaims> jwtClaimsMapper) {
        // Restricted to ISymmetricKeyProcessor, while the base class stores it only as
        // IKeyProcessor.
        super(keyProcessor, jwtClaimsMapper);
    }

    @Override
    public UsernamePasswordJWTClaims validateToken(String jwtToken) {
        return super.validateToken(jwtToken);
    }

    @Override
    public Payload validateToken(String jwsToken, Payload payload) {
        // The detached-payload variant is not supported here and always throws, so callers must
        // use validateToken(String).
        throw new IllegalStateException("Not implemented -> a jwe does not have a detached payload");
    }

    @Override
    public UsernamePasswordJWTClaims validateEncryptedToken(String jwtToken) {
        // There is no separate JWE parse or decrypt step. An unparsable token throws
        // InvalidJWTTokenException from the shared path rather than giving null as in the
        // asymmetric verifier.
        return super.validateToken(jwtToken);
    }

    @Override
    public boolean isEncrypted(String jwtToken) {
        return super.isEncrypted(jwtToken);
    }
}
