package com.lanvadex.breeze.chat;

import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.PodInteractionDetail;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.json.JSONObject;

/**
 * TranscriptGenerator will pull elements from a static JDOM representation of a chat
 * transcript out of a DOM queue and persist these events to a transcript file and create
 * an input asset document for the transcript file
 *
 */
@SuppressWarnings("Duplicates")
public class TranscriptGenerator extends Thread {
    /** The logger for {@code TranscriptGenerator} */
    private static final Logger logger = LogManager.getLogger( TranscriptGenerator.class );

    /** The root element name of a transcript document contains the body of the transcript */
    protected static final String ELE_TRANSCRIPT = "transcript";
    /** Element in a transcript document that describes the meeting's name */
    protected static final String ELE_MEETING_NAME = "meetingName";
    /** Element in a transcript document that describes the meeting's scoId */
    protected static final String ELE_MEETING_SCO_ID = "meetingScoId";
    /** Element in a transcript document that describes the meeting's url */
    protected static final String ELE_MEETING_URL = "meetingUrl";
    /** Wrapper element in a transcript document that which contains individual message elements */
    protected static final String ELE_MESSAGES = "messages";

    /** Root element in transcript document that describes a chat message */
    protected static final String ELE_MESSAGE = "message";
    /** Element in a transcript message that defines the senders info */
    protected static final String ELE_FROM = "from";
    /** Element in a transcript message that defines the transcript recipients sco-id */
    protected static final String ELE_TO = "to";
    /** Element in a transcript message defines the user's name */
    protected static final String ELE_NAME = "name";
    /** Element in a transcript message defines the user's email address */
    protected static final String ELE_EMAIL = "email";
    /** Element in a transcript message defines the user's login (email) */
    protected static final String ELE_LOGIN = "login";
    /** Element in a transcript message defines the timestamp of the message */
    protected static final String ELE_TIMESTAMP = "timestamp";
    /** Element in a transcript message defines the actual text message */
    protected static final String ELE_TEXT = "text";
    /** Element in a transcript message defines the unique id of the message */
    protected static final String ELE_ID = "id";
    /** Element in a transcript message describes the pod name the message was taken from */
    protected static final String ELE_POD_NAME = "podName";
    /** Element in a transcript message describes locator id used to scroll to the message if clicked upon */
    protected static final String ELE_PID = "pId";

    /** Element saving the chat type for the event. */
    protected static final String ELE_CHAT_TYPE = "type";

    /** Element contains eventSco if present in a chat event. */
    protected static final String ELE_CHAT_EVENT_SCO_ID = "eventScoId";

    /**
     * Key is the sco-id for the room folder, value is the ChatTranscript
     * which contains all the required data to generate a transcript
     */
    private Map<String, ChatTranscript> transcriptMap = new HashMap<>();
    /** Will be used to serialize the Document to a persisted XML document */
    private XMLOutputter outputter = new XMLOutputter();
    /** Will be used to keep a count of how many file are open  */
    private long openFileCount = 0;
    /** Used to create unique transcript file names with a second resolution timestamp */
    private static final SimpleDateFormat TRANSCRIPT_DATE_FORMAT = new SimpleDateFormat( "yyyyMMdd_HHmmss" );
    /** Marks the end of a transcript file, must come after last &lt;message /&gt; node */
    protected static final String CLOSE_PART = "</" + ELE_MESSAGES + ">" + "</" + ELE_TRANSCRIPT + ">";
    /** Saving meeting path on db. */
    private static final String PATH_SEPARATOR = " -> ";

