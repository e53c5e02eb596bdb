package com.lanvadex.airspeed.servlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file through a buffer and can seek in it (ContentHandler sends files and byte ranges
 * with it).
 */
public class RandomAccessFileBufferedInputStream extends SeekableInputStream {
    /**
     * 64 KiB, which is also the size at which read(byte[], int, int) bypasses the buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final RandomAccessFile m_file;
    private final byte[] m_buffer = new byte[BUFFER_SIZE];
    /** Bytes in the buffer, and the next of them to read. */
    private int m_count;
    private int m_pos;

    public RandomAccessFileBufferedInputStream(File file) throws FileNotFoundException {
        m_file = new RandomAccessFile(file, "r");
    }

    @Override
    public int read() throws IOException {
        if (m_pos >= m_count && !fill())
            return -1;
        return m_buffer[m_pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (m_pos >= m_count) {
            // A large read goes straight to the file instead of through the buffer.
            if (len >= BUFFER_SIZE)
                return m_file.read(b, off, len);
            if (!fill())
                return -1;
        }
        int n = Math.min(len, m_count - m_pos);
        System.arraycopy(m_buffer, m_pos, b, off, n);
        m_pos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0)
            return 0;
        long pos = position();
        // Stops at the file length, so near the end fewer than n bytes are skipped, and none at
        // the end.
        long target = Math.min(pos + n, m_file.length());
        seek(target);
        return target - pos;
    }

    @Override
    public int available() throws IOException {
        long left = m_file.length() - position();
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, left));
    }

    @Override
    public void seek(long pos) throws IOException {
        m_file.seek(pos);
        // The buffer is dropped, or the next read would return bytes from the old position.
        m_count = 0;
        m_pos = 0;
    }

    @Override
    public void close() throws IOException {
        m_file.close();
    }

    private long position() throws IOException {
        // The file pointer runs ahead of the stream by the unread buffered bytes. After a fill of
        // 65536 bytes from 0 with m_pos 100, this gives 65536 - 65436 = 100.
        return m_file.getFilePointer() - (m_count - m_pos);
    }

    private boolean fill() throws IOException {
        int n = m_file.read(m_buffer, 0, BUFFER_SIZE);
        m_pos = 0;
        // At end of file n is -1. The count stays 0, so every later read returns -1 again.
        m_count = Math.max(n, 0);
        return n > 0;
    }
}
