package com.adobe.connect.osgi.common;

/**
 * Abstract holder of shared keys and paths; it has no instances.
 */
public abstract class Constants {

	/**
	 * This class defines some global constants which will be used for storing and accessing data 
	 * from SlingHttpServletRequest and metadata map. It also defines some sugar that manages enum 
	 * to and from string conversion. This property can be accessible from HttpServletRequest and 
	 * metadata used by post processor. 
	 */
	// Constants
	public static final String CONNECT_SESSION_ID = "connect-session-id";
	public static final String CONNECT_SERVER_URL = "connect-server-url";
	public static final String ACCOUNT_ID = "account-id";
	public static final String FOLDER_ID = "folder-id";
	public static final String EDITABLE_BY_ME = "editable-by-me";
	public static final String EVENT_ID = "event-id";
	public static final String CQ_CONNECT_SESSION = "cqconnectsession";
	public static final String COOKIE_CONNECT_SESSION = "BREEZESESSION";
	public static final String COOKIE_CQ_CONNECT_SESSION = "CQBREEZESESSION";
	public static final String EVENT_SSO_COOKIE_NAME = "BREEZESSOEVENT";
	public static final String IDP_USER_PROFILE_QUERY_KEY = "idp-data";
	public static final String EVENT_ASSOCIATER_COMPONENT = "eventassociator";
	public static final String EVENT_ASSOCIATER_COMPONENT_PATH = "connect/components/eventassociator";
	public static final String CONNECT_SESSION_COOKIE_PARAMETER = "connect-session";
	public static final String CONNECT_CQ_SESSION_COOKIE_PARAMETER = "session-connect-cq";
	/**
	 * Absolute repository paths; the relative paths below are joined to a microsite root with "/".
	 */
	public static final String MICROSITES_ROOT = "/content/connect/c1";
	public static final String CONNECTINFO_NODE_PATH = "/content/connect/connectinfo";
	public static final String TARGET_JCR_VERSION = "1.0.0.1";
	public static final String CURTRENT_JCR_VERSION_PROPERTY_NAME = "currentJCRversion";
	public static final String UPGRADE_TEMP_NODE_PATH = "/tmp/upgradetempnode";
	public static final String LOGIN_PARAMETER = "login";
	public static final String PASSWORD_PARAMETER = "password";
	public static final String ADOBE_SUPPORT_LINK = "http://www.vendor.example/support";
	public static final String SHARED_TEMPLATES_PARENT_NODE_NAME = "shared";
	public static final String PRIVATE_TEMPLATES_PARENT_NODE_NAME = "private";
	/**
	 * Trailing "/" lets a folder name be appended directly: "en/events/event/" + "private" gives
	 * "en/events/event/private".
	 */
	public static final String MICROSITE_RELATIVE_EVENT_TEMPLATE_PATH = "en/events/event/";
	public static final String MICROSITE_RELATIVE_EMAIL_TEMPLATE_PATH = "en/events/email/";
	/**
	 * Ends with "/", so a node name such as "default_template" can be appended directly.
	 */
	public static final String SYSTEM_TEMPLATES_PATH = "/content/connect/system/templates/default/";
	public static final String DEFAULT_TEMPLATE_NODE_NAME = "default_template";
	public static final String DEFAULT_TEMPLATE_SIMPLE_NODE_NAME = "default_template_simple";
	
	/**
	 * Key groups for event lists, tag lists and event page names.
	 */
	public static class EventList{
		public static final String EVENT_LIST = "event-list";
		public static final String FILTERS = "filters";
		public static final String TAG_ID_LIST = "tag-id-list";
		public static final String INCLUDE_REMOTE_CQ_EVENTS = "include-remote-cq-events";
	}

	public static class TagList{
		public static final String TAG_LIST = "tag-list";
	}

	public static class EventPage{
		public static final String LANDING = "landing";
		public static final String REGISTRATION = "registration";
		public static final String LOGIN = "login";
		public static final String SPEAKER = "speaker";
	}

	/**
	 * Default registration questions, written in lower case with hyphens.
	 */
	public static enum DefRegQues
	{
		FIRST_NAME, LAST_NAME, SESSION, TRACKING_ID;

		/**
		 * This method overrides {@link java.lang.Enum#toString() Enum.toString()}
		 * method and converts '_' to '-' character.
		 * @return String lower-case name with '-' in place of '_'
		 * 
		 */
		@Override
		public String toString()
		{
			// For example TRACKING_ID becomes "tracking-id".
			return super.toString().toLowerCase()
					.replace('_', '-');
		}

		/**
		 * Counterpart of {@link java.lang.Enum#valueOf(Class, String)
		 * Enum.valueOf} that converts '-' to '_' character before
		 * returning enum value.
		 * @return DefRegQues
		 */
		public static DefRegQues valueOfCustom(String customName){
			// "first-name" or "FIRST-NAME" gives FIRST_NAME; an unknown name throws
			// IllegalArgumentException and null throws NullPointerException.
			return valueOf(customName.toUpperCase().replace('-', '_'));
		}
	}
}
