package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

/**
 * Request paths of other machines. The media server's backup link streams a meeting's files to
 * /servlet/mirror (with the host's ticket) as blocks of commands (create, write, close); when the
 * link closes they are moved into the content folder. Flash remoting requests (/servlet/remoting,
 * application/x-amf) are handed to RemotingHandler, which takes its call from the FLASH.PARAMS
 * request attribute that the Flash Remoting gateway sets.
 */
class MirrorHandlerTest {
    private static final String SCO = String.valueOf(900_000_000L + System.nanoTime() % 1_000_000L);

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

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
        out.writeInt(b.size());
        out.write(b.toByteArray());
    }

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
        File landed = new File(ConfigProperty.contentPath, "7/" + SCO + "/mirror/state.txt");
        assertEquals("backed up", Files.readString(landed.toPath()));

        String other = "content/7/" + SCO + "/mirror/other.txt";
        assertEquals(200, mirror("not-the-host-ticket", other, "refused"));
        assertFalse(new File(ConfigProperty.contentPath, "7/" + SCO + "/mirror/other.txt").exists());
    }

    /** The server writes no answer itself: the gateway that decodes the call and encodes its result is not in the tree. */
    @Test
    void anAmfRequestGoesToTheRemotingHandler() throws Exception {
        ActionMessage message = new ActionMessage();
        message.addBody(new MessageBody("servlet/remoting", "/1", new Object[] { "common-info", "no-ticket", List.of() }));
        ByteArrayOutputStream amf = new ByteArrayOutputStream();
        AmfMessageSerializer serializer = new AmfMessageSerializer();
        serializer.initialize(SerializationContext.getSerializationContext(), amf, null);
        serializer.writeMessage(message);
        HttpResponse<byte[]> resp = TestServer.client().send(HttpRequest.newBuilder(URI.create("http://localhost:"
                + ConfigProperty.httpPort + RemotingHandler.REMOTING_PATH)).header("Content-Type", "application/x-amf")
                .POST(HttpRequest.BodyPublishers.ofByteArray(amf.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, resp.statusCode());
        assertTrue(Arrays.equals(new byte[0], resp.body()));
    }
}
