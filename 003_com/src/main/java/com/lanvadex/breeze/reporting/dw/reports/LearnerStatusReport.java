package com.lanvadex.breeze.reporting.dw.reports;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The training status columns read from the learner status view, which works without the
 * materialized reporting tables. A training-status-report query of one of the REPORT_MANAGERS is
 * served by this report when those tables are off.
 */
public class LearnerStatusReport extends TrainingStatusReport {

	/**
	 * The report-manager values of xml-queries whose training status requests this report serves.
	 */
	public static final Set<String> REPORT_MANAGERS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("html")));

	/**
	 * Same columns and joins as the training status report; only the fact view differs. Its alias
	 * stays training_status, so column expressions match.
	 */
	public LearnerStatusReport() {
		super("reporting_view_learner_status");
	}
}
