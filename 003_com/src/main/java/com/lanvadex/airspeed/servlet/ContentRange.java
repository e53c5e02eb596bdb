package com.lanvadex.airspeed.servlet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One byte range of an HTTP Range header ("bytes=500-999", "bytes=500-" or "bytes=-500"), fitted
 * to the length of the content.
 */
public class ContentRange {
    private final long m_start;
    private final long m_end;
    private final long m_length;

    private ContentRange(long start, long end, long length) {
        m_start = start;
        m_end = end;
        m_length = length;
    }

    /**
     * The range asked for in a Range header, for content of the given length. Null when the header
     * is not a single byte range or the range lies outside the content; the caller then sends the
     * whole content. An end past the content is cut to its last byte.
     */
    public static ContentRange parseRange(String header, long length) {
        if (null == header)
            return null;
        header = header.trim();
        // Several ranges are not served as parts; a comma gives null and the whole content.
        if (!header.startsWith("bytes=") || header.indexOf(',') != -1)
            return null;
        String spec = header.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        if (dash == -1)
            return null;
        String first = spec.substring(0, dash).trim();
        String last = spec.substring(dash + 1).trim();
        long start;
        long end;
        try {
            if (first.length() == 0) {
                // a suffix: the last N bytes
                if (last.length() == 0)
                    return null;
                long suffix = Long.parseLong(last);
                // A zero suffix asks for no bytes; "bytes=--5" parses as -5 and is refused here as
                // well.
                if (suffix <= 0)
                    return null;
                // A suffix longer than the content covers all of it: length 1000 with
                // "bytes=-1500" gives 0-999.
                start = Math.max(0, length - suffix);
                end = length - 1;
            } else {
                start = Long.parseLong(first);
                // An end past the content is cut: length 1234 with "bytes=500-2000" gives
                // 500-1233.
                end = last.length() == 0 ? length - 1 : Math.min(Long.parseLong(last), length - 1);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // With content of length 0 the end is -1, so every range is refused. A start past the last
        // byte is refused, not cut.
        if (start < 0 || start > end || start >= length)
            return null;
        return new ContentRange(start, end, length);
    }

    /** The Content-Range header value, e.g. "bytes 500-999/1234". */
    public String toHeaderValue() {
        return "bytes " + m_start + "-" + m_end + "/" + m_length;
    }

    public long getContentLength() {
        // Both ends are included, so 500-999 is 500 bytes.
        return m_end - m_start + 1;
    }

    /**
     * The bytes of this range from in: in is moved to the start, and the returned stream ends
     * after the last byte of the range. Closing it closes in.
     */
    public InputStream limitedInputStream(SeekableInputStream in) throws IOException {
        // The seek happens before wrapping, so the byte count starts at the first byte of the
        // range.
        in.seek(m_start);
        return new FilterInputStream(in) {
            // Bytes of the range not yet returned; every read and skip stays within it.
            private long left = getContentLength();

            @Override
            public int read() throws IOException {
                if (left <= 0)
                    return -1;
                int b = super.read();
                if (b != -1)
                    left--;
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (left <= 0)
                    return -1;
                // Taking the smaller of len and left keeps the value within int range.
                int n = super.read(b, off, (int) Math.min(len, left));
                if (n > 0)
                    left -= n;
                return n;
            }

            @Override
            public long skip(long n) throws IOException {
                long skipped = super.skip(Math.min(n, left));
                left -= skipped;
                return skipped;
            }

            @Override
            public int available() throws IOException {
                return (int) Math.min(super.available(), left);
            }

            @Override
            public boolean markSupported() {
                // Without mark, a reset cannot move the stream back without also restoring left.
                return false;
            }
        };
    }
}
