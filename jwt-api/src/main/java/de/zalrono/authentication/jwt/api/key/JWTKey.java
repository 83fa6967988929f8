/*
 * Wraps one JOSE key, either a symmetric OctetSequenceKey or an RSAKey, with an optional
 * expiration date. The constructor chosen fixes isSymmetric and fills one key field, leaving the
 * other null; only the RSA forms can take an expiration date at construction, though
 * setExpirationDate works on either.
 */
package de.zalrono.authentication.jwt.api.key;

import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

import java.time.LocalDateTime;

public class JWTKey {

	private OctetSequenceKey symmetricKey;
	private RSAKey asymmetricKey;
	private LocalDateTime expirationDate;
	/**
	 * Final and set by each constructor to match the key field it fills, so it tells which of the
	 * two getters returns the key.
	 */
	private final boolean isSymmetric;

	public JWTKey(final OctetSequenceKey symmetricKey) {
		this.symmetricKey = symmetricKey;
		this.isSymmetric = true;
	}

	public JWTKey(final RSAKey asymmetricKey) {
		this.asymmetricKey = asymmetricKey;
		this.isSymmetric = false;
	}

	public JWTKey(final RSAKey asymmetricKey, final LocalDateTime expirationDate) {
		this.asymmetricKey = asymmetricKey;
		this.isSymmetric = false;
		this.expirationDate = expirationDate;
	}

	public OctetSequenceKey getSymmetricKey() {
		return this.symmetricKey;
	}

	public RSAKey getAsymmetricKey() {
		return this.asymmetricKey;
	}

	public boolean isSymmetric() {
		return this.isSymmetric;
	}

	public LocalDateTime getExpirationDate() {
		return this.expirationDate;
	}

	public void setExpirationDate(LocalDateTime expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Compares all four fields, expiration included, so the same key with two different expiration
	 * dates is not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof JWTKey)) return false;

		JWTKey jwtKey = (JWTKey) o;

		if (this.isSymmetric() != jwtKey.isSymmetric()) return false;
		if (this.getSymmetricKey() != null ? !this.getSymmetricKey().equals(jwtKey.getSymmetricKey()) : jwtKey.getSymmetricKey() != null)
			return false;
		if (this.getAsymmetricKey() != null ? !this.getAsymmetricKey().equals(jwtKey.getAsymmetricKey()) : jwtKey.getAsymmetricKey() != null)
			return false;
		return this.getExpirationDate() != null ? this.getExpirationDate().equals(jwtKey.getExpirationDate()) : jwtKey.getExpirationDate() == null;

	}

	@Override
	public int hashCode() {
		// Mixes the same fields as equals; since setExpirationDate changes the hash, the date must
		// not change while the key sits in a HashSet or serves as a HashMap key.
		int result = this.getSymmetricKey() != null ? this.getSymmetricKey().hashCode() : 0;
		result = 31 * result + (this.getAsymmetricKey() != null ? this.getAsymmetricKey().hashCode() : 0);
		result = 31 * result + (this.getExpirationDate() != null ? this.getExpirationDate().hashCode() : 0);
		result = 31 * result + (this.isSymmetric() ? 1 : 0);
		return result;
	}


}
