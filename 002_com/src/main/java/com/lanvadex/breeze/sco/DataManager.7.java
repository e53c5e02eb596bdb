package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.filter.HeaderAuthenticationFilter;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.training.LearningPathManager;
import com.lanvadex.breeze.training.TrainingManager;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher
{

  private static final Logger  logger = LogManager.getLogger(DataManager.class);
  private static class MapInfo extends ActionHandler
  {

    private static void mapInfoContent(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp)
        throws Exception
    {
      if (req.contains(AccessKey.ACCESS_KEY))
      {
        AccessKeyManager.checkAccessKey(ctx, sco.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
      }
      else if (req.getString("path").indexOf(".") == -1)
      { // independent launch
        // checks if permission to launch url is present
        ctx.checkPermissions(4L, sco.getId(Sco.ID));
      }
 
      String path = req.getString("path");
      if (!path.endsWith("/"))
      {
        path += "/";
      }
 
      if (req.contains(Transcript.TICKET))
      {
        StringBuilder url = null;
  
        Row tr = TrackingManager.getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
  
        url = new StringBuilder(path);
   
        String file = getFileName(ctx, req, sco, extra);
  
        // absolute path or relative path?
        if (file.startsWith("/"))
        { // absolute
          path = file;
          url = new StringBuilder(file);
        }
        else
        {
          extra.set("base", url.toString() + extra.getString("base"));
          url.append(file);
        }
        extra.set("base", path.substring(0, path.lastIndexOf('/') + 1));
  
        extra.set("base-path", url.toString());
  
        String aiccURL = evilGetAiccUrl(ctx, req, url.toString(), sco);
        if(url.indexOf("?")==-1){
          url.append("?");
        }else{
          url.append("&");
        }
        url.append(aiccURL);
        extra.set("base-path-aicc", url.toString());
  
        if (extra.contains("content-parameters") && extra.getString("content-parameters") != null
            && !extra.getString("content-parameters").isEmpty())
        {
          String contentParameters = setContentParameters(extra.getString("content-parameters"), extra);
          if (!contentParameters.equals(""))
          {
            url.append("&" + contentParameters);
          }
        }
  
        url.append("&isLive=false");
        
        boolean isMediaContent = false;
        String mediaIcon = null;
  
        Asset asset = new Asset(ScoDAL.getAsset(ctx, sco.getId(Sco.ID), ScoAsset.TYPE_OUTPUT));
  
        Id scoIDForDownloadAccessContent = sco.getId(Sco.ID);
  
        boolean requiresFcsInfo = true;
        
        if(sco.getString(Sco.ICON).equals(Sco.ICON_MP3) || sco.getString(Sco.ICON).equals(Sco.ICON_MP4))
        {
          isMediaContent = true;
          mediaIcon = sco.getString(Sco.ICON);
        }
        
        if(sco.getString(Sco.ICON).equals(Sco.ICON_COURSE))
        {
          Row sourceScoInfo = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
  
          if (sourceScoInfo.getString(Sco.TYPE).equals(Sco.ICON_CONTENT))
          {
            scoIDForDownloadAccessContent = sourceScoInfo.getId(Sco.ID);
          }
          
    
          if(sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_PDF))
          {
            requiresFcsInfo = false;
          }
          
    
          if(sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_MP3) || sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_MP4))
          {
            isMediaContent = true;
            mediaIcon = sourceScoInfo.getString(Sco.ICON);
          }
        }
  
        boolean accessValue = false;
        try
        {
          Row fetchedRow = ACLDAL.getAclFieldValueById(ctx, scoIDForDownloadAccessContent,
                  FieldName.AF_DOWNLOAD_CONTROL_FOR_CONTENT);
          accessValue = fetchedRow.getBoolean(AclField.VALUE);
        }
        catch (StatusException.NoData | StatusException.Invalid e) {
        }
  
        extra.set("download-access", accessValue);
  
        if (Sco.ICON_ARCHIVE == sco.getString(Sco.ICON))
        {
          appendInternalTrackingInfo(ctx, req, resp, url, sco);
        }
        if(requiresFcsInfo)
          appendFcsInfo(ctx, req, resp, url, sco, extra, asset.getString(Asset.PHYSICAL_PATH), asset.getString(Sco.ACCOUNT_ID));
  
        if(req.contains("download"))
          url.append("&download="+URLEncoder.encode(req.getString("download")));
  
        if (isMediaContent)
        {
          // Passing full link to the mediaplayer
          url.insert(0, "/common/ccapps/mediaPlayer/index.html?");
          url.append("&mediaType=" + mediaIcon);
          url.append("&downloadAccess=" + accessValue);
        }
  
        extra.set("url", url.toString());
  
        // if transcript status is review, do not mark it completed.
        extra.set("is-review", tr.getString(Transcript.STATUS).equals(Transcript.STATUS_REVIEW));
        if (extra.getBoolean("is-review") == false)
        {
          Row trInfo = TrackingManager.getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
          boolean hasAssetInteractions = ScoDAL.hasAssetInteractions(ctx, trInfo.getId(Transcript.ASSET_ID));
          if(hasAssetInteractions == false)
          {
            // change the completion status of transcript
            Row newTranscriptInfo = new Transcript(trInfo.getId(Transcript.ID)).set(Transcript.STATUS,
                Transcript.STATUS_COMPLETED);
            Date transcriptDateClosed = null;
            ctx.update(newTranscriptInfo);
            try {
              Row linkTrInfo = TrackingManager.getTranscriptByTicket(ctx, "l-" + req.getString(Transcript.TICKET));
              Row newLingTrInfo = new Transcript(linkTrInfo.getId(Transcript.ID))
                  .set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
              ctx.update(newLingTrInfo);
              try {
                Sco link = new Sco();
                link.set(Sco.ID, linkTrInfo.getId(Transcript.SCO_ID));
                Row curriculum = TrainingManager.fetchCurriculumBySco(ctx, link);
                // Update the status to complete by user by making a session
                Transcript tr1 = new Transcript(trInfo.getId(Transcript.ID));
                tr1.set(Transcript.BYTES_UP, 0L);
                tr1.set(Transcript.BYTES_DOWN, 0L);
                tr1.set(Transcript.SESSION_ID, trInfo.getString(Transcript.SESSION_ID));
                tr1.set(Transcript.PRINCIPAL_ID, trInfo.getString(Transcript.PRINCIPAL_ID));
                tr1.set(Transcript.SESSION_ID, trInfo.getString(Transcript.SESSION_ID));
                tr1.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                LearningPathManager.setLearningObjectTranscript(ctx, linkTrInfo, curriculum, tr1);
              }
              catch (StatusException.NoData data) {}
            }
            catch (StatusException.NoData data) {}
          }
        }
        mapExtAuthInfo(ctx, extra);
      }
    }

    private static void mapExtAuthInfo(Context ctx, Row extra) throws Exception
    {
      ExternalAuthenticationInfo extAuthInfo = ctx.getExtAuthInfo();
      if(extAuthInfo != null && 2 == extAuthInfo.getState() && HeaderAuthenticationFilter.getAuthType().equals(extAuthInfo.getMethod()))
      {
        String user = extAuthInfo.getUser();
        extra.set("custom-header", URLEncoder.encode( HeaderAuthenticationFilter.getHeaderName()+"="+user));
        logger.info("SSO custom header enabled with header (" + HeaderAuthenticationFilter.getHeaderName()+"="+user + ")");
        Set st = extAuthInfo.getHeaders().keySet();
        Iterator itr = st.iterator();
        StringBuilder keysValues=new StringBuilder();
        int i =0;
        while (itr.hasNext()) {
          String headerKey = (String) itr.next();
          String headerValue = (String) extAuthInfo.getHeaders().get(headerKey);
          if(headerKey != null && headerValue != null) {
            if (headerKey.equalsIgnoreCase("cookie") || headerKey.equalsIgnoreCase(HeaderAuthenticationFilter.getHeaderName())) {
              keysValues = keysValues.append("custom_header" + i++).append("=").append(headerKey).append("=").append(URLEncoder.encode(headerValue)).append("&");
            }
          }
        }
        if(keysValues.length()!=0){
          keysValues = keysValues.append("custom_header_count=").append(i);
          // header values may hold session cookies, so only the count is logged
          logger.info("All the headers from extAuth added as custom-header, count: " + i);
          String upSwfParams;
          try {
            upSwfParams = extra.getString("swf-param");
            if (upSwfParams != null)
              upSwfParams = upSwfParams + "&" + keysValues;
            else
              upSwfParams = keysValues.toString();
          } catch (StatusException.Invalid e) {
            upSwfParams = keysValues.toString();
          }
          extra.set("swf-param", upSwfParams);
        }
      }
    }

    private static void mapMeetingLaunchInfo(Context ctx, Row sco, ActionRequest req, ActionResponse resp, Row extra, Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id scoID)
        throws Exception{
      if(ConfigProperty.withoutFlashMeetingLaunchDisabled) {
        meetingLaunch.set("withoutflash", false);
      }
      else{
        Id accountId;
        if(req.contains(Account.ID))
          accountId = req.getId(Account.ID);
        else accountId = ctx.getAccount();
        //check if in-addin Feature is enabled
        Row row = null;
        if(scoIsSeminar){//webinar
          row = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_WEBINAR_LAUNCH_IN_ADDIN);
        }
        else if(scoIsTraining){
          row = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_TRAINING_LAUNCH_IN_ADDIN);
        }
        else if(scoIsMeeting){
          row = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_MEETING_LAUNCH_IN_ADDIN);
        }
        if(row != null)
          meetingLaunch.set("inAddin",true);
      }

      //html Client implementation
      isHTMLClientEnable(ctx, sco, req, resp, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, scoID);

      //fetch acl field value for showLoginLogo
      Id accountId;
      if(req.contains(Account.ID))
        accountId = req.getId(Account.ID);
      else accountId = ctx.getAccount();
      String showLoginLogo = ACLDAL.getAclFieldValue(ctx, accountId, FieldName.AF_SHOW_LOGIN_LOGO);

      try{
        String swfParam = extra.getString("swf-param");
        String urlParam = extra.getString("url");
        swfParam = swfParam + "&showLoginLogo="+showLoginLogo;
        String swfUrlPart = swfParam.split("&htmlUrl=")[0];
        String htmlUrlPart = swfParam.split("&htmlUrl=")[1];
        String opusFlags = "";
        if(meetingLaunch.contains("inApplicationStandardView"))
          opusFlags = opusFlags + "&standardView=" + meetingLaunch.getString("inApplicationStandardView");
        if(meetingLaunch.contains("isEnhancedAudioEnable"))
          opusFlags = opusFlags + "&enhancedAudio=" + meetingLaunch.getString("isEnhancedAudioEnable");

        urlParam = urlParam+opusFlags;
        htmlUrlPart = htmlUrlPart + opusFlags;
        swfUrlPart = swfUrlPart + URLEncoder.encode(opusFlags);

        swfParam = swfUrlPart + "&htmlUrl=" + htmlUrlPart;

        extra.set("swf-param",swfParam);
        extra.set("url",urlParam);

      }
      catch (StatusException.Invalid e){
        logger.info("Swf param does not exist.");
      }

    }

    private static void isHTMLClientEnable(Context ctx, Row sco, ActionRequest req, ActionResponse resp,
        Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id acutualScoId) throws Exception {
      boolean isRecording = (sco.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE));
      boolean rollKillSwitch = false;
      if (ctx.isLoggedIn() && ctx.isMobileRequest()) {
        rollKillSwitch = MeetingManager.isMeetingHost(ctx, acutualScoId, ctx.getUser())
            || MeetingManager.isMeetingPresenter(ctx, acutualScoId, ctx.getUser());
      }

      Id scoId = sco.getId(Sco.ID);
      boolean scoIsEvent = sco.getString(Sco.ICON).equals(Sco.ICON_EVENT);
      Id sourceScoId = sco.getId(Sco.SOURCE_ID);
      if (scoIsEvent && sourceScoId != null) {// events read the settings of their source sco
        scoId = sourceScoId;
      }
      if (!isRecording && (rollKillSwitch || !ConfigProperty.htmlClientLaunchEnabled)) {
        meetingLaunch.set("htmlClientDisabled", true);
      }
      else {
        if(isRecording) {
          try {
            Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_STANDARD_VIEW_ENABLE);
            meetingLaunch.set("inApplicationStandardView", row.getString("value"));
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("inApplicationStandardView", false);
          }
          meetingLaunch.set("inHtmlClient", meetingLaunch.contains("inApplicationStandardView") ? meetingLaunch.getBoolean("inApplicationStandardView") : false);
          try{
            Row row = ACLDAL.getAclFieldValueById(ctx, scoId ,FieldName.AF_RECORDING_ENHANCED_AUDIO_ENABLE);
            meetingLaunch.set("isEnhancedAudioEnable", row.getString("value"));
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("isEnhancedAudioEnable", false);
          }
        }
        else if (scoIsSeminar || scoIsTraining || scoIsMeeting) {
          // add new acl fields to manage the launch of view mode (standard/classic) and view (browser/application)
          addMeetingViewModeSettings(ctx, scoId, req, resp, meetingLaunch, scoIsSeminar,scoIsTraining, scoIsMeeting, acutualScoId);
        }
      }
    }

    private static void addMeetingViewModeSettings(Context ctx, Id scoId, ActionRequest req, ActionResponse resp, Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id acutualScoId)
        throws Exception{
      String standardViewaclField = null;
      String browserHTMLField = null;

      if(scoIsSeminar)
      {
        standardViewaclField = FieldName.AF_WEBINAR_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_WEBINAR_HTML_LAUNCH_NOTALLOWED;
      }
      else if(scoIsTraining)
      {
        standardViewaclField = FieldName.AF_TRAINING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_TRAINING_HTML_LAUNCH_NOTALLOWED;
      }
      else if(scoIsMeeting)
      {
        standardViewaclField = FieldName.AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_MEETING_HTML_LAUNCH_NOTALLOWED;
      }

      boolean isBrowserStandardViewEnabled = true;
      boolean isEnhancedAudioEnable = false;
      if(ConfigProperty.isForceClassicViewInApplication)// if force classic view is enabled
      {
        meetingLaunch.set("inApplicationStandardView", false);
        isBrowserStandardViewEnabled = false;
      }
      else // new launch settings
      {
        Id accountId;
        if(req.contains(Account.ID))
          accountId = req.getId(Account.ID);
        else accountId = ctx.getAccount();
        //check for standard launch feature
        Row row = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_STANDARD_LAUNCH);
        Row row2 = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_CLASSIC_LAUNCH);
        Row row3 = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_ROOM_LAUNCH_SETTINGS);
        // with none of the standard, classic and room launch setting features present, the room launches standard
        if(row==null  && row2 == null && row3 == null) {
          meetingLaunch.set("inApplicationStandardView", true); // launch standard
          isBrowserStandardViewEnabled = true;
        }
        else if(row!=null){
          meetingLaunch.set("inApplicationStandardView", false);  //launch classic
          isBrowserStandardViewEnabled = false;
        }
        else if (row2 != null) {
          meetingLaunch.set("inApplicationStandardView", true); // launch standard
          isBrowserStandardViewEnabled = true;
          //check for enhanced audio
          Row audioRow = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_ENHANCED_AUDIO_IN_HTML_CLIENT);
          if(audioRow != null)
            isEnhancedAudioEnable = true;
        }
        else { // room launch settings: read the values from the acl fields
          try {
            Row standardViewRow = ACLDAL.getAclFieldValueById(ctx, scoId, standardViewaclField);
            meetingLaunch.set("inApplicationStandardView", standardViewRow.getString(AclField.VALUE));

            try {
              if ("true".equals(standardViewRow.getString(AclField.VALUE))) {
                Row htmlFieldRow = ACLDAL.getAclFieldValueById(ctx, scoId, browserHTMLField);
                isBrowserStandardViewEnabled = "true".equals(htmlFieldRow.getString(AclField.VALUE));
              }
              else
                isBrowserStandardViewEnabled = false;
            } catch (StatusException.NoData e) {
              isBrowserStandardViewEnabled = true;
            }

            try{
              if("true".equals(standardViewRow.getString(AclField.VALUE)))
              {
                Row audioRowSG = ACLDAL.getAclFieldValueById(ctx,scoId,FieldName.AF_ENHANCED_AUDIO_ENABLE);
                isEnhancedAudioEnable = "true".equals(audioRowSG.getString("value"));
              }
            }
            catch (StatusException.NoData e) {
              isEnhancedAudioEnable = false;
            }
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("inApplicationStandardView", true);
            isBrowserStandardViewEnabled = true;
            isEnhancedAudioEnable = false;
          }
        }

      }
      meetingLaunch.set("isEnhancedAudioEnable",isEnhancedAudioEnable);
      meetingLaunch.set("inHtmlClient", isBrowserStandardViewEnabled);

    }

  }
}
