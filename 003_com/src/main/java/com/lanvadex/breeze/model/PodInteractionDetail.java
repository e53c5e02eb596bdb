/*
 * Maps rows of PPS_POD_INTERACTION_DETAIL through the static Fields object that getFields()
 * returns to Info, with a SCO id, a data string and created and modified dates. Both
 * pod-interaction-detail-id and asset-id are registered through primaryKey. The plain string
 * constants below are never passed to fields, so they add no columns. They give shared key names
 * and pod type values for other code to use.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PodInteractionDetail extends Info
{
    private final static Logger logger = LogManager.getLogger( PodInteractionDetail.class );

    private static final Fields fields = new Fields( "PPS_POD_INTERACTION_DETAIL" );
    
    public static final String SCO_ID = fields.addId( "sco-id" );
    public static final String ID = fields.primaryKey("pod-interaction-detail-id");
    public static final String DATA = fields.addString("pod-interaction-detail-data", 1, 4000);
    public static final String ASSET_ID = fields.primaryKey("asset-id");
    
    public static final String DATE_CREATED = fields.addCreated();
    public static final String DATE_MODIFIED = fields.addModified();
    
    /**
     * These are key names only, not columns. Code that matches them must use the exact text, so it
     * should go through the constants; for example, IS_RESPONSE is isReponse.
     */
    public static final String POD_TYPE = "podType"; 
    public static final String FEATURE_NAME = "featureName"; 
    public static final String FEATURE_VALUE = "featureValue"; 
    public static final String QUESTION_TIME = "questionTime"; 
    public static final String IS_RESPONSE = "isReponse"; 
    public static final String RESPONSES = "responses"; 
    public static final String RESPONSE_ID = "responseId"; 
    public static final String RESPONSE_TIME = "responseTime"; 
    public static final String USER_ID = "userId"; 
    public static final String ANSWER = "answer"; 
    public static final String IS_PRIVATE = "isPrivate"; 
    public static final String SESSION_ID = "sessionId"; 
    public static final String GUEST_WEBLINKS = "guestWeblinks"; 
    public static final String TIMESTAMP = "timeStamp"; 
    
    /**
     * Pod type values, kept apart from the key names above; TYPE_FILESHARE is fileShare in mixed
     * case, while the others are all lower case.
     */
    public static final String TYPE_POLL = "poll";
    public static final String TYPE_QnA = "qna";
    public static final String TYPE_WEBLINKS = "weblinks";
    public static final String TYPE_FILESHARE = "fileShare";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_ATTENDEE = "attendee";
    
    
    protected Fields getFields()
    {
        return fields;
    }
    
    public PodInteractionDetail()
    {
    }

    public PodInteractionDetail( Row row )
    {
        super( row );
    }

    /**
     * Sets only the SCO id; both primary-key fields are left unset.
     */
    public PodInteractionDetail( Id scoId )
        throws StatusException.Invalid
    {
        set( SCO_ID, scoId );
    }
    
    
    protected void validate( Context ctx, List<StatusException> es )
        throws StatusException.Invalid
    {
    	
    }
}
