/*
 * Registers meeting actions and rebuilds a new room's layout from a template room. It creates
 * three handlers when the class loads. The initialize handler walks the room's source chain to
 * find a template, or falls back to two fixed default ids. It reads that template's layout from a
 * time-limited static cache, or fetches it with "meeting-layout" and deserializes it. It then
 * copies each referenced content item into the room, rewrites the layout's references to point at
 * the copies, and sends the result through "meeting-layout-update". Static helpers also build the
 * media-server instance paths for meetings and recorded-content players.
 */
package com.lanvadex.breeze.meeting;

import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dispatcher holding the meeting handlers and shared helpers; all state is static, so every
 * handler and caller shares one template cache.
 */
public class RTMPManager extends ActionDispatcher {



 private static final  Logger logger = LogManager.getLogger(RTMPManager.class);

 /**
  * Fallback template ids used by meeting-initialize when no ancestor of the room qualifies; they
  * are parsed with Long.parseLong, and the "modern" one is tried before the other.
  */
 public static final String DEFAULT_MEETING_TEMPLATE_SCO_ID = "-8888";
 public static final String DEFAULT_MODERN_MEETING_TEMPLATE_SCO_ID = "-8889";

    /**
     * Runs once at class load; each handler is created only for its constructor's effect and the
     * reference is discarded.
     */
    static
    {
        new MeetingInitialize();
        new SendEventDetailsToMeeting();
        new MeetingRegister();
    }

    /**
     * Cache entry pairing a deserialized layout map with the time it was cached; getTemplateData
     * compares that time with CACHED_TEMPLATE_LIFESPAN to evict it.
     */
    private static class MeetingTemplate
    {
        private Map m_data;
        private Date m_dateCreated;

        private MeetingTemplate( Map data , Date dateCreated )
        {
            m_data = data;
            m_dateCreated = dateCreated;
        }
    }

    /**
     * Application prefix of meeting instance paths, also used in the access-log resource strings
     * of meeting-initialize.
     */
    private static final String APP_MEETING = "meetingas3app";
    /**
     * Accepted values of the "getTemplateOption" request parameter, matched case-insensitively;
     * any other value, or no value, means meeting-or-default.
     */
    public static final String GET_TEMPLATE_OPTION_MEETING_OR_DEFAULT_TEMPLATE = "getMeetingOrDefaultTemplate";
    public static final String GET_TEMPLATE_OPTION_ONLY_MEETING_TEMPLATE = "getOnlyMeetingTemplate";
    public static final String GET_TEMPLATE_OPTION_ONLY_DEFAULT_TEMPLATE = "getOnlyDefaultTemplate";

    /**
     * Lifespan in milliseconds; a configured value must parse as an int or class initialization
     * fails, and the default 5 * 60 * 1000 is 300000 ms, five minutes.
     */
    private static final int CACHED_TEMPLATE_LIFESPAN =
        ConfigProperty.getPropertyMap().containsKey("CACHED_TEMPLATE_LIFESPAN") ?
        Integer.parseInt(ConfigProperty.getPropertyMap().get("CACHED_TEMPLATE_LIFESPAN")) : 5 * 60 * 1000;

    /**
     * Keyed by the decimal string of the template's database id, for example "-8889"; single
     * get/put calls are synchronized by the wrapper, but iteration needs an explicit lock on the
     * map.
     */
    private static Map<String,MeetingTemplate> m_templateCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Copies the map one level and recurses only into values that are HashMap instances (including
     * subclasses); lists and other Map types are shared by reference, so changes made inside them
     * still reach the source map.
     */
    private static Map deepCopy( Map map )
    {
        Map copiedMap = new HashMap();

        Iterator keyIter = map.keySet().iterator();

        while( keyIter.hasNext() )
        {
            Object key = keyIter.next();
            Object obj = map.get(key);
            if (obj instanceof HashMap)
            {
                copiedMap.put(key, deepCopy((HashMap)obj));
            }
            else
            {
                copiedMap.put(key, obj);
            }
        }

        return copiedMap;
    }

    /**
     * Sweeps the whole cache first, removing every entry older than the lifespan relative to date,
     * then looks up id. With a 300000 ms lifespan, an entry cached at t=1000 is evicted at
     * t=301001 (difference 301000) but kept at t=301000, because the test is strict. Returns null
     * when the id is absent or was just evicted.
     */
    private static Map getTemplateData( String id, Date date )
    {
        // Holding the map's monitor is required while iterating a synchronizedMap; without it a
        // concurrent cacheTemplateData could cause a ConcurrentModificationException.
        synchronized( m_templateCache )
        {
            Iterator<String> keyIter = m_templateCache.keySet().iterator();

            while( keyIter.hasNext() )
            {
                String key = keyIter.next();
                MeetingTemplate template = m_templateCache.get( key );

                if( date.getTime() - template.m_dateCreated.getTime() > CACHED_TEMPLATE_LIFESPAN )
                {
                    // Removing through the iterator is the only way to delete during iteration
                    // without a ConcurrentModificationException.
                    keyIter.remove();
                    logger.info( "RTMPManager: cached template " + key + " has expired." );
                }
            }

            MeetingTemplate template = m_templateCache.get( id );

            if( template == null )
                return null;
            else
                return deepCopy( template.m_data );
        }
    }

