/*
 * Redeclares the store's load, save and delete by numeric id as abstract, so every concrete
 * subclass must implement all three.
 */
package de.zalrono.authentication.jwt.api.store;

import de.zalrono.authentication.jwt.api.key.JWTKey;

public abstract class AbstractJWTKeyService implements IJWTKeyService {
    @Override
    public abstract JWTKey load(long keyId);

    @Override
    public abstract void save(JWTKey jwtKey, long id);

    @Override
    public abstract void delete(long id);

}
