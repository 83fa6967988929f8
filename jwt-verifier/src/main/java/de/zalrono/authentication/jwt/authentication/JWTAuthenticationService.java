package de.zalrono.authentication.jwt.authentication;

import de.zalrono.authentication.jwt.api.authentication.IJWTAuthenticationService;
import de.zalrono.authentication.jwt.api.exception.InvalidJWTTokenException;
import de.zalrono.authentication.jwt.api.exception.MissingJWTTokenException;
import de.zalrono.authentication.jwt.api.verifier.ITokenVerifier;

/**
 * {@link JWTAuthenticationService} authorizes a request by its jwt token, checked with the given
 * {@link ITokenVerifier}: an encrypted token through validateEncryptedToken, any other through
 * validateToken.
 */
public class JWTAuthenticationService implements IJWTAuthenticationService {

    private static final String BEARER_PREFIX = "Bearer ";

    private final ITokenVerifier<?> tokenVerifier;

    /**
     * Constructor, which accepts the verifier that tokens are checked with.
     *
     * @param tokenVerifier - e.g. a SymmetricTokenVerifier or an AsymmetricTokenVerifier.
     */
    public JWTAuthenticationService(final ITokenVerifier<?> tokenVerifier) {
        this.tokenVerifier = tokenVerifier;
    }

    @Override
    public boolean authorizeFromAuthorizationHeader(final String authHeader) throws MissingJWTTokenException, InvalidJWTTokenException {
        if (authHeader == null || !authHeader.startsWith(BEARER_PREFIX)) {
            throw new MissingJWTTokenException();
        }
        return authorizeFromJwt(authHeader.substring(BEARER_PREFIX.length()));
    }

    @Override
    public boolean authorizeFromJwt(final String jwt) throws MissingJWTTokenException, InvalidJWTTokenException {
        if (jwt == null || jwt.isBlank()) {
            throw new MissingJWTTokenException();
        }
        // The asymmetric verifier gives null for an encrypted-looking string that is no JWE.
        final Object claims = tokenVerifier.isEncrypted(jwt) ? tokenVerifier.validateEncryptedToken(jwt)
                : tokenVerifier.validateToken(jwt);
        return claims != null;
    }
}