    /**
     * Single consumer of the chat event queue. All transcript state lives in fields that only this
     * thread touches, so the map and the open file count need no locking.
     */
    @Override
    public void run() {
        // Runs until a "shutdown" element arrives or the thread is interrupted. Any other
        // exception is logged and the loop goes on to the next event.
        while( true ) {
            try {
                Element chatEventElement = TranscriptManager.chatEventQueue.take();

                // The event is still taken off the queue while transcripts are disabled, so the
                // queue keeps draining and nothing is written.
                if ( ConfigProperty.meetingChatTranscriptsDisabled ) {
                    continue;
                }

                // The "shutdown" element is checked before the sco-id lookup because it need not
                // carry a sco-id. Open writers are closed, so every flushed message stays on disk.
                if ( chatEventElement.getName().equals( "shutdown" ) ) {
                    closeTranscriptFileWriters();
                    // get out of here
                    return;
                }
                // get sco-id
                Element scoIdElement = chatEventElement.getChild( Sco.ID );

                // remove the sco-id from the event as now opting to write the sco id
                // to the parent node of the transcript, not on each message
                chatEventElement.removeContent( scoIdElement );

                // Transcripts are keyed by the room sco-id text. Removing the sco-id element from
                // the event first keeps it out of every message written to the file.
                ChatTranscript chatTranscript = transcriptMap.get( scoIdElement.getText() );
                // attempting to close the session
                if ( chatEventElement.getName().equals( "close" ) ) {
                    // A close for an unknown room is passed through as null and only logged inside
                    // closeTranscript.
                    closeTranscript( chatTranscript, scoIdElement.getText(), chatEventElement );
                } else {
                    // The first event for a room creates the transcript sco and file, and writes
                    // that event as well.
                    if ( chatTranscript == null ) {
                        // the new transcript also writes this first event
                        chatTranscript = newTranscript( scoIdElement.getText(), chatEventElement );

                        // A null return means creation failed and was rolled back. Nothing is
                        // stored, so the room's next event tries to create the transcript again.
                        if ( chatTranscript != null ) {
                            transcriptMap.put( scoIdElement.getText(), chatTranscript );
                        }
                    } else {
                        // The writer may have been closed to stay under the open file limit, so it
                        // is reopened in append mode before writing.
                        if ( chatTranscript.transcriptFileWriter == null ) {
                            openTranscriptWriter( chatTranscript );
                        }

                        // if this is also a share then store the id of the event sco
                        Element eventScoElement = chatEventElement.getChild( ELE_CHAT_EVENT_SCO_ID );
                        if ( eventScoElement != null ) {
                            String eventScoId = eventScoElement.getText();
                            // Sco was not saved already in chat transcript, need to save in event sco mapping table
                            if ( chatTranscript.eventScoId == null || ( Long.parseLong( eventScoId ) != chatTranscript.eventScoId.getDatabaseId() ) ) {
                                Sco eventSco = new Sco();
                                eventSco.set( Sco.ID, eventScoId );
                                // Detaching the element keeps the event sco id out of the file.
                                // The id is kept on the transcript so that closing can store the
                                // mapping.
                                chatEventElement.removeContent( eventScoElement );
                                // save the event sco id to use it later while closing to store event sco to chat transcript mapping
                                chatTranscript.eventScoId = eventSco.getId( Sco.ID );
                            }
                        }

                        // Only the message element is appended. The header and opening tags were
                        // written when the transcript was created, and the closing tags are written
                        // when it is closed.
                        outputter.output( chatEventElement, chatTranscript.transcriptFileWriter );
                        // Flushing after every message means a crash loses at most the message in
                        // progress.
                        chatTranscript.transcriptFileWriter.flush();
                    }
                }
            } catch ( InterruptedException ie ) {
                logger.info( "TranscriptGenerator interrupted, shutting down..." );
                break;
            } catch ( Exception e ) {
                logger.error( "Error while logging chat event " + e.getMessage() );
                logger.error( "Exception thrown", e );
            }
        }
    }

