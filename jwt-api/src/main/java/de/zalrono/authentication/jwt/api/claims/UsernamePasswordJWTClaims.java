/*
 * Adds authorization data to the credential claims: a trustee user id, two lists of Long group ids
 * and a stay-logged-in flag, plus public string constants naming each claim. Its equals and
 * hashCode look only at these four added fields, so two objects with different usernames,
 * passwords, timeouts or user ids still count as equal. Constructors come in pairs with and
 * without a user id; the shorter ones leave the added fields at null and false.
 */
package de.zalrono.authentication.jwt.api.claims;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Container for the JWT data transfer object.
 */
public class UsernamePasswordJWTClaims extends CredentialsJWTClaims implements Serializable {

	/**
	 * String keys for each field; changing a value changes the name under which any code using
	 * these constants writes or reads that field.
	 */
	public static final String TRUSTEE_USER_ID = "trusteeUserId";
	public static final String AD_GROUPS_ID = "adGroupsId";
	public static final String GROUP_IDS = "groupIds";
	public static final String USERNAME_CLAIM = "username";
	public static final String PASSWORD_CLAIM = "password";
	public static final String AUTHENTICATION_TIMEOUT_CLAIM = "authenticationTimeout";
	public static final String STAY_LOGGED_IN_CLAIM = "stayLoggedIn";
	public static final String LOGIN_TIMEOUT_CLAIM = "loginTimeout";
	public static final String USER_ID_CLAIM = "userId";

	private Long trusteeUserId;
	private List<Long> adGroups;
	private List<Long> groups;
	private boolean stayLoggedIn;

	/**
	 * Full form; the lists are stored as given, so later changes to a passed list are seen through
	 * getAdGroups and getGroups and affect equals and hashCode.
	 */
	public UsernamePasswordJWTClaims(final Long trusteeUserId,
									 final List<Long> adGroups,
									 final List<Long> groups,
									 final String username,
									 final String password,
									 final LocalDateTime authenticationTimeout,
									 final LocalDateTime loginTimeout,
									 final boolean stayLoggedIn,
									 final String userId) {
		super(username, password, authenticationTimeout, loginTimeout, userId);
		this.trusteeUserId = trusteeUserId;
		this.adGroups = adGroups;
		this.groups = groups;
		this.stayLoggedIn = stayLoggedIn;
	}

	public UsernamePasswordJWTClaims(final Long trusteeUserId,
									 final List<Long> adGroups,
									 final List<Long> groups,
									 final String username,
									 final String password,
									 final LocalDateTime authenticationTimeout,
									 final LocalDateTime loginTimeout,
									 final boolean stayLoggedIn) {
		super(username, password, authenticationTimeout, loginTimeout);
		this.trusteeUserId = trusteeUserId;
		this.adGroups = adGroups;
		this.groups = groups;
		this.stayLoggedIn = stayLoggedIn;
	}

	public UsernamePasswordJWTClaims(final String username,
									 final String password,
									 final LocalDateTime authenticationTimeout,
									 final LocalDateTime loginTimeout) {
		// Passes a null userId explicitly; trustee id and both lists remain null and stayLoggedIn
		// false.
		super(username, password, authenticationTimeout, loginTimeout, null);
	}

	/**
	 * Creates claims without a password.
	 * @param username - the user name.
	 * @param authenticationTimeout - LocalDateTime as Timeout.
	 * @param loginTimeout - LocalDateTime as Timeout.
	 */
	public UsernamePasswordJWTClaims(final String username,
									 final LocalDateTime authenticationTimeout,
									 final LocalDateTime loginTimeout) {
		super(username, null, authenticationTimeout, loginTimeout, null);
	}

	/**
	 * Creates claims without a password.
	 * @param username - the user name.
	 * @param authenticationTimeout - LocalDateTime as Timeout.
	 * @param loginTimeout - LocalDateTime as Timeout.
	 * @param userId - the unique user id
	 */
	public UsernamePasswordJWTClaims(final String username,
									 final LocalDateTime authenticationTimeout,
									 final LocalDateTime loginTimeout,
									 final String userId) {
		super(username, null, authenticationTimeout, loginTimeout, userId);
	}

	public Long getTrusteeUserId() {
		return trusteeUserId;
	}

	public void setTrusteeUserId(Long trusteeUserId) {
		this.trusteeUserId = trusteeUserId;
	}

	public List<Long> getAdGroups() {
		return adGroups;
	}

	public List<Long> getGroups() {
		return groups;
	}

	public void setAdGroups(List<Long> adGroups) {
		this.adGroups = adGroups;
	}

	public boolean isStayLoggedIn() {
		return this.stayLoggedIn;
	}

	public void setStayLoggedIn(boolean stayLoggedIn) {
		this.stayLoggedIn = stayLoggedIn;
	}

	/**
	 * Null-tolerant equality: true for the same reference or both null, false when only one is
	 * null, otherwise delegates to equals; for the lists this means the same elements in the same
	 * order.
	 */
	private static boolean equalsBothNullIsOk(Object o1, Object o2) {
		if (o1 == o2) return true;
		if (o1 == null) return false;
		if (o2 == null) return false;
		return o1.equals(o2);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass rather than instanceof, so a ServiceJWTClaims is never equal to a plain
		// UsernamePasswordJWTClaims even with matching fields.
		if (o == null || getClass() != o.getClass()) return false;
		final UsernamePasswordJWTClaims other = (UsernamePasswordJWTClaims) o;

		if (this.isStayLoggedIn() != other.isStayLoggedIn()) return false;
		// Example: trustee ids 5 and 5 pass, 5 and null fail, null and null pass.
		if (this.getTrusteeUserId() != null ? !this.getTrusteeUserId().equals(other.getTrusteeUserId()) : other.getTrusteeUserId() != null)
			return false;
		if (!equalsBothNullIsOk(this.getAdGroups(), other.getAdGroups())) return false;
		if (!equalsBothNullIsOk(this.getGroups(), other.getGroups())) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields equals compares, so equal objects get equal hashes; mutating
		// them through the setters changes the hash of an object already held in a hash-based
		// collection.
		int result = this.getTrusteeUserId() != null ? this.getTrusteeUserId().hashCode() : 0;
		result = 31 * result + (this.getAdGroups() != null ? this.getAdGroups().hashCode() : 0);
		result = 31 * result + (this.getGroups() != null ? this.getGroups().hashCode() : 0);
		result = 31 * result + (this.isStayLoggedIn() ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		// Prints only the four added fields; username, password, timeouts and user id do not
		// appear.
		return "JWTClaims{" +
				"trusteeUserId=" + this.trusteeUserId +
				", adGroups=" + this.adGroups +
				", groups=" + this.groups +
				", stayLoggedIn=" + this.stayLoggedIn +
				'}';
	}
}