    /**
     * True only when the sco id has a cache entry and its meeting instance is running on this
     * host. No expiry sweep is done here, so an expired entry that has not yet been swept still
     * counts. Any exception, including a failed id lookup, yields false.
     */
    public static boolean isTemplateActive(Context ctx, Row sco)
    {
        boolean isActive = false;
        String id = null;

        try{
            id = sco.getString(Sco.ID);
            MeetingTemplate template = m_templateCache.get( id );
            if( template != null )
            {
                logger.info("sco " + id + " is a previously cached template, check whether it is active on this host");
                String instanceName = getMeetingInstance(sco.getId(Sco.ACCOUNT_ID), sco.getId(Sco.ID));
                if(RTMPHandler.isRunningOnHost(instanceName))
                {
                    isActive = true;
                }
            }
        }
        catch(Exception ex)
        {
            logger.info("unable to determine if " + id + " is an active template");
        }

        return isActive;
    }

    /**
     * Stores the caller's map itself, replacing any entry with the same id and resetting its time,
     * and returns a deep copy so the caller can edit the result without touching the cache.
     */
    private static Map cacheTemplateData( String id, Map data, Date date )
    {
        synchronized( m_templateCache )
        {
            m_templateCache.put( id, new MeetingTemplate( data, date ) );
            logger.info( "RTMPManager: caching template " + id + "." );
            return deepCopy( data );
        }
    }

    /**
     * Builds "<app>/<account db id>/<sco db id>"; account 7 and sco 42 give "meetingas3app/7/42".
     */
    public static String getMeetingInstance( Id account, Id sco )
        throws Exception
    {
        return APP_MEETING + "/" +
           account.getDatabaseId() + "/" + sco.getDatabaseId();
    }

    /**
     * Picks the player app and folder from the sco row. Only a sco with the archive icon and a
     * non-empty connect-version ACL field gets "flvplayeras3app"; every other sco gets
     * "flvplayerapp". The folder is "output" when the version is above 0 and "input" otherwise.
     * Account 7, sco 42, version 3, with the field set, gives "flvplayeras3app/7/42-3/output".
     */
    public static String getFlvPlayerInstance( Context ctx, Id account, Id sco )
        throws Exception
    {
        Row scoInfo = ctx.fetch( new Sco( sco ) );
        String connectVersion = "";
        if( scoInfo.contains( Sco.ICON ) && Sco.ICON_ARCHIVE.equals( scoInfo.getString( Sco.ICON ) ) )
        {
            try
            {
                AclField connectVersionField = new AclField();
                connectVersionField.set( AclField.ID, scoInfo.getId( Sco.ID ) );
                connectVersionField.set( AclField.FIELD_ID , FieldName.AF_CONNECT_VERSION );
                Row connectVersionFieldInfo = ctx.fetch( connectVersionField );
                connectVersion = connectVersionFieldInfo.getString( AclField.VALUE );
            }
            catch( StatusException.NoData noData )
            {

            }
        }
        String appName = "flvplayeras3app";
        String folderName = "output";

        if (connectVersion == null || "".equals(connectVersion) )
            appName = "flvplayerapp";

        if( scoInfo.getLong( Sco.VERSION ) > 0 )
            folderName = "output";
        else
            folderName = "input";

        return appName + "/" + account.getDatabaseId() + "/"
                + sco.getDatabaseId() + "-" + scoInfo.getLong( Sco.VERSION ) + "/" + folderName;

    }