    /**
     * Will be called from the main processing loop, it will
     * create the <code>transcript</code> file and return a
     * copy of the data that is read from the queue and saved
     * in the transcript
     *
     * @param scoId of the room for this transcript
     * @param chatEventElement of the first message in the transcript
     *
     * @return {@link ChatTranscript} data for the transcript
     *
     * @throws Exception thrown from the called methods
     */
    private ChatTranscript newTranscript(String scoId, Element chatEventElement) throws Exception {
        // Creates the transcript sco, its ACL, the input and output assets and the asset host row
        // in one transaction, then writes the XML header and the first message. On any failure the
        // transaction is rolled back and null is returned.
        ChatTranscript chatTranscript = new ChatTranscript();
        Context ctx = new Context( "create-transcript" );
        try {
            Sco roomSco = new Sco();
            roomSco.set( Sco.ID, scoId );
            // get details on the room
            Row roomInfo = ctx.fetch( roomSco );

            // Transcripts go into the account's chat transcripts tree, which is found from the
            // room's account.
            Row chatTranscriptsTree = ScoManager.getTreeByType( ctx, Tree.TYPE_CHAT_TRANSCRIPTS, roomInfo.getId( Sco.ACCOUNT_ID ) );

            ctx.beginTrans();
            try {
                // Set up transcript
                Acl acl = new Acl();
                acl.set( Acl.PARENT_ID, chatTranscriptsTree.getId( Tree.ID ) );
                ctx.update( acl );
                // The new ACL id doubles as the transcript's sco id.
                chatTranscript.scoId = acl.getId( Acl.ID );

                Sco sco = new Sco();
                sco.set( Sco.FOLDER_ID, chatTranscriptsTree.getId( Tree.ID ) );
                sco.set( Sco.SOURCE_ID, roomInfo.getId( Sco.ID ) );
                sco.set( Sco.ID, acl.getId( Acl.ID ) );
                sco.set( Sco.DATE_BEGIN, ctx.getDate() );
                sco.set( Sco.ACCOUNT_ID, roomInfo.getId( Sco.ACCOUNT_ID ) );
                sco.set( Sco.TYPE, Sco.TYPE_CONTENT );
                sco.set( Sco.ICON, Sco.ICON_TRANSCRIPT );
                sco.set( Sco.URL, ScoManager.getUrl( sco.getId( Sco.ID ), sco.getString( Sco.TYPE ) ) );
                String roomUrl = roomInfo.getString( Sco.URL );
                String uniqueTransriptNameSuffix = "_" + scoId;
                // Drops the first and last character of the room URL and appends the room sco-id.
                // For example "/abc/" with sco-id 123 gives "abc_123".
                roomUrl = roomUrl.substring( 1, roomUrl.length() - 1 ) + uniqueTransriptNameSuffix;

                long newChatTranscriptVersion;
                try {
                    String latestMeetingChatTransciptName = ScoDAL.getLatestMeetingChatTranscript( ctx, scoId ).getString( Sco.NAME );
                    // The version is the text after the last underscore of the newest transcript
                    // name. For example "abc_123_4" gives 4, so the new transcript is version 5.
                    long latestChatTranscriptVersion = Long.valueOf( latestMeetingChatTransciptName.substring( ( latestMeetingChatTransciptName.lastIndexOf( "_" ) + 1 ) ) );
                    newChatTranscriptVersion = latestChatTranscriptVersion + 1;
                } catch ( StatusException.NoData e ) {
                    // No prior transcripts exist for this room scoId
                    newChatTranscriptVersion = 0;
                }
                // For example "abc_123" plus "_5" gives the sco name "abc_123_5".
                String suffix = "_" + newChatTranscriptVersion;
                String transcriptName = roomUrl + suffix;

                sco.set( Sco.NAME, transcriptName );
                try {
                    ctx.update( sco );
                } catch ( StatusException.Invalid si ) {
                    // shorten the name used for the transcript file if the name is out of range
                    StatusException.Invalid ne = (StatusException.Invalid) si.getList().get( 0 );
                    // On a range error, roomUrl is cut to the allowed length minus the version
                    // suffix, using the fifth attribute of the first listed error. Any other
                    // validation error is rethrown.
                    if ( ne instanceof StatusException.Invalid.Range ) {
                        roomUrl = roomUrl.substring( 0, Integer.parseInt( ne.getAttributeList().getValue( 4 ) ) - suffix.length() );
                        sco.set( Sco.NAME, roomUrl + suffix );
                        ctx.update( sco );
                    } else {
                        throw si;
                    }
                }

                // Create input asset, mark as busy, and add to worker tables
                Asset inputAsset = DataManager.createAsset( ctx, sco, ScoAsset.TYPE_INPUT, null, null, null, 0L );
                ScoAsset outputAsset = new ScoAsset();
                outputAsset.set( ScoAsset.SCO_ID, sco.getId( Sco.ID ) );
                outputAsset.set( ScoAsset.TYPE, ScoAsset.TYPE_OUTPUT );
                outputAsset.set( ScoAsset.ASSET_ID, inputAsset.getId( Asset.ID ) );
                ctx.update( outputAsset );

                // The input directory lives under the configured content path, at the asset's
                // physical path.
                File inputDir = new File( ConfigProperty.contentPath, inputAsset.getString( Asset.PHYSICAL_PATH ) );
                if ( !inputDir.exists() ) {
                    inputDir.mkdirs();
                }

                // check for the event sco. If it is set store it for later use.
                Element eventScoElement = chatEventElement.getChild( ELE_CHAT_EVENT_SCO_ID );
                // When the first event belongs to an event share, the id is detached from the
                // message and the pod interaction is saved at once.
                if ( eventScoElement != null ) {
                    String eventScoId = eventScoElement.getText();
                    Sco eventSco = new Sco();
                    eventSco.set( Sco.ID, eventScoId );
                    chatEventElement.removeContent( eventScoElement );

                    // save the event sco id to use it later while closing to store event sco to chat transcript mapping
                    chatTranscript.eventScoId = eventSco.getId( Sco.ID );

                    //Store podInteraction
                    saveEventChatInteraction( ctx, chatTranscript.eventScoId, chatTranscript.scoId, roomSco );
                }

                AssetHost assetHost = new AssetHost( inputAsset.getId( Asset.ID ) );
                assetHost.set( AssetHost.HOST_ID, ConfigProperty.hostId );
                // The asset is marked as working until the transcript is closed, when it is set to
                // ready.
                assetHost.set( AssetHost.STATUS, AssetHost.STATUS_WORKING );
                ctx.update( assetHost );

                // Dump headers and transcript message
                Date startDate = new Date( Long.parseLong( chatEventElement.getChildText( ELE_TIMESTAMP ) ) );
                // The file name carries the first message time to the second. For example
                // "abc_123_20240101_093000.xml".
                chatTranscript.transcriptFile = new File( inputDir, roomUrl + "_" + TRANSCRIPT_DATE_FORMAT.format( startDate ) + ".xml" );

                // Opening the writer here counts against the open file limit.
                openTranscriptWriter( chatTranscript );

                Element transcriptElement = new Element( ELE_TRANSCRIPT );

                transcriptElement.addContent(
                        new Element( ELE_MEETING_SCO_ID )
                                .addContent( "" + roomInfo.getString( Sco.ID ) )
                );

                transcriptElement.addContent(
                        new Element( ELE_MEETING_NAME )
                                .addContent( "" + roomInfo.getString( Sco.NAME ) )
                );

                transcriptElement.addContent(
                        new Element( ELE_MEETING_URL )
                                .addContent( "" + roomInfo.getString( Sco.URL ) )
                );

                Element messagesElement = new Element( ELE_MESSAGES );
                transcriptElement.addContent( messagesElement );

                // The first message is placed inside the messages element so the document is
                // serialized with its header.
                messagesElement.addContent( chatEventElement );

                Document transcriptDocument = new Document( transcriptElement );

                StringWriter transcriptDocumentWriter = new StringWriter();
                outputter.output( transcriptDocument, transcriptDocumentWriter );

                String transcriptDocumentString = transcriptDocumentWriter.toString();

                logger.info( transcriptDocumentString );

                // split at the marker to close the <messages> element
                String firstPart = transcriptDocumentString.substring( 0, transcriptDocumentString.lastIndexOf( CLOSE_PART ) );

                // write this part as it is not the last chat element
                chatTranscript.transcriptFileWriter.write( firstPart );
                chatTranscript.transcriptFileWriter.flush();

                // The commit comes after the file write, so a failed write rolls back the database
                // rows.
                ctx.commitTrans();
            } catch ( Exception e ) {
                logger.error( "Error creating chat transcript: " + e.getMessage() );
                logger.error( "Exception thrown", e );
                ctx.failTrans();
                return null;
            }
        } finally {
            // The context is always closed, including after a failure that returned null.
            ctx.close();
        }

        return chatTranscript;
    }

