package de.zalrono.authentication.jwt.api.store;

import de.zalrono.authentication.jwt.api.key.JWTKey;

/**
 * Keys are addressed by a long id, passed separately from the JWTKey on save.
 */
public interface IJWTKeyService {
    /**
     * loads the Key from the store by the id
     *
     * @param id id of the key
     */
    JWTKey load(long id);

    /**
     * saves the Key in the store by the id
     *
     * @param key Key to save
     * @param id  id of the key
     */
    void save(JWTKey key, long id);

    /**
     * deletes the Key from the store by the id
     *
     * @param id id of the key
     */
    void delete(long id);
}
