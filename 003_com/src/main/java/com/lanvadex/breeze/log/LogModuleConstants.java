/*
 * Defines string constants that identify the modules of the log subsystem, grouped in a nested
 * holder class with no behavior. The constants are compared as plain strings, so only the values
 * matter. For example, the "HELP" value is the same string the help action handlers return as
 * their module id.
 */
package com.lanvadex.breeze.log;

public class LogModuleConstants {

	/**
	 * Most field names are upper case and equal their values. Tag, Dorrivan and Campaign have
	 * mixed-case names but upper-case values, so the field name cannot be used to predict the
	 * string.
	 */
	public static class Module {
		public static final String ACCESS_KEY = "ACCESS_KEY";
		public static final String ACCOUNT = "ACCOUNT";
		public static final String AICC = "AICC";
		public static final String ACL = "ACL"; // Access control list.
		public static final String BUILDER = "BUILDER";
		public static final String CONSOLE = "CONSOLE";
		public static final String CLUSTER = "CLUSTER";
		public static final String DB = "DB";
		public static final String EVENT = "EVENT";
		public static final String HOSTED_MANAGER = "HOSTED_MANAGER";
		public static final String HOSTED_PRINCIPAL_MANAGER = "HOSTED_PRINCIPAL_MANAGER";
		public static final String MEETING = "MEETING";
		public static final String NOTIFICATION = "NOTIFICATION";
		public static final String OPN = "OPN";
		public static final String CHAT = "CHAT";
		public static final String PERMISSION = "PERMISSION";
		public static final String PLATFORM_FRAMEWORK = "PLATFORM_FRAMEWORK";
		public static final String PRINCIPAL = "PRINCIPAL";
		public static final String FMG = "FMG";
		public static final String REPORT = "REPORT";
		public static final String REPORTMANAGER = "REPORTMANAGER";
		public static final String SCO = "SCO";
		public static final String SEARCH = "SEARCH";
		public static final String START_UP = "START_UP";
		public static final String TELEPHONY = "TELEPHONY";
		public static final String TRACKING = "TRACKING";
		public static final String TRAINING = "TRAINING";
		public static final String QUOTA = "QUOTA";
		public static final String DNS = "DNS";
		public static final String Tag = "TAG";
		public static final String Dorrivan = "DORRIVAN";
		public static final String Campaign = "CAMPAIGN";
		public static final String REPORTEXPORTTEMPLATEMANAGER = "REPORTEXPORTTEMPLATEMANAGER";
		/**
		 * Recording and Backup keep mixed-case values, unlike the rest. Any exact string match
		 * against them must use that case, for example "Recording" and not "RECORDING".
		 */
		public static final String Recording = "Recording";
		public static final String HELP = "HELP";
		public static final String Backup = "Backup";

	}

}
