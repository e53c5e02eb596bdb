package com.lanvadex.breeze.chat;

import com.lanvadex.airspeed.Id;

import java.io.File;
import java.io.FileWriter;

/**
 * Class of all the data required to keep track of each transcript
 *
 */
@SuppressWarnings("WeakerAccess")
class ChatTranscript {
    /**
     * sco_id of the transcript. Each chat transcript is a sco in the DB
     */
    protected Id scoId;
    /**
     * sco_id of the event the chat is shared with, if any
     */
    protected Id eventScoId;
    /**
     * The file the transcript is written to
     *
     */
    protected File transcriptFile;
    /**
     * The transcript version, 0 is the first version
     *
     */
    protected int transcriptVersion;
    /**
     * The file writer, this is open while the room is
     * in session and messages are being logged to it
     *
     */
    protected FileWriter transcriptFileWriter;
}