    /**
     * Builds the link details for one file-share item: "scoId" and "downloadUrl" of the clone, and
     * "name" and "size". The map stays empty when no usable asset or file entry exists, and
     * becomes null when the root sco cannot be fetched.
     */
    static private Map getFileSharePodScoDetails(Context ctx, Row contentSco, Row clonedSco) throws Exception
    {
        Row output = ScoManager.getAsset( ctx,  contentSco.getId( Sco.SOURCE_ID ), ScoAsset.TYPE_OUTPUT );
        Id targetAssetId = output.getId( ScoAsset.ASSET_ID );

        Map hash = new HashMap();
        if ( targetAssetId != null )
        {
            Row assetInfo = ctx.fetch( new Asset( targetAssetId ) );

            long fileCount = assetInfo.getLong( Asset.FILE_COUNT );
            if (fileCount > 0)
            {
                // The output asset holds files, so use the source asset instead when there is one
                try
                {
                    Row source = ScoManager.getAsset( ctx,  contentSco.getId( Sco.SOURCE_ID ), ScoAsset.TYPE_SOURCE );
                    targetAssetId = source.getId( ScoAsset.ASSET_ID );
                }
                catch (StatusException.NoData ex)
                {
                    //do nothing
                }
            }

            // targetAssetId can be null here only when the source-asset row had no asset id; the
            // map is then returned empty.
            if (targetAssetId != null)
            {
                assetInfo = ctx.fetch( new Asset( targetAssetId ) );
                Rows aEntries = ctx.fetchRows( new AssetEntry( targetAssetId ) );

                String fileName = null;
                Row entry = null;
                Iterator<Row> iterator = aEntries.iterator();
                // Takes the first entry whose path-encoded name does not start with "/"; the loop
                // ends as soon as fileName is set, so later entries are ignored.
                while (iterator.hasNext() && fileName == null)
                {
                    entry = iterator.next();
                    String entryFileName = DataManager.pathEncodePublic(entry.getString(AssetEntry.FILENAME));
                    if (entryFileName.startsWith("/"))
                    {
                        //skip shared folders
                        continue;
                    }
                    fileName = entryFileName;
                }

                if ( fileName != null )
                {
                    // The URL is split at its last "/"; a URL ending in "/doc.pdf" yields name
                    // "doc.pdf" and a url prefix that ends with "/", and both are passed to
                    // /system/download as separate query parameters.
                    String url = ScoManager.getAccountEncodedScoURL( clonedSco.getString( Sco.URL), clonedSco.getId( Sco.ACCOUNT_ID ) ) + ScoAsset.TYPE_OUTPUT + "/" + fileName;
                    String name = url.substring( url.lastIndexOf('/') + 1);
                    url = url.substring(0, url.length() - name.length());

                    url = "/system/download?download-url=" + url + "&name=" + name;
                    hash.put("scoId", clonedSco.getString(Sco.ID));
                    hash.put( "downloadUrl", url );

                    // walk up the source chain to the original sco
                    do
                    {
                        // contentSco had a source id when this method began, so at least one step
                        // is taken; the loop stops at the first sco with no source.
                        contentSco = new Sco(ctx, ScoDAL.getScoInfo(ctx, contentSco.getId(Sco.SOURCE_ID)));
                    }
                    while (contentSco.getId(Sco.SOURCE_ID) != null);

                    //this is the original sco which has the name of the file shared into the shared pod
                    try
                    {
                        Row contentSource = ctx.fetch( new Sco( contentSco.getId( Sco.ID ) ));
                        hash.put( "name", contentSource.getString( Sco.NAME ) );
                        // The size comes from whichever asset was chosen above (source or output),
                        // while the name comes from the root of the source chain.
                        hash.put( "size", assetInfo.getString( Asset.BYTE_COUNT ) );
                    }
                    catch (StatusException.NoData e)
                    {
                        // A null result is still stored by fixFileSharePod as the value of the
                        // cloned sco's link.
                        hash = null;
                    }
                }
            }
        }

        return hash;
    }

 /**
  * Handler for "meeting-initialize": copies a template layout into the requested room, cloning the
  * content the layout references.
  */
 private static class MeetingInitialize extends ActionHandler
 {

    public String getName()
    {
        return "meeting-initialize";
    }

    public int getUpdate()
    {
        return 2;
    }

    public long getAccess()
    {
        return 5;
    }

    public String getModuleId()
    {
        return "MEETING";    // ID of the module to which this action belongs
    }

