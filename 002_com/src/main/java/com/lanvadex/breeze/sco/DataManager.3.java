package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher
{		
	private static final Logger logger = LogManager.getLogger(DataManager.class);
	
	private static class MapContent extends ActionHandler
	{
		/** Works out the chargeback cost center for a meeting and the audit id of the rule that chose it */
		private static Row getMeetingChargebacks(Context ctx, Row sco, Row transcript, boolean useCurrentTranscript) throws Exception {
			Row row = null;
			String returnValue = null;
			// The audit id stays 1 unless a branch below picks a rule. An account-wide
			// "cost-center" or "company" value sets no id of its own, so its result is saved with
			// audit id 1.
			long auditId = 1;
			
			try {
		        
		        ActionResponse resp2 = new ActionResponse();
		        ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
		        req2.set("account-id", ctx.getAccount());
		        ctx.dispatch("chargebacks-settings", req2, resp2);
		        Map info = resp2.getResultMap();
		        
		        // The settings response is expected to hold exactly one entry,
		        // "chargebacks-settings". Any other count falls back to not-assigned.
		        if(info.size() != 1){
		        	// Most fallbacks return only the not-assigned data field id, with no audit id.
		        	// Only the "disabled" setting also records audit id 1.
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }
		        
		        Map fields = (Map)info.get("chargebacks-settings");
		        String setting = (String)fields.get("setting");
		        
		        if("disabled".equals(setting)){
		        	Row r = Row.emptyRow();
        			r.set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
        			r.set(Transcript.AUDIT_ID, 1L);
        			return r;
		        }else if(setting == null){
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }else if("enabled-per-meeting".equals(setting)){
		        	logger.info("Chargebacks enabled per meeting");
		        	resp2 = new ActionResponse();
		        	req2 = new ActionRequest(new HashMap(), ctx);
			        req2.set("acl-id", sco.getId(Sco.ID));
			        req2.set("filter-field-id", "chargebacks");
			        ctx.dispatch("acl-field-info", req2, resp2);
			        info = resp2.getResultMap();
			        // The field query must return exactly one acl field. Zero or several matches
			        // both fall back to not-assigned.
			        if(info.size()!=1 || ((Object[])info.get("acl-fields")).length!=1){
			        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        }
			        String value = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        if("bill-each-user".equals(value)){
			        	// Guests have no user acl to carry a cost center, so per-user billing
			        	// falls back to not-assigned.
			        	if(!ctx.isLoggedIn()){
			        		logger.info("Chargebacks billed to each user: guest");
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	logger.info("Chargebacks billed to each user: acl-id = " + ctx.getUser().getDatabaseId());
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", ctx.getUser());
			        	req2.set("filter-field-id", "cost-center");
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	// Audit ids record which rule chose the cost center. In per-meeting mode,
			        	// 4 is each user, 5 is the host and 6 is a specific field. In account-wide
			        	// mode, 2 is each attendee and 3 is the meeting host.
			        	auditId = 4;
			        	logger.info("Chargebacks billed per attendee: " + returnValue);
			        }else if("bill-my-cost-center".equals(value)){
			        	logger.info("Chargebacks billed to host cost center");
			        	// Null here means the host's or owner's cost center field had a null
			        	// value. A missing field returns the not-assigned id instead.
			        	returnValue = getMeetingHostCostCenter(ctx, sco.getId(Sco.ID), transcript, useCurrentTranscript);
			        	if(returnValue == null){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	auditId = 5;
			        	logger.info("Chargebacks cost center: " + returnValue);
			        }else if(value != null && value.startsWith("bill-specific-")){
			        	logger.info("Chargebacks billed to " + value);
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", sco.getId(Sco.ID));
			        	// Only the suffix after "bill-specific-" names the field to read from the
			        	// meeting's acl. For example, "bill-specific-company" reads the field
			        	// "company".
			        	req2.set("filter-field-id", value.substring("bill-specific-".length()));
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	auditId = 6;
			        	logger.info("Chargebacks billed : " + returnValue);
			        }else{
			        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        }
		        }else if("enabled".equals(setting)){
		        	resp2 = new ActionResponse();
		        	req2 = new ActionRequest(new HashMap(), ctx);
		        	req2.set("acl-id", ctx.getAccount());
		        	req2.set("filter-field-id", "chargebacks");
		        	ctx.dispatch("acl-field-info", req2, resp2);
		        	info = resp2.getResultMap();
		        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
		        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        	}
		        	String value = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
		        	// The account-wide setting uses different value names than the per-meeting
		        	// one: "to-each-attendee" and "to-meeting-host".
		        	if("to-each-attendee".equals(value)){
			        	if(!ctx.isLoggedIn()){
			        		logger.info("Chargebacks billed to each user: guest");
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", ctx.getUser());
			        	req2.set("filter-field-id", "cost-center");
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	auditId = 2;
			        	logger.info("Chargebacks billed per attendee: " + returnValue);
		        	}else if("to-meeting-host".equals(value)){
		        		returnValue = getMeetingHostCostCenter(ctx, sco.getId(Sco.ID), transcript, useCurrentTranscript);
			        	if(returnValue == null){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	auditId = 3;
			        	logger.info("Chargebacks billed to meeting host: " + returnValue);
		        	}else if(value != null && "cost-center".equals(value) || "company".equals(value)){
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			            req2.set("acl-id", ctx.getAccount());
			            req2.set("filter-field-id", value);
			            ctx.dispatch("acl-field-info", req2, resp2);
			            info = resp2.getResultMap();
			            if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			            	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			            }
			            returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
		        	}else{
		        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        	}
		        }
		        
		        // A single matching field whose value is null still leaves returnValue null at
		        // this point.
		        if(returnValue == null){
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }
		        
		        String disabled = null;
		        
		        ActionResponse ccresp = new ActionResponse();
	        	ActionRequest ccreq = new ActionRequest(new HashMap(), ctx);
	        	ccreq.set("acl-id", ctx.getAccount());
	        	ccreq.set("filter-field-id", "cost-center");
	        	// This confirms the chosen cost center exists as one of the account's cost-center
	        	// values. It also reads that value's "disabled" flag.
	        	ccreq.set("filter-df-id", returnValue);
	        	ctx.dispatch("acl-multi-field-list", ccreq, ccresp);
	        	Map ccinfo = ccresp.getResultMap();
	        	if(ccinfo.size() != 1 || ccinfo.get("acl-multi-field-list") == null || ((Object[])ccinfo.get("acl-multi-field-list")).length == 0 || ((Object[])ccinfo.get("acl-multi-field-list"))[0] == null){
	        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
	        	}
	        	disabled = (String)((Map)((Object[])ccinfo.get("acl-multi-field-list"))[0]).get("disabled");
	        	logger.info("Cost center " + returnValue + " has disabled value of " + disabled);
	        	// Any non-empty "disabled" text maps the result to not-assigned. The audit id of
	        	// the chosen rule is still kept, so the record shows which rule picked the
	        	// disabled center.
	        	if(disabled != null && disabled.length() > 0){
	        		Row disabledRow = Row.emptyRow();
	        		disabledRow.set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
	        		disabledRow.set(Transcript.AUDIT_ID, auditId);
	        		return disabledRow;
	        	}
	        	
	        	// The data field id holds the cost center value exactly as it was read from the
	        	// acl field.
	        	row = Row.emptyRow().set(Transcript.DATA_FIELD_ID, returnValue);
	        	row.set(Transcript.AUDIT_ID, auditId);
	        	
	        	return row;
			}catch(StatusException.NoData nd){
				logger.info("Setting chargebacks to unassigned " + transcript.getString(Transcript.ID) + " as chargebacks hasn't been set up for the account.");
				return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			}catch(Exception e){
				logger.error("Setting chargebacks to unassigned because of exception during determining settings");
				logger.error(e.getMessage());
				return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			}
		}
		
		/** Cost center of the first host to enter the meeting, falling back to the meeting owner's */
		private static String getMeetingHostCostCenter(Context ctx, Id scoId, Row transcript, boolean useCurrentTranscript) throws Exception {
			String returnValue = null;
			
			try{
				Row host = ScoDAL.getFirstMeetingHost( ctx, scoId, transcript, useCurrentTranscript );
				ActionResponse resp = new ActionResponse();
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
	        	req.set( "acl-id", host.getLong(Transcript.PRINCIPAL_ID) );
	        	req.set( "filter-field-id", "cost-center" );
	        	ctx.dispatch("acl-field-info", req, resp);
	        	Map info = resp.getResultMap();
	        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
	        		// The not-assigned id is returned as a string cost center. The caller then
	        		// runs it through the same disabled check as a real one.
	        		return Long.toString(getNotAssignedValue(ctx));
	        	}
	        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
	        	logger.info("Cost Center of first meeting host to enter: " + returnValue);
			}catch(Exception e){
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
	            req.set("acl-id",  scoId);
	            Row sco = ctx.fetch(new Acl(req));
	            String value = sco.getString("owner-principal-id");
	            logger.info("Chargebacks enabled per meeting:" + value);
	        	ActionResponse resp2 = new ActionResponse();
	        	ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
	            req2.set("acl-id", value);
	            req2.set("filter-field-id","cost-center");
	            ctx.dispatch("acl-field-info", req2, resp2);
	            Map info = resp2.getResultMap();
	            if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
	            	return Long.toString(getNotAssignedValue(ctx));
	            }
	            returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			}

			return returnValue;
		}
		
		/** Looks up the df-id of the account's "not-assigned" chargeback value */
		private static long getNotAssignedValue(Context ctx) throws Exception {
			ActionResponse resp2 = new ActionResponse();
        	ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
            req2.set("acl-id", ctx.getAccount());
            req2.set("filter-field-id", "chargebacks");
            req2.set("filter-value", "not-assigned");
            // The login requirement is lifted only for this lookup, so that a guest's transcript
            // can still resolve the not-assigned id. It is set back to required right after.
            ctx.setIsLoginRequired(false);
            ctx.dispatch("acl-multi-field-list", req2, resp2);
            ctx.setIsLoginRequired(true);
            Map info = resp2.getResultMap();
            
            if(info.size() != 1 || info.get("acl-multi-field-list") == null || ((Object[])info.get("acl-multi-field-list")).length == 0 || ((Object[])info.get("acl-multi-field-list"))[0] == null){
            	throw new StatusException.NoData();
            }
            String value = (String)((Map)((Object[])info.get("acl-multi-field-list"))[0]).get("df-id");
            // The df-id comes back as a string and must parse as a long. A non-numeric value
            // throws NumberFormatException.
            return Long.parseLong(value);
		}
	}
}
