package com.adobe.connect.osgi.info;

import java.util.List;

/**
 * Social login settings for one account and event pair, with both enable flags kept apart so
 * callers can check each level.
 */
public class EventSocialInfo {

	private final boolean isEventSocialEnabled;
	private final boolean isAccountSocialEnabled;
	private final long eventId;
	private final long accountId;
	/**
	 * The provider list is stored and returned by reference, without a copy.
	 */
	private final List<IDPSocialProvider> socialProviders;

	/**
	 * Constructor (everything final, so all values are set in the constructor).
	 * 
	 * @param accountId
	 *            id of the account
	 * @param isAccountSocialEnabled
	 *            whether the account is social enabled
	 * @param eventId
	 *            id of the event
	 * @param isEventSocialEnabled
	 *            whether the event is social enabled
	 * @param socialProviders
	 *            the social providers
	 */
	public EventSocialInfo(long accountId, boolean isAccountSocialEnabled,
			long eventId, boolean isEventSocialEnabled,
			List<IDPSocialProvider> socialProviders) {
		this.isEventSocialEnabled = isEventSocialEnabled;
		this.isAccountSocialEnabled = isAccountSocialEnabled;
		this.accountId = accountId;
		this.eventId = eventId;
		this.socialProviders = socialProviders;
	}

	/**
	 * Returns the List of social providers for this event and account
	 * 
	 * @return a list of social providers
	 */
	public List<IDPSocialProvider> getSocialProviders() {
		return socialProviders;
	}

	/**
	 * Returns the flag indicating if Event is Social Enabled or not
	 * 
	 * @return is event social enabled flag
	 */
	public boolean isEventSocialEnabled() {
		return isEventSocialEnabled;
	}

	/**
	 * Returns the flag indicating if Account is Social Enabled or not
	 * 
	 * @return is account social enabled flag
	 */
	public boolean isAccountSocialEnabled() {
		return isAccountSocialEnabled;
	}

	/**
	 * Returns the ID of the Account for which the social information is pulled.
	 * 
	 * @return accountId
	 */
	public long getAccountId() {
		return accountId;
	}

	/**
	 * Returns the ID of the Event for which the social information is pulled.
	 * 
	 * @return eventId
	 */
	public long getEventId() {
		return eventId;
	}

}