    /**
     * Saves the meeting name and meeting path for the sco
     *
     * @param ctx the context to use
     * @param roomInfo Info of the meeting
     * @param sco Sco of the chat transcript
     *
     * @throws Exception thrown from the context updates
     */
    private void saveMeetingRoomDetails(Context ctx, Row roomInfo, Sco sco) throws Exception {
        //Save meeting name
        AclField meetingNameField = new AclField();
        meetingNameField.set( AclField.FIELD_ID, FieldName.AF_SOURCE_SCO_NAME );
        meetingNameField.set( AclField.ID, sco.getId( Sco.ID ) );
        meetingNameField.set( AclField.VALUE, roomInfo.getString( Sco.NAME ) );
        ctx.update( meetingNameField );

        //Save meeting path
        AclField meetingPathField = new AclField();
        meetingPathField.set( AclField.FIELD_ID, FieldName.AF_SOURCE_SCO_NAV );
        meetingPathField.set( AclField.ID, sco.getId( Sco.ID ) );
        // The room's navigation path comes from the "sco-nav" action, parent rows first. The names
        // are joined with " -> ", with no separator after the last one.
        ActionRequest scoNavRequest = new ActionRequest( new HashMap(), ctx );
        scoNavRequest.set( Sco.ID, roomInfo.getId( Sco.ID ) );
        ActionResponse scoNavResponse = new ActionResponse();
        ctx.dispatch( "sco-nav", scoNavRequest, scoNavResponse );
        Rows meetingParents = (Rows) scoNavResponse.getResponse( "sco-nav" );

        StringBuilder pathBuilder = new StringBuilder();
        for ( Iterator<Row> parentIterator = meetingParents.iterator(); parentIterator.hasNext(); ) {
            Row parentRow = parentIterator.next();
            pathBuilder.append( parentRow.getString( Sco.NAME ) );

            if ( parentIterator.hasNext() ) {
                pathBuilder.append( PATH_SEPARATOR );
            }
        }

        String path = pathBuilder.toString();

        // truncate the path to the allowed maximum if it is too long
        try {
            meetingPathField.set( AclField.VALUE, path );
            ctx.update( meetingPathField );
        } catch ( StatusException.Invalid.Range re ) {
            // When the path is too long, it is cut to the "max" attribute of the range error and
            // saved again.
            meetingPathField.set( AclField.VALUE, path.substring( 0, Integer.parseInt( re.getAttributeList().getValue( "max" ) ) ) );
            ctx.update( meetingPathField );
        }
    }