    /**
     * Order matters: permission is checked before anything is read, the template is chosen and
     * loaded, its references are rewritten against the room, and only then is the layout written,
     * with the read and write phases timed separately.
     */
    public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception
    {
        long startTime = System.currentTimeMillis();
        ctx.checkPermissions( 0x4L, req.getId( Sco.ID ) );

        Row scoInfo = ctx.fetch( new Sco( req.getId( Sco.ID ) ) );

        Row currentScoInfo = scoInfo;
        Id sourceScoId = null;

        // Defaults to meeting-or-default; an unrecognized option value silently keeps that
        // default.
        String getTemplateOption = GET_TEMPLATE_OPTION_MEETING_OR_DEFAULT_TEMPLATE;
        if (req.contains("getTemplateOption"))
        {
            String templateOption = req.getString("getTemplateOption");
            if( GET_TEMPLATE_OPTION_ONLY_MEETING_TEMPLATE.equalsIgnoreCase(templateOption) )
                getTemplateOption = GET_TEMPLATE_OPTION_ONLY_MEETING_TEMPLATE;
            else if( GET_TEMPLATE_OPTION_ONLY_DEFAULT_TEMPLATE.equalsIgnoreCase(templateOption) )
                getTemplateOption = GET_TEMPLATE_OPTION_ONLY_DEFAULT_TEMPLATE;
        }

        // Walks ancestors only, starting at the room's source, so the room itself is never its own
        // template. An ancestor qualifies when its version is above 0 or it has a primary host;
        // with version 0 and a host, the meeting's running status decides instead. The first
        // ancestor that qualifies becomes the template.
        if( !getTemplateOption.equals(GET_TEMPLATE_OPTION_ONLY_DEFAULT_TEMPLATE) ) {
            for( int i = 1; !currentScoInfo.isNull( Sco.SOURCE_ID ); i++ ) {
                currentScoInfo = ctx.fetch( new Sco( currentScoInfo.getId( Sco.SOURCE_ID ) ) );
                Row hosts = CommServerDAL.getHostIds( ctx, currentScoInfo.getId( Sco.ID ) );
                boolean isInitialized = currentScoInfo.getLong( Sco.VERSION ) > 0L || !hosts.isNull( "primary-host-id" );
                if( currentScoInfo.getLong( Sco.VERSION ) == 0L && !hosts.isNull( "primary-host-id" ) ) {
                    isInitialized = MeetingManager.meetingRunningStatus( ctx, hosts, currentScoInfo.getId( Sco.ID ), currentScoInfo.getId( Sco.ACCOUNT_ID ) );
                    logger.info( "Meeting with new template with version 0 and template scoid = " + currentScoInfo.getId( Sco.ID ).getDatabaseId() + " and status = " + isInitialized );
                }

                // The check runs after the 50th ancestor is fetched but before isInitialized is
                // tested, so only the first 49 ancestors can be chosen, and a longer chain throws
                // even if its 50th ancestor would qualify.
                if( i == 50 ) {
                    throw new StatusException.InternalError( new Exception( "Infinite loop, circular source sco relationship!" ) );
                }

                if( isInitialized ) {
                    sourceScoId = currentScoInfo.getId( Sco.ID );

                    break;
                }
            }
        }

        // Reached with the only-default option, or when no ancestor qualified; the only-meeting
        // option then fails with NoData instead of falling back.
        if( sourceScoId == null ) {

            if( getTemplateOption.equals(GET_TEMPLATE_OPTION_ONLY_MEETING_TEMPLATE) ) {
                logger.info("RTMPManager: room " + scoInfo.getString(Sco.ID) + " does not have template data!");

                throw new StatusException.NoData();
            }
            else {
                try {
                    final long defaultSourceScoId = Long.parseLong(DEFAULT_MODERN_MEETING_TEMPLATE_SCO_ID);
                    // Anonymous Id overriding only getDatabaseId, enough for lookups keyed by the
                    // numeric id.
                    sourceScoId = new Id() {
                        private final long value = defaultSourceScoId;

                        @Override
                        public long getDatabaseId() {
                            return value;
                        }
                    };

                    // The lookup's result is discarded; if it or the fetch below throws NoData,
                    // the catch switches to the older default template.
                    ScoDAL.getScoByScourceSco(ctx, sourceScoId, ctx.getAccount());

                    logger.info("RTMPManager: room " + scoInfo.getString( Sco.ID ) + " fetching data from new default " +
                        "template:" + DEFAULT_MODERN_MEETING_TEMPLATE_SCO_ID);
                    currentScoInfo = ctx.fetch( new Sco( sourceScoId ) );
                }
                catch( StatusException.NoData noData ) {
                    logger.info("RTMPManager: room " + scoInfo.getString( Sco.ID ) + " fetching data from default " +
                        "template:" + DEFAULT_MEETING_TEMPLATE_SCO_ID);

                    final long defaultSourceScoId = Long.parseLong(DEFAULT_MEETING_TEMPLATE_SCO_ID);
                    sourceScoId = new Id() {
                        private final long value = defaultSourceScoId;
                        @Override

                        public long getDatabaseId() {
                            return value;
                        }
                    };

                    // If this fetch also throws NoData, the exception leaves execute and the room
                    // gets no layout.
                    currentScoInfo = ctx.fetch(new Sco(sourceScoId));
                }
            }
        }

        // The cache key is the template's decimal database id, so every room that uses the same
        // template shares one cached layout.
        Map layout = getTemplateData( String.valueOf( sourceScoId.getDatabaseId() ), ctx.getDate() );
        if( layout == null ) {
            // On a cache miss the layout is requested by template id alone; the "room-layout"
            // string of the response is base64 text that decodes to Java-serialized bytes, and the
            // object read must be a HashMap or the cast fails.
            ActionRequest layoutReq = new ActionRequest( new HashMap(), ctx );
            layoutReq.set( Sco.ID, sourceScoId );

            ActionResponse layoutResp = new ActionResponse();

            ctx.dispatch( "meeting-layout", layoutReq, layoutResp );

            byte[] layoutBytes = TextUtil.base64decode( ((Row)layoutResp.getResponse( "room-layout" )).getString( "room-layout" ) );

            ByteArrayInputStream bStream =
                new ByteArrayInputStream( layoutBytes );

            ObjectInputStream iStream =
                new ObjectInputStream( bStream );

            layout = cacheTemplateData( String.valueOf( sourceScoId.getDatabaseId() ),
                                        (HashMap) iStream.readObject(),
                                        ctx.getDate() );
        }

        if( layout == null )
            throw new StatusException.NoData();

        // Duration is whole seconds by integer division, so a phase shorter than one second logs
        // "0"; the id array holds the template id and then the room id.
        Log.access.log( "MEETING",
                        "IA_MEETING_TMP_READ",
                        ctx.getUserDesc(),
                        APP_MEETING + "/" + scoInfo.getString( Sco.ACCOUNT_ID ) + "/" +
                                             scoInfo.getString( Sco.ID ) +
                        " : " + TextUtil.mapToString(req.getMap()),
                        String.valueOf( (System.currentTimeMillis() - startTime) / 1000),
                        new String[] { String.valueOf( sourceScoId.getDatabaseId() ),  scoInfo.getString( Sco.ID ) },
                        ctx.getDBLogicalIO(),
                        String.valueOf( ctx.getDBRowUpdateCount() ) );
        // Reset so that the second log entry measures only the rewrite and the update dispatch.
        startTime = System.currentTimeMillis();
        /*
            Pods may point to the template's contents.
            Fix all the pods here so that contents get copied from the template, and pods point to the new content copies.
        */
        Map pods = (Map)((Map)layout.get("pods")).get("pods");
        Iterator iter =pods.values().iterator();
             while(iter.hasNext()){
              Object obj = iter.next();
              if(obj instanceof Map){
                Map pod = (Map) obj;
                String podType = (String)pod.get("type");
                if(podType.equals("FtContent")){
                    fixContentPod(ctx,scoInfo,pod);
                } else if (podType.equals("FtFileShare")) {
                    fixFileSharePod(ctx,scoInfo,pod);
                }
               }
             }

        // The background reference is rewritten only when "roomBG" is a map; any other value is
        // left as it is.
        if( layout.containsKey( "roomBG" ) && layout.get( "roomBG" ) instanceof Map )
        {
            //roomBG has similar sco as use in content pod
            fixRoomBg( ctx , scoInfo , layout );
        }
        if( layout.containsKey( "contentManagerData" ) && layout.get( "contentManagerData" ) instanceof Map )
            fixContentManager( ctx , scoInfo , (Map)layout.get("contentManagerData"));


        // The rewritten layout becomes the body of the update request for the requested room and
        // account; the three optional flags are forwarded only when the caller sent them.
        ActionRequest layoutSetReq = new ActionRequest( layout, ctx );
        layoutSetReq.set( Sco.ID, req.getId( Sco.ID ) );
        layoutSetReq.set( Sco.ACCOUNT_ID, req.getId( Sco.ACCOUNT_ID ) );
        
        if (req.contains("getTemplateToResetLayout")) {
        	layoutSetReq.set("getTemplateToResetLayout", req.getString("getTemplateToResetLayout"));
        }

        if (req.contains("resetInvokerClient")) {
        	layoutSetReq.set("resetInvokerClient", req.getString("resetInvokerClient"));
        }

        if (req.contains("getTemplateOption")) {
            layoutSetReq.set("getTemplateOption", req.getString("getTemplateOption"));
        }
        
        ActionResponse layoutSetResp = new ActionResponse();

        ctx.dispatch( "meeting-layout-update", layoutSetReq, layoutSetResp );


        Log.access.log( "MEETING",
                        "IA_MEETING_TMP_WRITTEN",
                        ctx.getUserDesc(),
                        APP_MEETING + "/" + scoInfo.getString( Sco.ACCOUNT_ID ) + "/" +
                                             scoInfo.getString( Sco.ID ) +
                        " : " + TextUtil.mapToString(req.getMap()),
                        String.valueOf( (System.currentTimeMillis() - startTime) / 1000),
                        new String[] { String.valueOf( sourceScoId.getDatabaseId() ),  scoInfo.getString( Sco.ID ) },
                        ctx.getDBLogicalIO(),
                        String.valueOf( ctx.getDBRowUpdateCount() ) );
    }

