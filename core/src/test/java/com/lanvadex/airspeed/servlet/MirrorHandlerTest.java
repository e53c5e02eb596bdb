package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Request paths of other machines. The media server's backup link streams a meeting's files to
 * /servlet/mirror (with the host's ticket) as blocks of commands (create, write, close); when the
 * link closes they are moved into the content folder.
 */
class MirrorHandlerTest {
    /**
     * A sco id between 900000000 and 900999999, taken from the clock, so each run writes under a
     * folder of its own.
     */
    private static final String SCO = String.valueOf(900_000_000L + System.nanoTime() % 1_000_000L);

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Writes one command block: a 4-byte length, then the command byte, a 2-byte name length, the
     * UTF-8 name and, only when data is given, a 4-byte data length and the data. A block for
     * "a.txt" without data is 8 bytes after its length prefix.
     */
    private static void block(DataOutputStream out, int cmd, String name, byte[] data) throws Exception {
        byte[] file = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(cmd);
        d.writeShort(file.length);
        d.write(file);
        if (data != null) {
            d.writeInt(data.length);
            d.write(data);
        }
        // The length has to go first, so the block is built in b to learn its size.
        out.writeInt(b.size());
        out.write(b.toByteArray());
    }

    /**
     * Sends create, write and close for one file in one body. Only the status comes back.
     */
    private static int mirror(String ticket, String name, String text) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        block(out, 1, name, null);
        block(out, 3, name, text.getBytes(StandardCharsets.UTF_8));
        block(out, 2, name, null);
        return TestServer.client().send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfigProperty.httpPort
                + "/servlet/mirror?sco-id=" + SCO + "&ticket=" + ticket))
                .PUT(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    @Test
    void theBackupLinksFilesLandInTheContentFolder() throws Exception {
        String name = "content/7/" + SCO + "/mirror/state.txt";
        assertEquals(200, mirror(ConfigProperty.hostTicket, name, "backed up"));
        // The name's leading "content/" maps onto the content folder.
        File landed = new File(ConfigProperty.contentPath, "7/" + SCO + "/mirror/state.txt");
        assertEquals("backed up", Files.readString(landed.toPath()));

        String other = "content/7/" + SCO + "/mirror/other.txt";
        // A wrong ticket still answers 200. The refusal shows only as the file not landing.
        assertEquals(200, mirror("not-the-host-ticket", other, "refused"));
        assertFalse(new File(ConfigProperty.contentPath, "7/" + SCO + "/mirror/other.txt").exists());
    }
}
