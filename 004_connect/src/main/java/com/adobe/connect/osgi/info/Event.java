/*
 * Describes one event as read-only data: schedule strings, name, URL path, language, time zone,
 * domain and account, plus optional descriptive and media fields. The two constructors fill
 * overlapping sets of fields and null out the rest, so which getters return values depends on the
 * constructor used. The nested enums map constant names to lowercase hyphenated strings, and
 * EventCategory can also map them back.
 */
package com.adobe.connect.osgi.info;

import java.util.List;

public class Event {
	private final String DATE_BEGIN;
	private final String DATE_END;
	private final String dateModified;
	private final String LOGIN_URL;
	private final String NAME;
	private final String REGISTRATION_LOGIN_URL;
	private final String URL_PATH;
	private final String LANG;
	private final String TIME_ZONE_ID;

	private final EventCategory eventCategory;
	private final String briefInfo;
	private final String description;
	private final String duration;
	private final String eventLogo;
	private final String eventLogoAltText;
	private final String eventBannerLarge;
	private final String eventBannerLargeAltText;
	private final String eventTemplatePath;

	private final String scoId;

	/**
	 * Stored as the caller's list reference, not a copy, so later changes to that list show
	 * through getTagList.
	 */
	private final List<Tag> tagList;

	private final String domainName;
	private final String accountId;

	/**
	 * Constructor that only requires a subset of the parameters; the remaining fields stay null.
	 */
	public Event(String beginDate, String endDate, String dateModified,
			String loginURL, String name, String regLoginURL, String urlPath,
			String lang, String timeZone, String domainName, String accountId,
			List<Tag> tagList) {
		this.DATE_BEGIN = beginDate;
		this.DATE_END = endDate;
		this.dateModified = dateModified;
		this.LOGIN_URL = loginURL;
		this.NAME = name;
		this.REGISTRATION_LOGIN_URL = regLoginURL;
		this.URL_PATH = urlPath;
		this.LANG = lang;
		this.TIME_ZONE_ID = timeZone;

		// This constructor does not accept descriptive, media, sco id or category values, so it
		// sets those fields to null explicitly; every final field must be assigned in each
		// constructor.
		this.briefInfo = null;
		this.description = null;
		this.duration = null;
		this.eventLogo = null;

		this.eventLogoAltText = null;
		this.eventBannerLarge = null;
		this.eventBannerLargeAltText = null;
		this.eventTemplatePath = null;

		this.scoId = null;
		this.domainName = domainName;
		this.accountId = accountId;
		this.tagList = tagList;
		this.eventCategory = null;
	}

	/**
	 * Full constructor; the login and registration login URLs stay null.
	 */
	public Event(String scoId, String name, String description,
			String urlPath, String beginDate, String endDate,
			String dateModified, String duration, EventCategory eventCategory,
			String eventLogo, String eventLogoAltText, String eventBannerLarge,
			String eventBannerLargeAltText, String eventTemplatePath,
			String briefInfo, String lang, String timeZone, String domainName,
			String accountId, List<Tag> tagList) {
		this.scoId = scoId;
		this.NAME = name;
		this.description = description;
		this.URL_PATH = urlPath;
		this.DATE_BEGIN = beginDate;
		this.DATE_END = endDate;
		this.dateModified = dateModified;
		this.duration = duration;
		this.eventLogo = eventLogo;

		this.eventLogoAltText = eventLogoAltText;
		this.eventBannerLarge = eventBannerLarge;
		this.eventBannerLargeAltText = eventBannerLargeAltText;
		this.eventTemplatePath = eventTemplatePath;

		this.briefInfo = briefInfo;
		this.LANG = lang;
		this.TIME_ZONE_ID = timeZone;

		// This constructor takes no login URLs, so both getters return null for objects built
		// here; EventInfo keeps its own copies and overrides those getters.
		this.LOGIN_URL = null;
		this.REGISTRATION_LOGIN_URL = null;

		this.domainName = domainName;
		this.accountId = accountId;
		this.tagList = tagList;
		this.eventCategory = eventCategory;
	}

	public String getBeginDate() {
		return DATE_BEGIN;
	}

	public String getEndDate() {
		return DATE_END;
	}

	public String getDateModified() {
		return dateModified;
	}

	public String getLoginURL() {
		return LOGIN_URL;
	}

	public String getName() {
		return NAME;
	}

	public String getRegLoginURL() {
		return REGISTRATION_LOGIN_URL;
	}

	public String getUrlPath() {
		return URL_PATH;
	}

	public String getLang() {
		return LANG;
	}

	public String getTimeZone() {
		return TIME_ZONE_ID;
	}

	public String getBriefInfo() {
		return briefInfo;
	}

	public String getDescription() {
		return description;
	}

	public String getDuration() {
		return duration;
	}

	public EventCategory getEventCategory() {
		return eventCategory;
	}

	public String getEventLogo() {
		return eventLogo;
	}

	public String getEventLogoAltText() {
		return eventLogoAltText;
	}

	public String getScoId() {
		return scoId;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getAccountId() {
		return accountId;
	}

	public List<Tag> getTagList() {
		return tagList;
	}

	public String getEventTemplatePath() {
		return eventTemplatePath;
	}

	public String getEventBannerLarge() {
		return eventBannerLarge;
	}

	public String getEventBannerLargeAltText() {
		return eventBannerLargeAltText;
	}

	/**
	 * Categories as exchanged as strings: toString lowercases the name and turns underscores into
	 * hyphens, and valueOfCustom reverses that, e.g. "live" gives LIVE.
	 */
	public enum EventCategory {
		ONDEMAND, LIVE;

		@Override
		public String toString() {
			return super.toString().toLowerCase().replace('_', '-');
		}

		public static EventCategory valueOfCustom(String customName) {
			// Uppercases and maps hyphens back to underscores before valueOf, so "ondemand" yields
			// ONDEMAND. An unknown name makes valueOf throw IllegalArgumentException, and a null
			// name throws NullPointerException.
			return valueOf(customName.toUpperCase().replace('-', '_'));
		}
	}

	/**
	 * Field keys for filtering events, rendered in hyphenated lowercase, e.g. TAG_REQUIREMENT
	 * becomes "tag-requirement" and SHOW_PRIVATE becomes "show-private". Unlike EventCategory, it
	 * has no reverse lookup.
	 */
	public enum FilterFields {
		DATE_BEGIN, DATE_END, LOGIN_URL, NAME, REGISTRATION_LOGIN_URL, URL_PATH, 
		LANG, TIME_ZONE_ID, TAG_REQUIREMENT, TAG_ID, SUB_FILTER_TAG_ID, SHOW_PRIVATE, GET_UNPUBLISHED;

		@Override
		public String toString() {
			return super.toString().toLowerCase().replace('_', '-');
		}
	}

}