    /**
     * Copies the background image sco into the room and repoints roomBG's url at the copy. The sco
     * id may be a String, a Double (12345.0 becomes "12345") or any other object via toString; a
     * missing or blank id leaves roomBG unchanged.
     */
    private void fixRoomBg(Context ctx,Row scoInfo ,Map layout) throws Exception, StatusException.Invalid{
            Map roomBg = (Map)layout.get("roomBG");
        if( roomBg.containsKey( "sco" ) )
            {
                Object scoIdObj = roomBg.get("sco" );
                String scoId = null;
                if( scoIdObj instanceof String )
                    scoId =  (String)scoIdObj;
                else if( scoIdObj instanceof Double )
                    scoId =  String.valueOf( ((Double)scoIdObj).longValue() );
                else if( scoIdObj != null )
                    scoId =  scoIdObj.toString();
                if( scoId == null || scoId.trim().length() == 0 )
                {
                    return;
                }

                Row backgroundImg = ctx.fetch( new Sco().set( Sco.ID, scoId) );

                Sco clonedSco = null;
                try
                {
                    // On a Duplicate, the room already holds an item with this name, so the
                    // existing sco found by folder and name is reused.
                    clonedSco = ScoManager.copyOrLink( ctx, new Sco( ctx, backgroundImg ), new Sco( ctx, scoInfo ),
                                                        true, false );
                }
                catch( StatusException.Invalid.Duplicate dup )
                {
                    logger.info(  "RTMPManager: duplicated background img sco (" +
                                   backgroundImg.getString( Sco.NAME ) + ") for meeting " +
                                   scoInfo.getId( Sco.ID ).getDatabaseId() + "." );

                    clonedSco = new Sco( MeetingDAL.getScoByFolderAndName( ctx,
                                                                           scoInfo.getId( Sco.ID ),
                                                                           backgroundImg.getString( Sco.NAME ) ) );
                }


                // For "/_a7/foo/bg.jpg" the prefix is "/_a7/foo/", and for "/foo/bg.jpg" it is
                // "/foo/"; both leave scoFile "bg.jpg". If the needed slash is missing, indexOf
                // gives -1, the prefix is empty and scoFile is the whole string.
                String fileName = (String)roomBg.get("url");
                // strip the leading sco folder, plus the account folder when present
                String scoUrl =  ( fileName.indexOf( "/_a" ) == -1 ) ?
                                fileName.substring( 0, fileName.indexOf( '/', 1 ) + 1 ) :
                                fileName.substring( 0, fileName.indexOf( '/', fileName.indexOf( '/', 1 ) + 1 ) + 1 );
                String scoFile = fileName.substring( scoUrl.length() );
                // Unlike the content pods, the background url gets the clone's URL with no "/_a"
                // account prefix.
                roomBg.put("url" , clonedSco.getString( Sco.URL ) + scoFile );

        }
    }

