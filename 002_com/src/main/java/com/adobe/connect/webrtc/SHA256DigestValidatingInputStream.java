/*
 * Wraps an input stream so that bytes read through it also feed a SHA-256 digest, which is later
 * compared with an expected Base64 value. A caller reads the data through the wrapper, then calls
 * finish to drain any bytes the consumer left unread so the digest covers the whole stream. Only
 * after that does it call validate, which throws a SecurityException when the two hashes differ.
 */
package com.adobe.connect.webrtc;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Base64;

class SHA256DigestValidatingInputStream extends InputStream {

    private final InputStream is;
    private final String base64Hash;
    private final MessageDigest digest;
    long byteCount = 0;

    SHA256DigestValidatingInputStream(InputStream is, String base64Hash) throws NoSuchAlgorithmException {
        this.is = is;
        this.base64Hash = base64Hash;
        digest = MessageDigest.getInstance("SHA-256");
    }


    @Override
    public int read() throws IOException {
        int b = is.read();
        if(b >= 0) {
            digest.update((byte) b);
        }
        return b;
    }


    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the count actually returned is hashed, so a short read adds just those bytes and
        // end of stream (-1) adds nothing.
        int n = is.read(b, off, len);
        if(n > 0) {
            byteCount += n;
            try {
                digest.update(b, off, n);
            } catch(Exception e){
                throw new RuntimeException(e);
            }
        }
        return n;
    }


    public void finish() throws IOException {
        // add all pending bytes to the digest calculation
        int n = 0;
        while((read()) >= 0){
            n++;
        }

        CASRecordingProcessor.logger.info("finished with " + n + " bytes");
    }


    public void validate() throws Exception {
        // digest() completes the hash and resets the MessageDigest, so this comparison is
        // meaningful only once per stream.
        String computedHash = Base64.getEncoder().encodeToString(digest.digest());
        CASRecordingProcessor.logger.info("computed hash: " + computedHash + ", provided hash: " + base64Hash);
        if(!computedHash.equals(base64Hash)){
            throw new SecurityException("failed hash validation!\nexpected hash: " + base64Hash + "\ncomputed hash: " + computedHash + "\nbytes read: " + new DecimalFormat("#,###").format(byteCount));
        }
    }

}