    /**
     * Used on shutdown. Every writer is closed even if one close fails, and the open file count
     * goes back to zero.
     */
    private void closeTranscriptFileWriters() throws Exception {
        // close all the open file writers
        for ( ChatTranscript transcript : transcriptMap.values() ) {
            if ( transcript.transcriptFileWriter != null ) {
                try {
                    transcript.transcriptFileWriter.close();
                } catch ( IOException e ) {
                    logger.error( "Unable to close transcript file writer for: " + transcript.scoId.getDatabaseId() );
                    logger.info( e );
                }
                transcript.transcriptFileWriter = null;
            }
        }

        openFileCount = 0;
    }

    /**
     * Will check and make sure that a free FileWriter can be
     * opened on the provided {@link ChatTranscript}
     *
     * @param chatTranscript the transcript to open
     *
     * @throws Exception {@link IOException} thrown while opening the file
     */
    private void openTranscriptWriter(ChatTranscript chatTranscript) throws Exception {
        // Below the limit, the count goes up. At the limit, every open writer is closed first and
        // the count is left unchanged.
        if ( openFileCount < ConfigProperty.maxOpenTranscriptFiles ) {
            openFileCount++;
        } else {
            // close all the open file writers
            for ( ChatTranscript transcript : transcriptMap.values() ) {
                if ( transcript.transcriptFileWriter != null ) {
                    transcript.transcriptFileWriter.close();
                    transcript.transcriptFileWriter = null;
                }
            }
        }
        // Append mode keeps what was already written when a closed writer is reopened.
        chatTranscript.transcriptFileWriter = new FileWriter( chatTranscript.transcriptFile, true );
    }

