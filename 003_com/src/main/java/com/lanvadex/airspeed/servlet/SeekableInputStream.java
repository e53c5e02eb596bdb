package com.lanvadex.airspeed.servlet;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can move to any byte position, so a part of a file (an HTTP range) can be
 * sent without reading what lies before it.
 */
public abstract class SeekableInputStream extends InputStream {

    /** The next read starts at pos, counted in bytes from the start. */
    public abstract void seek(long pos) throws IOException;
}