    /**
     * Re-keys the pod's links map: each usable sco id key is cloned into the room, removed from
     * the original map and re-added under the clone's id, with its old value replaced by the
     * file-share details. If two keys resolve to the same clone, the later one wins.
     */
    private void fixFileSharePod(Context ctx,Row scoInfo,Map pod) throws Exception,
            StatusException.Invalid
    {
        Map contentData = (Map)pod.get("contentData");
        Map links = (Map) contentData.get("links");
        Map newLinks = new HashMap();
        Iterator allLinks = links.keySet().iterator();
        Map fileSharePodScoDetails = null;
        while(allLinks.hasNext()){
                Object scoIdObj = allLinks.next();
                links.get(scoIdObj);
                String scoId = null;
                if( scoIdObj instanceof String )
                {
                    scoId =  (String)scoIdObj;
                }
                else if( scoIdObj instanceof Double )
                {
                    scoId =  String.valueOf( ((Double)scoIdObj).longValue() );
                }
                else if( scoIdObj != null )
                {
                    scoId =  scoIdObj.toString();
                }
                if( scoId == null || scoId.trim().length() == 0 )
                {
                    continue;
                }

                Row contentSco = ctx.fetch( new Sco().set( Sco.ID, scoId ) ) ;
                Sco clonedSco = null;
                try
                {
                    clonedSco = ScoManager.copyOrLink( ctx, new Sco( ctx, contentSco ), new Sco( ctx,  scoInfo ),
                                                            true, false );
                }
                catch( StatusException.Invalid.Duplicate dup )
                {
                    logger.info(  "RTMPManager: duplicated content sco (" +
                                   contentSco.getString( Sco.NAME ) + ") for meeting " +
                                   scoInfo.getId( Sco.ID ).getDatabaseId() + "." );

                    clonedSco = new Sco( MeetingDAL.getScoByFolderAndName( ctx,
                                                                           scoInfo.getId( Sco.ID ),
                                                                           contentSco.getString( Sco.NAME ) ) );
                }

                fileSharePodScoDetails = getFileSharePodScoDetails(ctx, contentSco, clonedSco);
                allLinks.remove();
                newLinks.put(clonedSco.getString( "sco-id" ), fileSharePodScoDetails);
        }
        // When no key was usable, newLinks is empty and the original map stays, untouched because
        // no key was removed.
        if (newLinks.size() > 0)
        {
            contentData.put("links", newLinks);
        }
    }

