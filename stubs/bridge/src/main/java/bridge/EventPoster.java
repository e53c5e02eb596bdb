/*
 * Stand-in for the conferencing bridge: sends its events, one <evt/> element each, by HTTP POST
 * to the callback URL of the subscription, one after the other in the order they happened. The
 * events a SOAP request causes go out once its answer is sent (see hold and release), and each
 * event leaves a moment after it happened, as from a bridge's event queue, so that the caller has
 * read the answer before the events of its call arrive.
 */
package bridge;

import com.adobe.connect.meetingplace.jaxb_stubs.Evt;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class EventPoster {

    /** How long an event waits in the queue, in milliseconds. */
    private static final long QUEUE_DELAY = 100;

    private final JAXBContext context;
    private final ThreadLocal<List<Runnable>> held = new ThreadLocal<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bridge-events");
        t.setDaemon(true);
        return t;
    });

    public EventPoster() throws JAXBException {
        context = JAXBContext.newInstance(Evt.class);
    }

    public void post(String callbackUrl, Evt event) {
        final String xml;
        try {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            StringWriter out = new StringWriter();
            marshaller.marshal(event, out);
            xml = out.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
        long due = System.currentTimeMillis() + QUEUE_DELAY;
        Runnable sending = () -> send(callbackUrl, xml, due);
        List<Runnable> holding = held.get();
        if (holding != null) {
            holding.add(sending);
        } else {
            sender.execute(sending);
        }
    }

    /** Keeps the events this thread posts from now on until release. */
    public void hold() {
        held.set(new ArrayList<>());
    }

    /** Sends the events held since hold. */
    public void release() {
        List<Runnable> holding = held.get();
        held.remove();
        if (holding != null) {
            holding.forEach(sender::execute);
        }
    }

    private static void send(String callbackUrl, String xml, long due) {
        try {
            long wait = due - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(callbackUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            System.out.println("bridge: event " + xml + " -> " + callbackUrl + " " + status);
            connection.disconnect();
        } catch (Exception e) {
            System.out.println("bridge: event " + xml + " -> " + callbackUrl + " failed: " + e);
        }
    }

    /** Sends what is queued, then stops. */
    public void close() throws InterruptedException {
        sender.shutdown();
        sender.awaitTermination(10, TimeUnit.SECONDS);
    }
}
