/*
 * Extends Event with registration, speaker, banner and status data for one event, all set through
 * a single constructor that passes the shared fields to Event's full constructor. That constructor
 * nulls the login URLs, so this class stores its own and overrides both getters. The enums convert
 * between constant names and lowercase hyphenated strings. isEnded parses the end date through
 * ConnectUtil and compares it with the current time. eventStatus is the only field that can change
 * after construction.
 */
package com.adobe.connect.osgi.info;

import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventInfo extends Event {
	private final String eventBannerSmall;
	private final String eventBannerSmallAltText;

	/**
	 * These shadow Event's login URL fields, which the full Event constructor sets to null; the
	 * overriding getters below return these values instead.
	 */
	private final String loginURL;
	private final String regLoginURL;

	private final String speakerImage;
	private final String speakerImageAltText;
	private final String speakerName;
	private final String speakerBriefOverview;
	private final String speakerDetailedOverview;

	private final boolean isPasswordBypass;
	private final boolean isSocialEnabled;

	/**
	 * Kept boxed, unlike the other flags; isApprovalRequired unboxes it, so passing null to the
	 * constructor makes that call throw NullPointerException.
	 */
	private final Boolean requireApproval;
	private final RegistrationType registrationType;

	/**
	 * The only mutable field, changed through setEventStatus.
	 */
	private String eventStatus;
	private final EventType eventType;
	
	private final boolean loginIsEmail;

	private final boolean isRegistrationLimitEnabled;
	private final int registrationLimit;
	private final int numberRegisteredUsers;

	private final String scTrackingScoNameSignature;
	private final String eventGuestPolicy;

	/**
	 * For example, ADVANCE_AND_INTIME converts to "advance-and-intime", and valueOfCustom maps
	 * that back. An unknown name makes valueOf throw IllegalArgumentException.
	 */
	public static enum RegistrationType {
		ADVANCE_AND_INTIME, ADVANCE, INTIME;

		@Override
		public String toString() {
			return super.toString().toLowerCase().replace('_', '-');
		}

		public static RegistrationType valueOfCustom(String customName) {
			return valueOf(customName.toUpperCase().replace('-', '_'));
		}
	}

	/**
	 * Converts the same way, e.g. EXTERNAL_EVENT to "external-event" and back again through
	 * valueOfCustom.
	 */
	public static enum EventType {
		TREE, FOLDER, CONTENT, MEETING, CURRICULUM, LINK, EVENT, EXTERNAL_EVENT, SHORTCUT;

		@Override
		public String toString() {
			return super.toString().toLowerCase().replace('_', '-');
		}

		public static EventType valueOfCustom(String customName) {
			return valueOf(customName.toUpperCase().replace('-', '_'));
		}
	}

	/**
	 * The group id is accepted but not stored; the event template path is left null.
	 */
	public EventInfo(String scoId, String name, String description,
			String urlPath, String beginDate, String endDate,
			String dateModified, String duration, String eventLogo,
			String eventLogoAltText, String briefInfo, String lang,
			String timeZone, String domainName, String accountId,
			String eventBannerLarge, String eventBannerLargeAltText,
			String eventBannerSmall, String eventBannerSmallAltText,
			String groupId, String loginURL, String regLoginURL,
			String speakerImage, String speakerImageAltText,
			String speakerName, String speakerBriefOverview,
			String speakerDetailedOverview, Event.EventCategory eventCategory,
			Boolean requireApproval,
			RegistrationType registrationType, Boolean isPasswordBypass, Boolean isSocialEnabled,
			Boolean isRegistrationLimitEnabled, int registrationLimit,
			int numberRegisteredUsers, String eventStatus,
			EventType eventType, boolean loginIsEmail, String scTrackingScoNameSignature, String eventGuestPolicy) {
		// Passes null for the event template path and a new empty tag list, so for every EventInfo
		// getEventTemplatePath returns null and getTagList returns an empty list.
		super(scoId, name, description, urlPath, beginDate, endDate, dateModified, duration, eventCategory,
				eventLogo, eventLogoAltText, eventBannerLarge,
				eventBannerLargeAltText, null, briefInfo, lang, timeZone,
				domainName, accountId, new ArrayList<Tag>());

		this.eventBannerSmall = eventBannerSmall;
		this.eventBannerSmallAltText = eventBannerSmallAltText;

		this.loginURL = loginURL;
		this.regLoginURL = regLoginURL;

		this.speakerImage = speakerImage;
		this.speakerImageAltText = speakerImageAltText;
		this.speakerName = speakerName;
		this.speakerBriefOverview = speakerBriefOverview;
		this.speakerDetailedOverview = speakerDetailedOverview;

		// These Boolean arguments are unboxed into primitive fields, so passing null for
		// isPasswordBypass, isSocialEnabled or isRegistrationLimitEnabled throws
		// NullPointerException during construction.
		this.isPasswordBypass = isPasswordBypass;
		this.isSocialEnabled = isSocialEnabled;

		this.requireApproval = requireApproval;
		this.registrationType = registrationType;

		this.isRegistrationLimitEnabled = isRegistrationLimitEnabled;
		this.registrationLimit = registrationLimit;
		this.numberRegisteredUsers = numberRegisteredUsers;

		this.eventStatus = eventStatus;
		this.eventType = eventType;

		this.loginIsEmail = loginIsEmail;
		this.scTrackingScoNameSignature = scTrackingScoNameSignature;
		this.eventGuestPolicy = eventGuestPolicy;
	}

	public String getEventBannerSmall() {
		return eventBannerSmall;
	}

	public String getEventBannerSmallAltText() {
		return eventBannerSmallAltText;
	}

	public String getSpeakerImage() {
		return speakerImage;
	}

	public String getSpeakerImageAltText() {
		return speakerImageAltText;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public String getSpeakerBriefOverview() {
		return speakerBriefOverview;
	}

	public String getSpeakerDetailedOverview() {
		return speakerDetailedOverview;
	}

	@Override
	public String getLoginURL() {
		return loginURL;
	}

	@Override
	public String getRegLoginURL() {
		return regLoginURL;
	}

	public boolean isApprovalRequired() {
		return requireApproval;
	}

	public RegistrationType getRegistrationType() {
		return registrationType;
	}

	public boolean isPasswordBypass() {
		return isPasswordBypass;
	}

	public boolean isSocialEnabled() {
		return isSocialEnabled;
	}

	/**
	 * Returns true if the event has an end date that lies in the past.
	 */
	public boolean isEnded() {
		// A null end date counts as not ended. Otherwise the comparison is strict: the event
		// counts as ended only once the current time is after the parsed end instant, so at
		// exactly that instant it is not yet ended.
		if (this.getEndDate() != null) {
			Calendar endDateCal = ConnectUtil.parseDate(this.getEndDate());
			Date endDate = endDateCal.getTime();
			Date currentDate = new Date();
			if (currentDate.after(endDate)) {
				return true;
			}
		}
		return false;
	}

	public boolean isRegistrationLimitEnabled() {
		return isRegistrationLimitEnabled;
	}

	/**
	 * registrationLimit and numberRegisteredUsers are stored as given; nothing in this class
	 * compares them or checks the enabled flag.
	 */
	public int getRegistrationLimit() {
		return registrationLimit;
	}

	public int getNumberRegisteredUsers() {
		return numberRegisteredUsers;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String status) {
		this.eventStatus = status;
	}

	public EventType getEventType() {
		return eventType;
	}

	public boolean getLoginIsEmail() {
		return loginIsEmail;
	}

	public String getSCTrackingScoNameSignature() {
		return scTrackingScoNameSignature;
	}

	public String getEventGuestPolicy() {
		return eventGuestPolicy;
	}

}
