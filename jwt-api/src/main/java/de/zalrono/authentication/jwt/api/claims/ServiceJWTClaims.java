/*
 * Extends the username/password claims with a service id, keeping the parent's four constructor
 * shapes and adding serviceId as the first argument to each. Equality and hashing reuse the
 * parent's, which looks only at trustee user id, the two group lists and stay-logged-in, and add
 * serviceId on top.
 */
package de.zalrono.authentication.jwt.api.claims;

import java.time.LocalDateTime;
import java.util.List;

public final class ServiceJWTClaims extends UsernamePasswordJWTClaims implements IJWTClaims {

	/**
	 * May be null; equals and hashCode both handle the null case.
	 */
	private final String serviceId;

	public ServiceJWTClaims(final String serviceId,
							final Long trusteeUserId,
							final List<Long> adGroups,
							final List<Long> groups,
							final String username,
							final String password,
							final LocalDateTime authenticationTimeout,
							final LocalDateTime loginTimeout,
							final boolean stayLoggedIn) {
		super(trusteeUserId, adGroups, groups, username, password, authenticationTimeout, loginTimeout, stayLoggedIn);
		this.serviceId = serviceId;
	}

	public ServiceJWTClaims(final String serviceId,
							final Long trusteeUserId,
							final List<Long> adGroups,
							final List<Long> groups,
							final String username,
							final String password,
							final LocalDateTime authenticationTimeout,
							final LocalDateTime loginTimeout,
							final boolean stayLoggedIn,
							final String userId) {
		super(trusteeUserId, adGroups, groups, username, password, authenticationTimeout, loginTimeout, stayLoggedIn, userId);
		this.serviceId = serviceId;
	}

	/**
	 * Username-only form: password, user id and trustee user id stay null, both group lists null
	 * and stayLoggedIn false, so two such objects with the same serviceId are equal whatever their
	 * usernames.
	 */
	public ServiceJWTClaims(final String serviceId,
							final String username,
							final LocalDateTime authenticationTimeout,
							final LocalDateTime loginTimeout) {
		super(username, authenticationTimeout, loginTimeout);
		this.serviceId = serviceId;
	}

	public ServiceJWTClaims(final String serviceId,
							final String username,
							final LocalDateTime authenticationTimeout,
							final LocalDateTime loginTimeout,
							final String userId) {
		super(username, authenticationTimeout, loginTimeout, userId);
		this.serviceId = serviceId;
	}
	public String getServiceId() {
		return serviceId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The class is final, so instanceof admits only ServiceJWTClaims here; a plain
		// UsernamePasswordJWTClaims is never equal to one.
		if (!(o instanceof ServiceJWTClaims)) return false;
		// super.equals checks the class, then compares only trusteeUserId, adGroups, groups and stayLoggedIn. Username,
		// password, timeouts and userId never decide equality; only serviceId is added here.
		if (!super.equals(o)) return false;

		ServiceJWTClaims that = (ServiceJWTClaims) o;

		return getServiceId() != null ? getServiceId().equals(that.getServiceId()) : that.getServiceId() == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Same 31-multiplier scheme as the parent over the fields equals compares, so equal
		// objects get equal hashes; a null serviceId adds 0.
		result = 31 * result + (getServiceId() != null ? getServiceId().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "UsernamePasswordServiceJWTClaims{" +
				"serviceId='" + this.serviceId + '\'' +
				'}';
	}
}