    /**
     * Will close a chat transcript and clean up the entries in the transcriptMap
     *
     * @param chatTranscript the transcript to close
     * @param scoId of the room for this transcript
     * @param chatEventElement last element of the transcript containing the
     *                         <code>timestamp</code> of the last chat message
     *
     * @throws Exception thrown from all subsequent methods/classes from all calls
     */
    private void closeTranscript(ChatTranscript chatTranscript, String scoId, Element chatEventElement) throws Exception {
        // Happens when a close arrives for a room whose transcript was never created or was
        // already closed.
        if ( chatTranscript == null ) {
            logger.info( "Transcript to close not found, sco-id:" + scoId );
            return;
        }

        // reopen the file writer if required, so the closing tags can be written
        if ( chatTranscript.transcriptFileWriter == null ) {
            openTranscriptWriter( chatTranscript );
        }
        chatTranscript.transcriptFileWriter.write( CLOSE_PART );
        chatTranscript.transcriptFileWriter.close();
        chatTranscript.transcriptFileWriter = null;
        // The writer opened for this transcript is no longer counted.
        openFileCount--;
        // remove the entry from the map
        transcriptMap.remove( scoId );

        Context ctx = new Context( "close-transcript" );
        try {
            ctx.beginTrans();
            try {
                Sco chatTranscriptSco = new Sco( chatTranscript.scoId );
                // The transcript end date is the timestamp of the close event, which must be
                // numeric.
                chatTranscriptSco.set( Sco.DATE_END, new Date( Long.parseLong( chatEventElement.getChildText( ELE_TIMESTAMP ) ) ) );
                ctx.update( chatTranscriptSco );

                // the following will contain the input row
                Row input = ScoManager.getAsset( ctx, chatTranscript.scoId, ScoAsset.TYPE_INPUT );

                AssetHost assetHost = new AssetHost( input.getId( Asset.ID ) );
                assetHost.set( AssetHost.HOST_ID, ConfigProperty.hostId );
                assetHost.set( AssetHost.STATUS, AssetHost.STATUS_READY );
                // Marks the input asset as ready so the build step can process the finished file.
                ctx.update( assetHost );

                ctx.commitTrans();
            } catch ( Exception e ) {
                logger.error( "Error closing chat transcript" + e.getMessage() );
                logger.error( "Exception thrown", e );
                ctx.failTrans();
            }

            // this should now be executed "outside" the transaction
            ctx.dispatch( "build-input", new ActionRequest( new Sco( chatTranscript.scoId ), ctx ), new ActionResponse() );

            // Runs the actions queued by "build-input" before the context is closed.
            ctx.runQueuedActions();


            //store event chat detail in eventSco and chatScoId Mapping
            if ( chatTranscript.eventScoId != null ) {
                Sco roomSco = new Sco();
                roomSco.set( Sco.ID, scoId );
                saveEventChatInteraction( ctx, chatTranscript.eventScoId, chatTranscript.scoId, roomSco );
            }
        } finally {
            ctx.close();
        }
    }

    /**
     * Save the Event sco and chat transcript sco detail in pod detail table
     *
     * @param ctx SCALE Context
     * @param eventScoId SCO of Event for which chat is shared
     * @param chatScoId Sco of chat generated
     * @param roomScoId meeting sco
     */
    public void saveEventChatInteraction( Context ctx, Id eventScoId, Id chatScoId, Id roomScoId ) {
        // Failures are only logged, so a missing pod mapping never stops transcript creation or
        // closing.
        try {
            PodInteractionDetail podInteractionDetail = new PodInteractionDetail();
            //Get latest asset of the share pod instance with the event
            Id activeAssetId = ConnectApplicationServerDAL.getLatestScoAssetId( ctx, roomScoId );
            podInteractionDetail.set( PodInteractionDetail.ID, chatScoId );
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( "podType", "chat" );
            podInteractionDetail.set( PodInteractionDetail.SCO_ID, eventScoId );
            podInteractionDetail.set( PodInteractionDetail.DATA, jsonObject.toString() );
            podInteractionDetail.set( PodInteractionDetail.ASSET_ID, activeAssetId );
            ctx.update( podInteractionDetail );
        } catch ( Exception ex ) {
            logger.info( "Error saving event sco and chat transcript sco mapping : " + ex.getMessage() );
        }
    }

}
