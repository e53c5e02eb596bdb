package com.lanvadex.breeze.recordings;

import com.lanvadex.breeze.model.RecordingConversionJob;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The status transitions a recording conversion job may make.
 *
 * Job status: queued, then pending (handed to a recording service, encoder queued or working),
 * then downloading (encoder done, the MP4 is being fetched), then completed. A job that has not
 * ended may go to error; completed and error are final. Pending and downloading may be reported
 * again (progress); a pending job may complete when its downloading report was missed.
 *
 * Encoder service status: QUEUED, WORKING, COMPLETE, ERROR, in that order; a job without one yet
 * may take any. COMPLETE and ERROR are final (the caller keeps COMPLETE itself).
 */
public class RecordingJobValidationUtil
{
	private static final Map<String, List<String>> JOB_TRANSITIONS = new HashMap<String, List<String>>();
	private static final Map<String, List<String>> ENCODER_TRANSITIONS = new HashMap<String, List<String>>();

	/**
	 * Filled once while the class loads and never changed afterwards, so the plain HashMaps can be
	 * read from many threads.
	 */
	static
	{
		JOB_TRANSITIONS.put(RecordingConversionJob.STATUS_QUEUE, Arrays.asList(
				RecordingConversionJob.STATUS_PENDING, RecordingConversionJob.STATUS_ERROR));
		JOB_TRANSITIONS.put(RecordingConversionJob.STATUS_PENDING, Arrays.asList(
				RecordingConversionJob.STATUS_PENDING, RecordingConversionJob.STATUS_DOWNLOADING,
				RecordingConversionJob.STATUS_COMPLETED, RecordingConversionJob.STATUS_ERROR));
		JOB_TRANSITIONS.put(RecordingConversionJob.STATUS_DOWNLOADING, Arrays.asList(
				RecordingConversionJob.STATUS_DOWNLOADING, RecordingConversionJob.STATUS_COMPLETED,
				RecordingConversionJob.STATUS_ERROR));
		JOB_TRANSITIONS.put(RecordingConversionJob.STATUS_COMPLETED, Collections.<String>emptyList());
		JOB_TRANSITIONS.put(RecordingConversionJob.STATUS_ERROR, Collections.<String>emptyList());

		// HashMap allows a null key, so a job with no encoder status yet finds this entry.
		ENCODER_TRANSITIONS.put(null, Arrays.asList("QUEUED", "WORKING", "COMPLETE", "ERROR"));
		ENCODER_TRANSITIONS.put("QUEUED", Arrays.asList("QUEUED", "WORKING", "COMPLETE", "ERROR"));
		ENCODER_TRANSITIONS.put("WORKING", Arrays.asList("WORKING", "COMPLETE", "ERROR"));
		ENCODER_TRANSITIONS.put("COMPLETE", Collections.<String>emptyList());
		ENCODER_TRANSITIONS.put("ERROR", Collections.<String>emptyList());
	}

	public static boolean validateStatusTransition(String currentStatus, String newStatus)
	{
		List<String> allowed = JOB_TRANSITIONS.get(currentStatus);
		// An unknown or null current status allows nothing. Example: pending to queued is false,
		// and pending to pending is true.
		return allowed != null && allowed.contains(newStatus);
	}

	public static boolean validateEncoderServiceStatusTransition(String currentStatus, String newStatus)
	{
		List<String> allowed = ENCODER_TRANSITIONS.get(currentStatus);
		// An unknown current status allows nothing, and COMPLETE or ERROR allows nothing further.
		return allowed != null && allowed.contains(newStatus);
	}
}
