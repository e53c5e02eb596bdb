package com.lanvadex.breeze.monitoring;

import com.adobe.connect.dal.RecordingJobDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.breeze.model.EncoderError;
import com.lanvadex.breeze.model.EncoderJobErrorRecord;
import com.lanvadex.breeze.model.RecordingConversionJob;
import com.lanvadex.breeze.monitoring.mbean.RecordingJobMonitorMBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.StandardMBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Management bean that exposes recording conversion jobs and retry rules as XML strings; every
 * operation opens its own Context and closes it in finally.
 */
public class RecordingJobMonitor extends StandardMBean implements RecordingJobMonitorMBean, ConnectMonitor
	{

	private static final long serialVersionUID = 8026581649413563491L;

	//The static variable used for logging
	private static final Logger logger = LogManager.getLogger( RecordingJobMonitor.class );

	public RecordingJobMonitor()
	{
	      // False marks this as a standard MBean rather than an MXBean.
	      super( RecordingJobMonitorMBean.class, false );
	}
	    
	/**
	 * This monitor exposes no map data; both map getters return null.
	 */
	public List<Map<String, String >> getMap() { return null; }
	    
	public Map< String, String > getAggregateMap() { return null; }
	
	/***
	 * getAllRecordingJobs
	 * Method that retrives a paginated list of XML encoded recording jobs
	 */
	public String getAllRecordingJobs( String pageSize, String pageNumber, String accountId, String status, String start, String end ) throws Exception
		{
		
		Context ctx = new Context( "RC-getAllRecordingJobsForAccount" );
		
		String result = null;
		
		try
			{
			
			// Page size and number must be decimal integers; a bad value throws
			// NumberFormatException, which is logged and rethrown.
			Integer pageSizeInt = Integer.valueOf( pageSize );
			Integer pageNumberInt = Integer.valueOf( pageNumber );
			Long accountIdLong = null;
			// The literal "all" means no account filter; any other value must parse as a long. A
			// null accountId throws NullPointerException here.
			if( ! accountId.equals( "all" ) )
				accountIdLong = Long.valueOf( accountId );
			
			String jobStatus = null;
			// A null status or "all" both mean no status filter.
			if( status != null && ! status.equals( "all" )  )
				jobStatus = status;
			
			// Start and end must match this pattern exactly, such as "2020-01-31 13:05:00"; a
			// mismatch throws ParseException, which goes to the generic handler.
			SimpleDateFormat dateFormater = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			
			Date startDate = dateFormater.parse( start );
			Date endDate = dateFormater.parse( end );

			//Get list of jobs;
			Rows rows = RecordingJobDAL.getAllRecordingJobsPage( ctx, pageSizeInt, pageNumberInt, accountIdLong, jobStatus, startDate, endDate );
			//get total number of jobs as per criteria
			Long totalJobs = RecordingJobDAL.getTotalNumberOfJobs( ctx, accountIdLong, jobStatus, startDate, endDate );
			
			//Form xml string
			result = formJobsXML( rows, totalJobs );

			}
		catch( NumberFormatException e )
			{
			logger.error( "Arguments provided are not numbers, which is expected. Excepton thrown: " + e.getMessage() );
			if( logger.isDebugEnabled() )
				logger.debug(e);
			// Rethrown unchanged so the caller sees the parse error, not a wrapped one.
			throw e;			
			}
		catch( Exception e )
			{
			logger.error( "Failed to retrieve RecordingJobMonitor::getAllRecordingJobs. Reason = " + e.getMessage() );
			//Log the stack trace to debug log
			if( logger.isDebugEnabled() )
				logger.debug(e);
			// Rethrow the exception so it can be dealt with higher up the stack
			throw e;			
			}
		finally
			{
	    	// Runs on success and failure alike so the Context is never left open.
	    	closeContext( ctx );
			}
		
		return result;
		}	
	
	/***
	 * getConversionHistory
	 * Method thats retrieves list of error jobs for a single rec job in XML format
	 */
	public String getConversionHistory( String jobId  ) throws Exception
		{
		Context ctx = new Context( "RC-getConversionHistory" );
		
		String result = null;
		
		try
			{
			
			// Job id must parse as a long; otherwise NumberFormatException is logged and rethrown.
			Long jobIdLong = Long.valueOf( jobId );
			Rows rows = RecordingJobDAL.getConversionHistory( ctx, jobIdLong );

			Element rootElement = new Element("errors");
			Document document = new Document(rootElement);
				
			for( Iterator<Row> iter = rows.iterator(); iter.hasNext(); ){
				Row row = iter.next();
				
				Element error = new Element( "error" );
				error.setAttribute( "errorid", row.getString( EncoderJobErrorRecord.ERROR_ID ) );
				// Error id and creation date are always written; the encoder job id only when
				// present.
				error.setAttribute( "datecreated", row.getString( EncoderJobErrorRecord.DATE_CREATED ) );
				// Only add non-null fields
				if( row.getString( EncoderJobErrorRecord.ENCODER_SERVICE_JOB_ID ) != null )
					error.setAttribute( "encoderservicejobid", row.getString( EncoderJobErrorRecord.ENCODER_SERVICE_JOB_ID ) );
				//Add to parent
				rootElement.addContent( error );
				}
			
			XMLOutputter xmlOutputter = new XMLOutputter();
			// Only the root element is serialized, so no XML declaration precedes the output.
			result = xmlOutputter.outputString(document.getRootElement());
			}
		catch( NumberFormatException e )
			{
			logger.error( "Arguments provided are not numbers, which is expected. Excepton thrown: " + e.getMessage() );
			if( logger.isDebugEnabled() )
				logger.debug(e);
			throw e;			
			}
		catch( Exception e )
			{
			logger.error( "Failed to retrieve RecordingJobMonitor::getConversionHistory. Reason = " + e.getMessage() );
			//Log the stack trace to debug log
			if( logger.isDebugEnabled() )
				logger.debug(e);
			// Rethrow the exception so it can be dealt with higher up the stack
			throw e;			
			}
		finally
			{
	    	closeContext( ctx );
			}
		
		return result;
		}	
	
	/***
	 * getRetryRules
	 * Method for retrieving a list of XML encoded retry rules
	 */
	public String getRetryRules() throws Exception
		{
		Context ctx = new Context( "RC-getRetryRules" );
		
		String result = null;
		
		try
			{
			
			// Each rule returns its error id, name, retry count and wait in minutes.
			Rows rows = RecordingJobDAL.getRetryRules( ctx );

			Element rootElement = new Element("rules");
			Document document = new Document( rootElement );
				
			for( Iterator<Row> iter = rows.iterator(); iter.hasNext(); )
				{
				Row row = iter.next();
				
				Element rule = new Element( "rule" );
				rule.setAttribute( "errorid", row.getString( EncoderError.ERROR_ID ) );
				rule.setAttribute( "errorname", row.getString( EncoderError.ERROR_NAME ) );
				rule.setAttribute( "retrynumber", row.getString( EncoderError.RETRY_NUMBER ) );
				rule.setAttribute( "retrywaitminutes", row.getString( EncoderError.RETRY_WAIT_MINUTES ) );

				//Add to parent
				rootElement.addContent( rule );
				}
			
			XMLOutputter xmlOutputter = new XMLOutputter();
			result = xmlOutputter.outputString(document.getRootElement());
			}
		catch( Exception e )
			{
			logger.error( "Failed to retrieve RecordingJobMonitor::getConversionHistory. Reason = " + e.getMessage() );
			//Log the stack trace to debug log
			if( logger.isDebugEnabled() )
				logger.debug(e);
			// Rethrow the exception so it can be dealt with higher up the stack
			throw e;			
			}
		finally
			{
	    	closeContext( ctx );
			}
		
		return result;
		}	
	
	/***
	 * editRetryRules
	 * Method for editing the retry number and wait time of a retry rule
	 */
	public String editRetryRules( String errorId, String retryNumber, String waitTime  ) throws Exception
		{
		// All three arguments are parsed before any database access, so bad input changes nothing.
		Context ctx = new Context( "RC-getAllAccounts" );
		
		String result = null;
		
		try
			{
			
			Long errorIdLong = Long.valueOf( errorId );
			Long retryNumberLong = Long.valueOf( retryNumber );
			Long waitTimeLong = Long.valueOf( waitTime );
			
			//Update the values
			Row errorRow = ctx.fetch( EncoderError.class, errorIdLong );
			
			// The new values go on the fetched row first and are read back from it into the object
			// that is updated.
			errorRow.set( EncoderError.RETRY_NUMBER, retryNumberLong.longValue() );
			errorRow.set( EncoderError.RETRY_WAIT_MINUTES, waitTimeLong.longValue() );
			
			// Only id, retry number and wait minutes are copied into the update, so other
			// EncoderError fields are left out of it.
			EncoderError encoderError = new EncoderError();
			encoderError.set( EncoderError.ERROR_ID, errorRow.getLong( EncoderError.ERROR_ID ) );
			encoderError.set( EncoderError.RETRY_NUMBER, errorRow.getLong( EncoderError.RETRY_NUMBER ) );
			encoderError.set( EncoderError.RETRY_WAIT_MINUTES, errorRow.getLong( EncoderError.RETRY_WAIT_MINUTES ) );
			
			ctx.update( encoderError );
			//Create the xml string that to sent back to the browser
			Element rootElement = new Element("encodererrorupdated");
			// Reply is an empty root element that only confirms the update succeeded.
			Document document = new Document(rootElement);
			
			XMLOutputter xmlOutputter = new XMLOutputter();
			result = xmlOutputter.outputString(document.getRootElement());
			}
		catch( NumberFormatException e )
			{
			logger.error( "Arguments provided are not numbers, which is expected. Excepton thrown: " + e.getMessage() );
			if( logger.isDebugEnabled() )
				logger.debug(e);
			throw e;			
			}
		catch( Exception e )
			{
			logger.error( "Failed to retrieve RecordingJobMonitor::getConversionHistory. Reason = " + e.getMessage() );
			//Log the stack trace to debug log
			if( logger.isDebugEnabled() )
				logger.debug(e);
			// Rethrow the exception so it can be dealt with higher up the stack
			throw e;			
			}
		
		finally
			{
			closeContext( ctx );
			}
		
		return result;
		}	
	
	/***
	 * Builds the XML string of the given jobs, with the total number of jobs on the root element
	 */
	private String formJobsXML( Rows rows, Long totalJobs ) throws Exception
		{

		// Each row becomes one job element; optional columns are written only when non-null, so
		// absent attributes mean null values.
		Element rootElement = new Element( "jobs" );
		Document document = new Document( rootElement );
			
		for( Iterator<Row> iter = rows.iterator(); iter.hasNext(); ){
			Row row = iter.next();
			
			Element job = new Element( "job" );
			job.setAttribute( "jobid", row.getString( RecordingConversionJob.JOB_ID ) );
			job.setAttribute( "scoid", row.getString( RecordingConversionJob.SCO_ID ) );
			job.setAttribute( "sourcescoid", row.getString( RecordingConversionJob.SOURCE_SCO_ID ) );
			job.setAttribute( "accountid", row.getString( RecordingConversionJob.ACCOUNT_ID ) );
			job.setAttribute( "principalid", row.getString( RecordingConversionJob.PRINCIPAL_ID ) );
			job.setAttribute( "debitminute", row.getString( RecordingConversionJob.DEBIT_MINUTE ) );
			job.setAttribute( "creditminute", row.getString( RecordingConversionJob.CREDIT_MINUTE ) );
			job.setAttribute( "jobstatus", row.getString( RecordingConversionJob.JOB_STATUS ) );
			
			// Only add non-null fields
			if( row.getString( RecordingConversionJob.REC_SERVICE_HOST_NAME ) != null )
				job.setAttribute( "recservicehostname", row.getString( RecordingConversionJob.REC_SERVICE_HOST_NAME ) );
			
			if( row.getString( RecordingConversionJob.REC_SERVICE_IP_ADDRESS ) != null )
				job.setAttribute( "recserviceipaddress", row.getString( RecordingConversionJob.REC_SERVICE_IP_ADDRESS ) );
			
			if( row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_ID ) != null )
				job.setAttribute( "encoderservicejobid", row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_ID ) );
			
			if( row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS ) != null )
				job.setAttribute( "encoderservicejobstatus", row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS ) );
			
			if( row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_PARAMS ) != null )
				job.setAttribute( "encoderservicejobparams", row.getString( RecordingConversionJob.ENCODER_SERVICE_JOB_PARAMS ) );
			
			if( row.getString( RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE ) != null )
				job.setAttribute( "encoderserviceerrorcode", row.getString( RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE ) );
			
			if( row.getString( RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE ) != null )
				job.setAttribute( "encoderserviceerrormessage", row.getString( RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE ) );
			
			// Creation and modification dates are always written; a null one makes setAttribute throw.
			job.setAttribute( "datecreated", row.getString( RecordingConversionJob.DATE_CREATED ) );
			job.setAttribute( "datemodified", row.getString( RecordingConversionJob.DATE_MODIFIED ) );
			
			if( row.getString( RecordingConversionJob.DATE_RETRY ) != null )
				job.setAttribute( "dateretry", row.getString( RecordingConversionJob.DATE_RETRY ) );

			if( row.getString( RecordingConversionJob.RETRY_NUMBER ) != null )
				job.setAttribute( "retrynumber", row.getString( RecordingConversionJob.RETRY_NUMBER ) );

			if( row.getString( RecordingConversionJob.DISABLED ) != null )
				job.setAttribute( "disabled", row.getString( RecordingConversionJob.DISABLED ) );

			//Add to parent
			rootElement.addContent( job );
			}
		
		//Add the total number of jobs to the results
		rootElement.setAttribute( "totalnumberofjobs", totalJobs.toString() );
		
		XMLOutputter xmlOutputter = new XMLOutputter();
		return xmlOutputter.outputString(document.getRootElement());
		}
	
	
	/***
	 * Common method to make sure we always close out our Context
	 */
	private void closeContext( Context ctx )
	{
	    try 
	    { 
	        ctx.close(); 
	    } 
	    catch( Exception e ) 
	    { 
	        // Close failures are logged and swallowed so they never hide the result or the
	        // original exception.
	        logger.error( "Couldn't close context for MeetingMonitor: " + e.getMessage() );
	    }
	}

}
