package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.IdentityTicket;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(DataManager.class);

    // round-robin state for choosing local edge hosts
    private static LastLocalEdgeChosen m_lastLocalPrimaryEdge = new LastLocalEdgeChosen();
    private static LastLocalEdgeChosen m_lastLocalBackupEdge = new LastLocalEdgeChosen();
    private static LastLocalEdgeChosen m_lastLocalPrimaryEdgeDedicatedForSeminar = new LastLocalEdgeChosen();
    private static LastLocalEdgeChosen m_lastLocalBackupEdgeDedicatedForSeminar = new LastLocalEdgeChosen();

    private static class LastLocalEdgeChosen {
        int index = -1;
    }

    private static class MapInfo extends ActionHandler {

        private static void appendFcsInfo (Context ctx, ActionRequest req, ActionResponse resp, StringBuilder url, Row sco, Row extra, String appInst, String accountId) throws Exception {
            Row param = Row.emptyRow();
            resp.add("shell", param);
            
            if(ConfigProperty.disableFCS) {
                return;
            }
            
            if (url.indexOf("?") == -1)
                url.append("?");
            else
                url.append("&");

            boolean isMeeting = Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE));
            boolean isArchive = extra.contains("fcs-content") && extra.getString("fcs-content").equals("indexstream.flv");
            boolean pacProxyFlag = false;
            boolean archiveHasHTMLContent = false;

            String rtmpToken = "";
            if(ConfigProperty.useOneTimeTokensForRTMPConnection){
                ctx.dispatch("provide-identity-ticket", req, resp);
                rtmpToken = ((Map)resp.getResultMap().get("identity-ticket")).get(IdentityTicket.TOKEN).toString();
            }
            String path = (req.contains("path") ? req.getString("path") : "");
            url.append("room=").append(sco.getString(Sco.ID)).append(";session=").append(ctx.getCookie()).append("&ticket=").append(req.getString(Transcript.TICKET)).append("&proxy=false")
                    .append("&appInstance="+appInst);

            if(ConfigProperty.useOneTimeTokensForRTMPConnection)
                url.append("&ott=").append(rtmpToken);

            url.append("&css=").append(ConfigProperty.connectSharedSecret);

            param.set("ticket", req.getString(Transcript.TICKET));
            param.set("proxy", "false");
            param.set("appInstance", appInst);

            if(ConfigProperty.useOneTimeTokensForRTMPConnection)
                param.set("ott", rtmpToken);

            StringBuilder params = new StringBuilder(200);
            boolean offlineRec = false;

            String string_pacProxyFlag="false";
            try{
                string_pacProxyFlag=AclManager.getAclFieldValue(ctx, sco.getId(Sco.ACCOUNT_ID), "pac-proxy-flag");
            }
            catch(Exception e){
                string_pacProxyFlag="false";
            }
            if(string_pacProxyFlag==null){ string_pacProxyFlag="false"; }
            pacProxyFlag=string_pacProxyFlag.equals("true")?true:false;

            if (!isMeeting ){
                params.append("&fcsContent=true");
                if(req.contains("pbMode")) {
                    params.append("&pbMode=" + URLEncoder.encode(req.getString("pbMode"), "utf-8"));
                    if(req.getString("pbMode").equals("offline")){
                        offlineRec = true;

                        if(req.contains("enableAudio")){
                            params.append("&enableAudio="+URLEncoder.encode(req.getString("enableAudio"), "utf-8"));
                        }
                    }
                }else{
                    params.append("&pbMode=normal");
                }

                if(req.contains("pbEIOpen")){
                    params.append("&pbEIOpen="+URLEncoder.encode(req.getString("pbEIOpen"), "utf-8"));
                }

                if(req.contains("pbEIOverlay")){
                    params.append("&pbEIOverlay="+URLEncoder.encode(req.getString("pbEIOverlay"), "utf-8"));
                }

                if(req.contains("startPaused")){
                    params.append("&startPaused="+URLEncoder.encode(req.getString("startPaused"), "utf-8"));
                }

                if(req.contains("nsTimeBasis")){
                    params.append("&nsTimeBasis="+URLEncoder.encode(req.getString("nsTimeBasis"), "utf-8"));
                }

                if(req.contains("height") && req.contains("width")){
                    params.append("&height="+URLEncoder.encode(req.getString("height"), "utf-8")+"&width="+URLEncoder.encode(req.getString("width"), "utf-8"));
                }

                // only pass bufferTime on when it has a value
                if(req.contains("bufferTime") && (req.getString("bufferTime") != null && !req.getString("bufferTime").isEmpty())){
                    params.append("&bufferTime="+URLEncoder.encode(req.getString("bufferTime"), "utf-8"));
                }

                if(req.contains("smartPause") && req.getString("smartPause").equals("true")){
                    params.append("&smartPause="+req.getString("smartPause"));
                }

                String hasHTMLContent="false";
                try{ hasHTMLContent=AclManager.getAclFieldValue(ctx, sco.getId(Sco.ID), "recording-has-html-content"); }
                catch(Exception e){ hasHTMLContent="false"; }
                if(hasHTMLContent==null){ hasHTMLContent="false"; }
                archiveHasHTMLContent=hasHTMLContent.equals("true")?true:false;
            }

            if (req.contains("disclaimer-consent")) {
                params.append("&disclaimer-consent=" + URLEncoder.encode(req.getString("disclaimer-consent"), "utf-8"));
            }
            if (req.contains(FieldName.AF_MEETING_PASSCODE)) {
                params.append("&" + FieldName.AF_MEETING_PASSCODE + "=" + URLEncoder.encode(req.getString(FieldName.AF_MEETING_PASSCODE), "utf-8"));
            }

            if (req.contains("override:meeting-passcode")) {
                String reqPassCode = req.getStringValue("override:meeting-passcode");
                if(!reqPassCode.startsWith("$$")) {
                    String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                    String encryptedPasscode = "$$::" +
                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                            "::" + CryptoUtil.encryptAESStringByInitVectorOrDefault(reqPassCode, initVector);

                    params.append("&override:meeting-passcode=" + URLEncoder.encode(encryptedPasscode, "utf-8"));
                }else{
                    params.append("&override:meeting-passcode=" + URLEncoder.encode(reqPassCode, "utf-8"));
                }
            }

            if (req.contains("recording-passcode")) {
                String recPasscode=req.getString("recording-passcode");
                if(!recPasscode.startsWith("$$")) {
                    String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                    recPasscode = "$$::" +
                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                            "::" + CryptoUtil.encryptAESStringByInitVectorOrDefault(recPasscode, initVector);
                }

              params.append("&recording-passcode=" + URLEncoder.encode(recPasscode, "utf-8"));
            }

            if (req.contains("query")) {
                params.append("&query=" + URLEncoder.encode(req.getString("query"), "utf-8"));
            }

            if(req.contains("archiveOffset")){
            	params.append("&archiveOffset=").append(URLEncoder.encode(req.getString("archiveOffset"), "utf-8"));
            }
            
            if(req.contains("editMode")){
                params.append("&editMode=").append(URLEncoder.encode(req.getString("editMode"), "utf-8"));
            }

            url.append(params);

            // get the next content host
            if (!isMeeting) {
                Id   scoAccountId = sco.getId(Sco.ACCOUNT_ID);
                String connectionString = getNextContentHostConnectionString(ctx, scoAccountId);
                url.append("&conStrings=" + connectionString);
                param.set("conStrings", connectionString);
            }

            if (isMeeting) {

                url.append("&").append(evilGetAiccUrl(ctx, req, null, sco));

                Row hosts = CommServerDAL.getHostIds(ctx, sco.getId(Sco.ID));

                String       externalHostName = "";
                String           hostName     = "";
                String externalBackupHostName = "";
                String backupHostName = "";
                try {
                    externalHostName = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME);
                    hostName         = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME);

                } catch (StatusException.NoAccess.NoServer e) {
                    logger.info("Primary host "+hosts.getString("primary-host-id")+" is down for sco "+sco.getId(Sco.ID).getDatabaseId());
                    logger.info("Exception thrown", e);
                    throw(e);
                }
                try{
                    externalBackupHostName = hosts.isNull("backup-host-id") ? "" : Scheduler.getHostInfo(hosts.getString("backup-host-id"), Host.EXTERNAL_NAME);
                    backupHostName = hosts.isNull("backup-host-id") ? "" : Scheduler.getHostInfo(hosts.getString("backup-host-id"), Host.NAME);

                } catch (StatusException.NoAccess.NoServer e){
                    logger.info("Backup host "+hosts.getString("backup-host-id")+" is down for sco "+sco.getId(Sco.ID).getDatabaseId());
                    logger.info("Exception thrown", e);
                }


                logger.info ("DataManager: assign {" + externalHostName + ", " + externalBackupHostName + "}");

                boolean fcsLocalEdge = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE).indexOf('?') != -1;
                if (fcsLocalEdge) {
                    String strippedRtmpSeq = secureRtmp(sco.getId(Sco.ACCOUNT_ID), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME));
                    StringTokenizer t = new StringTokenizer(strippedRtmpSeq, ",");
                    StringBuilder result = new StringBuilder();
                    while (t.hasMoreTokens()) {
                        String s = t.nextToken();
                        if (result.length() > 0)
                            result.append(',');
                        result.append(s.substring(0, s.indexOf('?')));
                    }
                    strippedRtmpSeq = result.toString();
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, "/", "");
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME) + ":", "");
                    url.append("&protos=" + strippedRtmpSeq);
                    param.set("protos",strippedRtmpSeq);
                } else {
                    String strippedRtmpSeq = secureRtmp(sco.getId(Sco.ACCOUNT_ID), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME));
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, "/", "");
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME) + ":", "");
                    url.append("&protos=" + strippedRtmpSeq);
                    param.set("protos",strippedRtmpSeq);
                }


                // figure out the origins and edges for this meeting...
                StringBuilder edges = new StringBuilder();
                // It uses internal name of the servers.
                StringBuilder edgesInternal = new StringBuilder();
                StringBuilder origins = new StringBuilder();

                String proxyHostId = getProxy (ctx, sco.getId(Sco.ID), Host.ID);
                String proxy = proxyHostId == null ? null : Scheduler.getHostInfo(proxyHostId, Host.EXTERNAL_NAME);
                // It uses internal name of the servers.
                String proxyName = proxyHostId == null ? null : Scheduler.getHostInfo(proxyHostId, Host.NAME);

                if (externalBackupHostName.length() > 0) {
                    boolean isSeminarWithDedicatedServer = RoomAssetManager.isSeminarWithDedicatedServer (ctx, sco.getId(Sco.ID));
                    ConfigProperty.enableDesignatedServers.booleanValue();
                    // use the webinar edges if the meeting was already launched on a webinar host
                    if (isSeminarWithDedicatedServer == false) {
                        boolean alreadyLaunchedAtDedicatedServer =
                            (Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.DESIGNATED_FUNCTION) == Host.DESIGNATED_FUNCTION_WEBINAR);
                        if (alreadyLaunchedAtDedicatedServer)
                            isSeminarWithDedicatedServer = alreadyLaunchedAtDedicatedServer;
                    }

                    List activeHosts = null;
                    if (isSeminarWithDedicatedServer) {
                        if(ConfigProperty.enableDesignatedServers)
                            activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_WEBINAR);
                        else
                            activeHosts = Scheduler.getActiveHosts(true);
                    } else {
                        if(ConfigProperty.enableDesignatedServers)
                            activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_MEETING);
                        else
                            activeHosts = Scheduler.getActiveHosts(false);
                    }

                    LastLocalEdgeChosen lastPrimaryEdge, lastBackupEdge;
                    if (isSeminarWithDedicatedServer == true) {
                        lastPrimaryEdge = m_lastLocalPrimaryEdgeDedicatedForSeminar;
                        lastBackupEdge = m_lastLocalBackupEdgeDedicatedForSeminar;
                    } else {
                        lastPrimaryEdge = m_lastLocalPrimaryEdge;
                        lastBackupEdge = m_lastLocalBackupEdge;
                    }

                    // get the primary and backup local edge hosts

                    synchronized(lastPrimaryEdge) {

                        String primaryLocalEdge, backupLocalEdge;
                        String primaryLocalEdgeName, backupLocalEdgeName;
                        // key off of the number of active edge hosts
                        int numEdgeHosts = activeHosts.size();

                        if (lastPrimaryEdge.index == -1 || lastBackupEdge.index == -1 ||
                            lastPrimaryEdge.index >= numEdgeHosts || lastBackupEdge.index >= numEdgeHosts ||
                            (lastPrimaryEdge.index == numEdgeHosts - 2 && lastBackupEdge.index == numEdgeHosts - 1)) {

                            // initialize: the backup is the first edge host, the primary the second
                            lastPrimaryEdge.index =  numEdgeHosts <= 1 ? 0 : 1;
                            lastBackupEdge.index = 0;
                        } else {

                            // we know this is not the last indexed host
                            if (lastPrimaryEdge.index < numEdgeHosts - 1) {

                                lastPrimaryEdge.index++;
                                // if we're now at the backup index, then skip past it
                                if (lastPrimaryEdge.index == lastBackupEdge.index)
                                    lastPrimaryEdge.index++;

                            } else {

                                // at the end of the line
                                lastBackupEdge.index++;
                                lastPrimaryEdge.index = 0;
                            }
                        }
                        // now go ahead and get the host names
                        Row host = (Row)activeHosts.get(lastPrimaryEdge.index);

                        if (proxy == null) {
                            if (fcsLocalEdge) {
                                primaryLocalEdge = host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = host.getString(Host.NAME);

                                host = (Row)activeHosts.get(lastBackupEdge.index);
                                backupLocalEdge = host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                backupLocalEdgeName = host.getString(Host.NAME);

                                // create the origins
                                origins.append(hostName).append(":").append(ConfigProperty.fcsOriginPort)
                                       .append(",").append(backupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            } else {
                                primaryLocalEdge = "";
                                primaryLocalEdgeName = "";
                                backupLocalEdge = "";
                                backupLocalEdgeName = "";

                                // create the origins
                                origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort)
                                       .append(",").append(externalBackupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            }
                        } else {

                            if (ConfigProperty.fmsLocalEdgeWithProxy && fcsLocalEdge) {
                                primaryLocalEdge = proxy + "/?rtmp://" + host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = proxy + "/?rtmp://" + host.getString(Host.NAME);
                                
                                host = (Row)activeHosts.get(lastBackupEdge.index);
                                backupLocalEdge = proxy + "/?rtmp://" + host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                backupLocalEdgeName = proxy + "/?rtmp://" + host.getString(Host.NAME);

                                // create the origins
                                origins.append(hostName).append(":").append(ConfigProperty.fcsOriginPort)
                                           .append(",").append(backupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            } else {
                                primaryLocalEdge = proxy;
                                backupLocalEdge = proxy;
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = proxyName;
                                backupLocalEdgeName = proxyName;

                                // create the origins
                                origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort)
                                             .append(",").append(externalBackupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            }
                        }

                        // create the edges
                        edges.append(primaryLocalEdge).append(",").append(backupLocalEdge);
                        // It uses internal name of the servers.
                        edgesInternal.append(primaryLocalEdgeName).append(",").append(backupLocalEdgeName);

                        // On success, copy local copy back into actual copy.
                        if (isSeminarWithDedicatedServer == true) {
                            m_lastLocalPrimaryEdge = m_lastLocalPrimaryEdgeDedicatedForSeminar;
                            m_lastLocalBackupEdge = m_lastLocalBackupEdgeDedicatedForSeminar;
                        } else {
                            m_lastLocalPrimaryEdge = lastPrimaryEdge;
                            m_lastLocalBackupEdge = lastBackupEdge;
                        }
                    }

                } else if (proxy == null) {
                    if (fcsLocalEdge) {
                        edges.append(externalHostName);
                        // It uses internal name of the servers.
                        edgesInternal.append(hostName);
                        origins.append("localhost:").append(ConfigProperty.fcsOriginPort);
                    } else {
                        origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort);
                    }
                } else {
                    if (ConfigProperty.fmsLocalEdgeWithProxy && fcsLocalEdge) {
                        edges.append(proxy).append("/?rtmp://").append(externalHostName);
                        // It uses internal name of the servers.
                        edgesInternal.append(proxyName).append("/?rtmp://").append(hostName);
                        origins.append("localhost:").append(ConfigProperty.fcsOriginPort);
                    } else {
                        edges.append(proxy);
                        // It uses internal name of the servers.
                        edgesInternal.append(hostName);
                        origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort);
                    }
                }

                url.append("&origins=" + origins.toString());
                param.set("origins",origins.toString());
                if (edges.length() > 0) {
                    url.append("&edges=" + edges.toString());
                    param.set("edges",edges.toString());
                    // It uses internal name of the servers.
                    if (ConfigProperty.useInternalNameForEdges) {
                        url.append("&edgesInternal=" + edgesInternal.toString());
                        param.set("edgesInternal",edgesInternal.toString());
                    }
                }
            }

            //Add connectors if HTML client launch is enabled.
            if (ConfigProperty.htmlClientLaunchEnabled) {

               ctx.dispatch("acts-location", req, resp);

               if (ActionResponse.OK == resp.getStatus() && resp.contains("acts-location-info")) {
                   Row row = (Row) resp.getResponse("acts-location-info");
                   String connectorsString = "";
                   if (row.getResultMap().containsKey("connectors-string")) {
                       connectorsString = row.getString("connectors-string");
                   }
                   String actsProtoString = "";
                   if (row.getResultMap().containsKey("acts-proto-string")) {
                       actsProtoString = row.getString("acts-proto-string");
                   }
                   if (!StringUtils.isEmpty(connectorsString) && !StringUtils.isEmpty(actsProtoString)) {
                       url.append("&connectors=" + connectorsString);
                       param.set("connectors", connectorsString);
                       url.append("&connector_proto=" + actsProtoString);
                       param.set("connector_proto", actsProtoString);
                   }
               }
            }

            url.append("&lang=" + ctx.getLanguage());
            url.append("&account_id="+accountId);

            param.set("lang",ctx.getLanguage());
            param.set("account_id", accountId);

            if (extra.contains("fcs-content")) {
                String fcsContent = "";

                // archives get an empty stream name
                if (!isArchive)
                    fcsContent = extra.getString("fcs-content");

                url.append("&streamName=/content/" + appInst + URLEncoder.encode(fcsContent, "utf-8"));
            }

            // flag to check if we should have launcher to open the html playback url or not
            Id accId = sco.getId(Sco.ACCOUNT_ID);
            boolean useAddin = true;
            if (isArchive) {
                if (FeatureManager.isDisabled(accId, AccountFeature.FEATURE_MEETING_PLAYBACK_USEADDIN)) {
                    useAddin = false;
                    url.append("&useAddin=false");
                    param.set("useAddin", "false");
                }

                if (ConfigProperty.spFixFlashPlayerVersion != null) {
                    url.append("&spFixFlashPlayerVersion=" + URLEncoder.encode(ConfigProperty.spFixFlashPlayerVersion));
                    param.set("spFixFlashPlayerVersion", ConfigProperty.spFixFlashPlayerVersion);
                }
            }

            // set up the launcher parameters for meetings, launcher requests, offline recordings and add-in archives
            if (isMeeting || req.contains("launcher") && req.getBoolean("launcher") || offlineRec ||
                    (isArchive && useAddin)) {

                if(!isMeeting) {
                    url.append("&hasHTMLContent=" + archiveHasHTMLContent);
                }

                String htmlParam = "";
                String reconnectParam = "";
                if(req.contains("reconnect") && req.getBoolean("reconnect")){
                    reconnectParam = "&reconnect=true";
                }
                if (req.contains("html-view") && !req.getBoolean("html-view")) {
                    htmlParam = "&html-view=false";
                }
                StringBuilder swfParam = new StringBuilder(200);
                url.append("&pacProxyFlag="+pacProxyFlag);

                swfParam.append ("swfUrl="). append(URLEncoder.encode(ctx.getProto() + url)).append(reconnectParam)
                   .append ("&htmlUrl="). append(URLEncoder.encode(ctx.getProto() + path + "?launcher=false" + htmlParam + reconnectParam + params))
                   .append ("&mode=auto").append ("&lang=").append(ctx.getLanguage());

                if (req.contains("session")){
                    swfParam.append ("&close_meeting=javascript:window.close();");
                }

                if (ConfigProperty.htmlClientLaunchEnabled) {
                    String htmlLaunchFeature = AccountFeature.FEATURE_CUSTOM_POD_IN_HTML_CLIENT;
                    Id scoAccountId = sco.getId(Sco.ACCOUNT_ID);
                    Row row = AccountDAL.getSpecificFeature(ctx, scoAccountId, htmlLaunchFeature);
                    swfParam.append("&isHTMLCustomPodEnabled=");
                    if (row != null) {
                        swfParam.append("false");
                    } else {
                        swfParam.append("true");
                    }
                }

                if (!isMeeting) {
                    swfParam.append("&msg=view");
                    swfParam.append("&hasHTMLContent="+archiveHasHTMLContent);
                }

                extra.set("swf-param", swfParam.toString());

                extra.set("fallback-url", path+"?launcher=false");
                extra.set("use-launcher", "true");
                extra.set("custom-typekit-id", ConfigProperty.customTypekitId);
                extra.set("chrome-flash-warning-timeout", ConfigProperty.chromeFlashWarningTimeout);
            }

            extra.set("version", "6,0,65,0");
        }
    }
}