    /**
     * Rewrites document descriptors in contentDb to point at copies inside the room. Entries are
     * skipped when their key is not a whole number, when they lack a "documentDescriptor", or when
     * the descriptor has no scoID. Content that cannot be fetched is logged and skipped, and the
     * other entries are still processed.
     */
    private void fixContentManager( Context ctx, Row scoInfo, Map contentManagerData )
        throws Exception
    {
        if( !contentManagerData.containsKey( "contentDb" ) ) {
            return;
        }

        Map contentDb = (Map) contentManagerData.get( "contentDb" );

        Iterator iter = contentDb.keySet().iterator();
        while( iter.hasNext() ) {
            Object ctIdObj = iter.next();
            String ctIdStr = null;

            if( ctIdObj instanceof String ) {
                ctIdStr = (String) ctIdObj;
            }
            else if( ctIdObj instanceof Double ) {
                ctIdStr = String.valueOf( ( (Double) ctIdObj ).longValue() );
            }
            else if( ctIdObj != null ) {
                ctIdStr = ctIdObj.toString();
            }

            if( ctIdStr == null || ctIdStr.trim().length() == 0 ) {
                continue;
            }

            // A key such as "abc" fails to parse and the entry is skipped; a Double key was
            // already reduced to its whole part above.
            Long ctId = null;

            try {
                ctId = Long.parseLong( ctIdStr );
            } catch (Exception e) {
            }

            if( ctId == null ) {
                continue;
            }

            Map contentDescriptor = (Map) contentDb.get( ctIdObj );

            if( !contentDescriptor.containsKey( "documentDescriptor" ) ) {
                continue;
            }

            Map docDesc = (Map) contentDescriptor.get( "documentDescriptor" );

            Object scoIdObj = docDesc.get( "scoID" );
            String scoId = null;

            if( scoIdObj instanceof String ) {
                scoId =  (String)scoIdObj;
            }
            else if( scoIdObj instanceof Double ) {
                scoId =  String.valueOf( ((Double)scoIdObj).longValue() );
            }
            else if( scoIdObj != null ) {
                scoId =  scoIdObj.toString();
            }

            // If sco Id is null or empty, then continue without any further processing.
            // If content is not sco based the scoId might be NULL.
            if( scoId == null || scoId.trim().length() == 0 ) {
                continue;
            }

            // This parse is outside the try below, so a non-numeric scoID throws
            // NumberFormatException out of execute.
            Long id = Long.parseLong(scoId);

            //Code to fix the scoID pointing to a template based on sourceScoID
            // A non-negative id already names real content, no need to find a new sco-id
            if (id < 0){
                final long defaultSourceScoId = id;
                Id scId = new Id() {
                    private final long value = defaultSourceScoId;

                    @Override
                    public long getDatabaseId() {
                        return value;
                    }
                };
                Id acId = scoInfo.getId(Sco.ACCOUNT_ID);
                Row sco = null ;
                try
                {
                    // A negative id is treated as the source-sco id of content in the room's
                    // account; when no such sco exists the entry is skipped.
                    sco = ScoDAL.getScoByScourceSco(ctx, scId, acId);
                }
                catch (StatusException.NoData e2)
                {
                    logger.info("RTMPManager : content does not exist  for sourceSco : " + scoId);
                }
                if (sco == null) {
                    continue;
                }
                scoId = sco.getString( Sco.ID );
            }

            try {
                Row contentSco = ctx.fetch( new Sco().set( Sco.ID, scoId ) ) ;
                Sco clonedSco = null;

                try
                {
                    clonedSco = ScoManager.copyOrLink( ctx, new Sco( ctx, contentSco ), new Sco( ctx,  scoInfo ),
                                                            true, false );
                }
                catch( StatusException.Invalid.Duplicate dup )
                {
                    logger.info(  "RTMPManager: duplicated content sco (" +
                            contentSco.getString( Sco.NAME ) + ") for meeting " +
                            scoInfo.getId( Sco.ID ).getDatabaseId() + "." );

                    clonedSco = new Sco( MeetingDAL.getScoByFolderAndName( ctx,
                            scoInfo.getId( Sco.ID ),
                            contentSco.getString( Sco.NAME ) ) );
                }

                // Only descriptors that held a negative id get scoID replaced with the clone's id
                // and scoPath set; with several assets of type 0, the last one iterated sets
                // scoPath.
                if (id < 0 ) {
                    String clonedScoId =   clonedSco.getString(Sco.ID) ;
                    docDesc.put("scoID", clonedScoId);
                    //also find and set scoPath for it
                    Rows assets = ScoDAL.getScoAssets( ctx, clonedSco.getId( Sco.ID ), false, null );
                    logger.info("RTMPManager : setting id in docDesc for scoID : " + scoId + " clonedScoID: " + clonedScoId);

                    for( Iterator i = assets.iterator(); i.hasNext(); )
                    {
                        Row row = (Row)i.next();
                        ScoAsset asset = new ScoAsset(row);
                        if (asset.getLong( ScoAsset.TYPE) == 0L) {
                            String path = asset.getString( Asset.PHYSICAL_PATH);
                            logger.info("RTMPManager : setting path in docDesc  : " + path);
                            docDesc.put("scoPath", path);
                        }
                    }
                    logger.info("RTMPManager : scoID from doc: " + docDesc.get("scoID") + "and path : " + docDesc.get("scoPath"));
                }
                String type = (String)docDesc.get("theType");

                // A pdf2swf source gets contentOutputPath from the clone's encoded URL plus
                // "default/"; the four media types keep theUrl; every other type has theUrl
                // rebuilt as "/_a" + clone account + clone URL + file.
                if( Sco.ICON_PDF2SWF.equals( contentSco.getString( Sco.ICON ) ) ) {
                    docDesc.put( "contentOutputPath",
                                 ScoManager.getAccountEncodedScoURL( clonedSco.getString( Sco.URL),
                                                                     scoInfo.getId( Sco.ACCOUNT_ID ) ) + "default/" );
                }
                else if (Sco.ICON_FLV.equals( type ) ||
                         Sco.ICON_MP3.equals( type ) ||
                         Sco.ICON_F4V.equals( type ) ||
                         Sco.ICON_MP4.equals( type )) {
                    // media content keeps its url
                }
                else {
                    String fileName = (String)docDesc.get("theUrl");
                    // strip the leading sco folder, plus the account folder when present
                    String scoUrl =  ( fileName.indexOf( "/_a" ) == -1 ) ?
                                    fileName.substring( 0, fileName.indexOf( '/', 1 ) + 1 ) :
                                    fileName.substring( 0, fileName.indexOf( '/', fileName.indexOf( '/', 1 ) + 1 ) + 1 );
                String scoFile = fileName.substring( scoUrl.length() );
                    docDesc.put( "theUrl" , "/_a" + clonedSco.getString( Sco.ACCOUNT_ID ) + clonedSco.getString( Sco.URL ) + scoFile );
            }
            }
            catch(StatusException.NoData e)
            {
                // NoData from the fetch or from copyOrLink's fallback lookup lands here.
                logger.error("Content with sco-id:" + scoId + " is disabled and therefore cannot be inherited to a new meeting");
            }
        }
    }

