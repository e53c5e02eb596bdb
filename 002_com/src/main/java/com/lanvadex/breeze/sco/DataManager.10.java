package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoReceipt;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.training.LearningPathManager;
import com.lanvadex.breeze.training.VirtualClassroomManager;
import java.net.URLEncoder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger( DataManager.class );

    private static final Pattern trackingUrlPattern = Pattern.compile( "(/_a\\d*)?(/t\\S{6}\\.\\S{6}/)" );
    private static LastFCSChosen m_indexOfLastFcsHost = new LastFCSChosen();

    private static class MapInfo extends ActionHandler {
        
        private static String evilGetAiccUrl( Context ctx, ActionRequest req, String base, Row sco ) throws Exception {
            boolean isMeeting = Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE));
            boolean isPDF = false;
            String file = base;

            if (!isMeeting && base != null && base.toLowerCase().endsWith( ".pdf" )) {
                isPDF = true;
                if (base.lastIndexOf('/') > 0) {
                    file = file.substring(file.lastIndexOf('/') + 1, file.length());
                }
            }

            String ticket = req.getString(Transcript.TICKET);
            StringBuilder url = new StringBuilder();

            String scoNameValuePair = req.contains("link-transcript-id") ? 
                "sco-id=" + sco.getString(Sco.ID) + 
                        "&link-transcript-id=" + req.getString("link-transcript-id") 
                : "sco-id=" + sco.getString(Sco.ID);

            String scoNameValuePairEscaped = req.contains("link-transcript-id") ? 
                "sco-id=" + sco.getString(Sco.ID) + 
                        ";" + req.getString("link-transcript-id") 
                : "sco-id=" + sco.getString(Sco.ID);

            final StringBuilder aiccUrl = new StringBuilder(req.contains("aicc_url") ? "" : "/servlet/verify?" + scoNameValuePairEscaped);

            if ( !isMeeting ) {
                aiccUrl.append("&airspeed=1");
            }

            url.append( "aicc_url=" ).append( URLEncoder.encode(req.contains("aicc_url") ? req.getString("aicc_url") : ctx.getProto() + aiccUrl.toString()) );

            if ( !isMeeting ) {

                final StringBuilder qu = new StringBuilder (300).append("/lmsproxy"). append("?" + scoNameValuePair);
                qu.append( "&sid=" ).append( ticket ).append( "&qdata=" );

                url.append( "&aicc_sid=" ).append( req.contains("aicc_sid") ? req.getString("aicc_sid") : URLEncoder.encode(ticket) ).append( "&airspeed=1" )
                        .append( isPDF ? "" : URLEncoder.encode( qu.toString() ) );

                if ( base != null && !isPDF ) {
                    if (base.lastIndexOf('/') > 0) {
                        base = base.substring(0, base.lastIndexOf('/') + 1);
                    }

                    url.append( "&baseurl=" + URLEncoder.encode(base) );
                    url.append( "&plugin=plugin.swf" );
                }
            }

            String[] params = req.columns();

            for ( int i = 0; i < params.length; i++ ) {
                if ( !params[i].equals("aicc_url") && !params[i].equals("aicc_sid") ) {
                    url.append( "&" ).append( URLEncoder.encode(params[i]) ).append( "=" ).append( URLEncoder.encode(req.getString( params[i] )) );
                }
            }

            if ( isPDF && file != null ) {
                url.append( "&file=" + file );
            }

            return url.toString();
        }
        
        private static String lmsEscape( String s ) {
            return TextUtil.replace( TextUtil.replace( URLEncoder.encode( s ), "0", "00" ), "%", "0x" );
        }

        private static String getProxy( Context ctx, Id scoId, String infoKey ) throws Exception {

            String proxy = ctx.getProxy();
            if ( proxy == null ) {
                return null;
            }

            String zoneId = Scheduler.getEdgeZone( proxy );

            // Find the room's edge IDs
            Row edgeIds = CommServerDAL.getEdgeIds( ctx, scoId, zoneId );
            
            if ( edgeIds.isNull( "primary-edge-id" ) ) {
                // new room, so assign edges to it
                return RoomAssetManager.assignEdges( ctx, scoId, zoneId, infoKey );
            }
            
            // check for the primary edge first anyway
            String edgeId = edgeIds.getString( "primary-edge-id" );
            try {
                return Scheduler.getHostInfo( edgeId, infoKey );
            } catch ( StatusException.NoAccess.NoServer e ) {}
            
            // now we know that the primary edge is down, so if there is a backup, use it
            try {
                edgeId = edgeIds.getString( "backup-edge-id" );
                return Scheduler.getHostInfo( edgeId, infoKey );
            } catch ( StatusException.NoAccess.NoServer e ) {
                logger.info( "DATA MANAGER primary and backup edges down in zone " + zoneId + ", room " + scoId.getDatabaseId() );
                // both edges are down, so use the current proxy
                return proxy;
            }
        }
    }

    private static String getNextContentHostConnectionString(Context ctx, Id scoAccountId ) throws Exception {
        Row hostInfo = getNextContentHost();
        return getConnectionStringForHost(ctx, hostInfo, scoAccountId);
    }
    
    public static String getConnectionStringForHost (Context ctx, Row hostInfo, Id scoAccountId ) throws Exception {

        String proxy = ctx.getProxy();        
        String rtmpSeq = secureRtmp(scoAccountId, hostInfo.getString(Host.RTMP_SEQUENCE), hostInfo.getString(Host.EXTERNAL_NAME));
        if (proxy != null) {
            rtmpSeq = TextUtil.replace( rtmpSeq, hostInfo.getString(Host.EXTERNAL_NAME), proxy );
            rtmpSeq = TextUtil.replace( rtmpSeq, "localhost", hostInfo.getString(Host.EXTERNAL_NAME) );
        }
        
        return URLEncoder.encode( rtmpSeq );        
    }
    
    public static Row getNextContentHost() throws Exception  {
        Row hostInfo = null;
        synchronized ( m_indexOfLastFcsHost ) {
            List activeHosts = null;
            if ( ConfigProperty.enableDesignatedServers ) {
                activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_CONTENT);
            } else {
                activeHosts = Scheduler.getActiveHosts( false );
            }
            m_indexOfLastFcsHost.index = (m_indexOfLastFcsHost.index + 1) % activeHosts.size();
            hostInfo = (Row) activeHosts.get( m_indexOfLastFcsHost.index );
        }
        return hostInfo;
    }
    
    private static String secureRtmp( Id acct, String seq, String externalHostName ) throws Exception {
        if ( !FeatureManager.isDisabled( acct, AccountFeature.FEATURE_INSECURE_CONNECTION ) ) {
            logger.info("DataManager Account " + acct.getDatabaseId() +" does not require RTMPS");
            return seq;
        }
        logger.info("DataManager Account " + acct.getDatabaseId() + " does require RTMPS");
        return TextUtil.replace( ConfigProperty.rtmpsSequence, "/external-host", "/" + externalHostName ); 
    }

    private static Row getScoByUrl( Context ctx, String host, String path, StringBuilder basePath, StringBuilder folder ) throws Exception {
        String originalPath = new String( path );
        String pathPrefix = null;
        Row sco = null;
        String requestedPath = path;

        boolean hostCheck = false;

        if ( !path.startsWith( "/" ) ) {
            throw new StatusException.NoData();
        }

        if ( !path.endsWith( "/" ) ) {
            path = path + "/";
        }

        path = getMappableFolder( path, folder );
        if ( null != basePath ) {
            basePath.append( path ).append( folder );
        }

        // check for the zone redirection
        String redirectTo = ConfigProperty.getZoneRedirect( ctx.getZone(), host );
        if ( null != redirectTo ) {
            throw new StatusException.NoAccess.WrongZone( ctx.getZone() );
        }

        if ( path.toLowerCase().startsWith( "/_a" ) && path.toLowerCase().contains("/content/")) {
            path = path.substring( path.indexOf("/content/") );
        }

        if ( path.toLowerCase().startsWith( "/content/" ) ) {
            
            // path is of the form: /content/<folder-id>/<sco-id>/...
            
            StringTokenizer tok = new StringTokenizer( path, "/" );
            tok.nextToken();  // skip first token, '/content'
            
            sco = ctx.fetch( new Sco().set(Sco.FOLDER_ID, tok.nextToken() ).set( Sco.ID, tok.nextToken() ) );
            
            int i, chop = 1;
            
            for ( i = 0; i < 3 && chop > 0; i++ ) {
                // chop = index into substring that ends with the 3rd slash
                chop = path.indexOf('/', chop) +1;
            }
            if ( chop > 0 ) {
                // we found the 3rd slash, so take path to be the substring up to and including that slash
                path = path.substring( 0, chop );
            }
            
        } else {
            // check if we've got tracking url
            ScoReceipt receipt = isTrackingUrlPath(path);
            if (receipt != null) {
                Row receiptRow = ctx.fetch(receipt);
                sco = ctx.fetch(new Sco(receiptRow.getId(Sco.ID)));
                processReturnReceipt(ctx, receiptRow);
            } else {
                sco = ScoManager.getScoByURL( ctx, path );
                hostCheck = !path.startsWith( "/_a" );
            }
        }

        Id account = sco.getId( Account.ID );
        Row accountInfo = ctx.fetch( new Account( account ) );

        // account can be sitting on a wrong zone
        long zone = accountInfo.getId( Account.ZONE_ID ).getDatabaseId();

        if ( null != ConfigProperty.getZoneRedirect( zone, host ) ) {
            throw new StatusException.NoAccess.WrongZone( zone );
        }

        if ( hostCheck && !ConfigProperty.secureHost.equals( host ) ) {
            String scoHost = accountInfo.getString( Account.DOMAIN_NAME );
            if ( scoHost.indexOf( ':' ) > -1 ) {
                scoHost = scoHost.substring( 0, scoHost.indexOf( ':' ) );
            }
            
            if ( !scoHost.equals( host ) ) {
                throw new StatusException.NoData();
            }
        }

        if ( ConfigProperty.secureContentLogin || ConfigProperty.adminProtocol.equals( "https://" ) && FeatureManager.isDisabled( account, AccountFeature.FEATURE_INSECURE_CONNECTION ) ) {
            String reqProto = ctx.getProto();
            if ( !reqProto.toLowerCase().startsWith( "https://" ) && !ctx.isConsolePort() ) {
                throw new StatusException.NoAccess.NotSecure( originalPath );    // not secured
            }
        }

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( accountInfo.getDate( Account.DATE_EXPIRED ) );
        cal.add( GregorianCalendar.DAY_OF_MONTH, (int) ( AccountUtils.isTrialAccount( accountInfo.getString( Account.STATUS ) ) ? 5 : 30 ) );
        Date graceDate = cal.getTime();
        if ( graceDate.before( ctx.getDate() ) ) {
            throw new StatusException.NoAccess.AccountExpired();
        }

        return sco;
    }

    /*
     * Returns true if all the conditions are met, else false.
     */
    private static boolean skipUpdateTrainingUserQuota( ActionRequest req, Row sco, String type) throws Exception {
        boolean skipUpdateTrainingUserQuota = false;
        if ( type.equals( sco.getString( Sco.TYPE ) ) ) {
            if ( Sco.ICON_COURSE.equals( sco.getString( Sco.ICON ) )) {
                 if ( req.contains( "launcher" ) && req.contains( "pbMode" ) && ( req.getString( "pbMode" ).equals( "normal" ) ) 
                         && req.contains( "fcsContent" ) && req.getString( "fcsContent" ).equals( "true" ) ) {
                    skipUpdateTrainingUserQuota = true;
                }
            }
        }
        return skipUpdateTrainingUserQuota;
 
    }
    
    private static void checkSco( Context ctx, ActionRequest req, Row sco, boolean isTraining, String folder) throws Exception {
        // check that the SCO quota is not exceeded
        QuotaManager.checkQuotaAvailable ( ctx, sco.getId( Sco.ID ), null, 2, 1L );
        
        Row scoToCheck = sco;
        
        // links and events are checked against their source sco
        if ( sco.getString( Sco.TYPE ).equals( Sco.TYPE_LINK ) 
                || sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
            try {
                scoToCheck = ctx.fetch( new Sco( sco.getId( Sco.SOURCE_ID ) ) );
            } catch ( StatusException.NoData e ) {
                if ( sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
                    return;  // event without a source sco
                }
                throw e;
            }
        }
        
        // check for training folder
        if ( ( null == folder || folder.length() == 0 ) && sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
            isTraining = ScoDAL.isTraining( ctx, scoToCheck );
        }
        
        // only check for training quota in case a training user is trying to access training content
        if ( isTraining && ctx.isLoggedIn() ) {
            if ( !skipUpdateTrainingUserQuota( req, sco, Sco.TYPE_LINK ) ) {
                QuotaManager.checkQuotaAvailable ( ctx, sco.getId( Sco.ACCOUNT_ID ), AclQuota.TYPE_TRAINING_USER, 0, 1L );
            }
    
            try {
                // guests and proxyviewers can access training contents
                if ( !Principal.TYPE_GUEST.equals( ctx.getUserType() )  && !Principal.TYPE_PROXY_VIEWER.equals( ctx.getUserType() ) ) {
                    // learner permission
                    ctx.checkPermissions( 67108864L, ctx.getUser() );
                }
            } catch ( StatusException.NoAccess e ) {
                throw new StatusException.NoAccess.NoLearnerAccess();
            }
            
            // Detect if we're dealing with a meeting and possibly check its start/end times
            if ( !(Sco.TYPE_MEETING.equals( scoToCheck.getString( Sco.TYPE ) ) && Sco.ICON_VIRTUAL_CLASSROOM
                    .equals( scoToCheck.getString( Sco.ICON ) ) ) ) {
                // in case that this sco has date-begin and date-end set, check if current date is in the range
                if ( !sco.isNull( Sco.DATE_BEGIN ) ) {
                    if ( ctx.getDate().before( sco.getDate( Sco.DATE_BEGIN ) ) ) {
                        throw new StatusException.NoAccess.ScoNotStarted();
                    }
                }
                if ( !sco.isNull( Sco.DATE_END ) ) {
                    if ( ctx.getDate().after( sco.getDate( Sco.DATE_END ) ) ) {
                        throw new StatusException.NoAccess.ScoExpired();
                    }
                }
            }


            // is VC feature enable in the account
            if ( (Sco.TYPE_MEETING.equals( scoToCheck.getString( Sco.TYPE ) ) || Sco.ICON_VIRTUAL_CLASSROOM
                .equals( scoToCheck.getString( Sco.ICON ) ) ) && !VirtualClassroomManager.isVirtualClassroomFeatureEnabled( ctx, new Account( ctx.getAccount() ) ) ) {
                throw new StatusException.NoAccess.VirtualClassroomFeatureDisabled();
            }

            if ( Sco.TYPE_CONTENT.equals( scoToCheck.getString( Sco.TYPE ) ) || Sco.TYPE_CURRICULUM.equals( scoToCheck.getString( Sco.TYPE ) ) ) {
                // Check if there is an enforcement of learning paths for this content
                LearningPathManager.checkUserLearningPathAccess(ctx, new Sco( sco.getId( Sco.ID )));
                // checks if the SCO is in review mode or not
                checkScoReviewMode(ctx, sco);
            }

        }

    }

    /**
     * checks if the path sent in URL is a URL for tracking receipt
     * @param urlPath - URL path
     * @return - the receipt if the path maps to a tracking receipt, else null
     * @throws Exception
     */
    public static ScoReceipt isTrackingUrlPath(String urlPath) throws Exception {
        ScoReceipt receipt = null;
        if (-1 == urlPath.indexOf("/t")) {
            return receipt;
        }
        Matcher trackingUrlMatcher = trackingUrlPattern.matcher(urlPath);
        if (trackingUrlMatcher.lookingAt()) {
            logger.debug("URL path is tracking receipt type (" + urlPath + ")");
            receipt = new ScoReceipt(trackingUrlMatcher.group(2));
        }
        return receipt;
    }

    /**
     * process return receipt: checks its expiration and, if it has an action,
     * sets that action's status to NEW.
     * @param ctx
     * @param receipt - receipt to process
     * @throws Exception
     */
    private static void processReturnReceipt(Context ctx, Row receipt)
            throws Exception {
        if ( receipt.getDate( ScoReceipt.DATE_EXPIRED ).before(ctx.getDate()) ) {
            throw new StatusException.NoAccess.ScoExpired();    // receipt is expired
        }
        if (receipt.isNull(ScoReceipt.ACTION_ID)) {
            // there is no action associated with this receipt, proceed to the SCO
            return;
        }
        
        Action sendReceipt = new Action( receipt.getId(ScoReceipt.ACTION_ID) );
        sendReceipt.set(Action.STATUS, Action.STATUS_NEW);
        ctx.update( sendReceipt );
        
        // clean up receipt's action field (to prevent from processing the same action multiple times)
        ScoReceipt scoReceipt = new ScoReceipt(receipt.getString(ScoReceipt.URL_PATH));
        scoReceipt.setNull(ScoReceipt.ACTION_ID);
        ctx.update(scoReceipt);
    }

}
