/*
 * Holds the string identifiers of three training plans and three webinar plans, each at standard,
 * premium or enterprise level, as shared constants.
 */
package com.lanvadex.breeze.model;

public class LicenseModelConstants {
	public static final String STANDARD_TRAINING_PLAN = "standard-training-plan";
	public static final String PREMIUM_TRAINING_PLAN = "premium-training-plan";
	public static final String ENTERPRISE_TRAINING_PLAN = "enterprise-training-plan";
	public static final String STANDARD_WEBINAR_PLAN = "standard-webinar-plan";
	public static final String PREMIUM_WEBINAR_PLAN= "premium-webinar-plan";
	public static final String ENTERPRISE_WEBINAR_PLAN = "enterprise-webinar-plan";
}