    /**
     * Clones the single sco named by contentData's "sco" into the room and rewrites the pod's file
     * reference; a missing or blank id leaves the pod unchanged. As in fixContentManager, a
     * pdf2swf source gets an output path, here under "content-output-path".
     */
    private void fixContentPod(Context ctx,Row scoInfo,Map pod) throws Exception,
            StatusException.Invalid
    {
        Map contentData = (Map)pod.get("contentData");
        Object scoIdObj = contentData.get("sco" );
        String scoId =  null;
        if( scoIdObj instanceof String ) {
            scoId =  (String)scoIdObj;
        } else if( scoIdObj instanceof Double ) {
            scoId =  String.valueOf( ((Double)scoIdObj).longValue() );
        } else if( scoIdObj != null ) {
            scoId =  scoIdObj.toString();
        }
        if( scoId == null || scoId.trim().length() == 0 ) return;
        Row contentSco = ctx.fetch( new Sco().set( Sco.ID, scoId ) ) ;
       Sco clonedSco = null;
        try {
                clonedSco =  ScoManager.copyOrLink( ctx,
                                               new Sco( ctx,
                                                        contentSco ),
                                               new Sco( ctx,  scoInfo ),
                                               true, false );
        }
        catch( StatusException.Invalid.Duplicate dup )
        {
             logger.info(  "RTMPManager: duplicated content sco (" +
                           contentSco.getString( Sco.NAME ) + ") for meeting " +
                           scoInfo.getId( Sco.ID ).getDatabaseId() + "." );

                    clonedSco = new Sco( MeetingDAL.getScoByFolderAndName( ctx,
                                                                           scoInfo.getId( Sco.ID ),
                                                                           contentSco.getString( Sco.NAME ) ) );
        }
                // Only the exact type "flv" keeps its fileName; for example, a clone of account 7
                // with URL "/room2/" turns "/_a3/old/slides.swf" into "/_a7/room2/slides.swf".
                String type = (String)contentData.get("type");

                if( Sco.ICON_PDF2SWF.equals( contentSco.getString( Sco.ICON ) ) ) {
                    contentData.put( "content-output-path",
                                    ScoManager.getAccountEncodedScoURL( clonedSco.getString( Sco.URL),
                                                                        scoInfo.getId( Sco.ACCOUNT_ID ) ) + "default/" );


                }
                else if( !"flv".equals(type) )  {
                    String fileName = (String)contentData.get("fileName");
                    // strip the leading sco folder, plus the account folder when present
                    String scoUrl =  ( fileName.indexOf( "/_a" ) == -1 ) ?
                                    fileName.substring( 0, fileName.indexOf( '/', 1 ) + 1 ) :
                                    fileName.substring( 0, fileName.indexOf( '/', fileName.indexOf( '/', 1 ) + 1 ) + 1 );
                    String scoFile = fileName.substring( scoUrl.length() );
                    contentData.put( "fileName" , "/_a" + clonedSco.getString( Sco.ACCOUNT_ID ) + clonedSco.getString( Sco.URL ) + scoFile );
                }
    }
 }

 /**
  * The room's registration once it runs on the media server (RTMPHandler keeps is-active-host of
  * the answer): whether this host is the primary host of the room's session.
  */
 private static class MeetingRegister extends ActionHandler
 {
    public String getName() { return "meeting-register"; }
    public int getUpdate() { return 1; }
    public long getAccess() { return 5; }
    public String getModuleId() { return "MEETING"; }

    /**
     * Active only when a primary host is recorded and its database id equals this host's
     * configured id; with no primary host the result is false and getId is not called. The answer
     * row holds a single boolean under "is-active-host".
     */
    public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception
    {
        Row hosts = CommServerDAL.getHostIds( ctx, req.getId( Sco.ID ) );
        boolean active = !hosts.isNull( "primary-host-id" )
            && hosts.getId( "primary-host-id" ).getDatabaseId() == ConfigProperty.hostId.getDatabaseId();
        resp.add( "meeting-register", Row.emptyRow().set( "is-active-host", active ) );
    }
 }

 private static class SendEventDetailsToMeeting extends ActionHandler
 {

    public String getName()
    {
        return "send-event-details-to-meeting";
    }

    public int getUpdate()
    {
        return 1;
    }

    public long getAccess()
    {
        return 5;
    }

    public String getModuleId()
    {
        return "MEETING";    // ID of the module to which this action belongs
    }

    /**
     * Forwards the event's id, name, URL and tracking signature, plus an isEvent flag, to the
     * meeting named by meetingScoId through "meeting-event-details-update". Both ids are logged
     * before the permission check, so denied calls still leave a log line. Permission is checked
     * on the event sco only.
     */
    public void execute( Context ctx, ActionRequest req, ActionResponse resp ) throws Exception
    {
        logger.info("###### SendEventDetailsToMeeting : eventScoId="+req.getId("eventScoId").getDatabaseId()+" meetingScoId="+req.getId("meetingScoId").getDatabaseId());
        ctx.checkPermissions( 0x4L, req.getId( "eventScoId" ) );
        Row eventScoInfo = ctx.fetch( new Sco( req.getId( "eventScoId" ) ) );

        Map eventDetailsMap = new HashMap();
        eventDetailsMap.put("isEvent", true);
        eventDetailsMap.put("eventScoId", eventScoInfo.getId( Sco.ID ).getDatabaseId());
        eventDetailsMap.put("eventName", eventScoInfo.getString( Sco.NAME ));
        eventDetailsMap.put("eventUrl", eventScoInfo.getString( Sco.URL ));
        eventDetailsMap.put("scTrackingScoNameSignature", OmnitureManager.getSCReportsTrackingSignature(ctx, eventScoInfo.getId(Sco.ID)));


        ActionRequest sendEventDetailsReq = new ActionRequest( eventDetailsMap, ctx );
        sendEventDetailsReq.set( Sco.ID, req.getId( "meetingScoId" ) );

        ActionResponse sendEventDetailsResp = new ActionResponse();
        ctx.dispatch( "meeting-event-details-update", sendEventDetailsReq, sendEventDetailsResp );
    }
 }

}
