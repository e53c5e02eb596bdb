/*
 * Stand-in for the conferencing bridge: publishes its three SOAP services (Login, Meeting, Event)
 * on this machine with the JAX-WS runtime, at
 *   http://localhost:PORT/webservices/services/{Login,Meeting,Event}Service
 * and their WSDL at http://localhost:PORT/webservices/wsdl/{Login,Meeting,Event}Service.wsdl.
 * SOAP calls must carry the administrator's name and password (HTTP basic authentication).
 *
 * usage: BridgeServer PORT ADMIN:PASSWORD USER:PASSWORD:PROFILE...
 * (PROFILE is the user's profile number, the dialable id of the user's meetings)
 */
package bridge;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.ws.Endpoint;

public class BridgeServer {

    static final String VERSION = "bridge stand-in 1.0";

    private static final String SERVICES = "/webservices/services/";
    private static final String WSDL = "/webservices/wsdl/";

    private final String admin;
    private final String adminPassword;
    private final EventPoster poster;
    private final Bridge bridge;
    private final List<Endpoint> endpoints = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public BridgeServer(String admin, String adminPassword) throws Exception {
        this.admin = admin;
        this.adminPassword = adminPassword;
        this.poster = new EventPoster();
        this.bridge = new Bridge(poster);
    }

    public void addUser(String id, String password, String profile) {
        bridge.addUser(id, password, profile);
    }

    /** Starts serving on localhost; port 0 takes a free port. Returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        publish("LoginService", new LoginServiceImpl(bridge));
        publish("MeetingService", new MeetingServiceImpl(bridge));
        publish("EventService", new EventServiceImpl(bridge));
        server.start();
        return server.getAddress().getPort();
    }

    private void publish(String name, Object implementor) {
        HttpContext context = server.createContext(SERVICES + name);
        context.setAuthenticator(new AdminAuthenticator());
        context.getFilters().add(new EventsAfterAnswer());
        Endpoint endpoint = Endpoint.create(implementor);
        endpoint.publish(context);
        endpoints.add(endpoint);
        // The WSDL is the one the runtime builds for the endpoint.
        server.createContext(WSDL + name + ".wsdl", exchange -> {
            exchange.getResponseHeaders().set("Location", SERVICES + name + "?wsdl");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    public void stop() throws InterruptedException {
        for (Endpoint endpoint : endpoints) {
            endpoint.stop();
        }
        server.stop(0);
        executor.shutdown();
        poster.close();
    }

    /** The events a SOAP call causes reach the callback after the call's answer. */
    private final class EventsAfterAnswer extends Filter {

        @Override
        public void doFilter(HttpExchange exchange, Filter.Chain chain) throws IOException {
            poster.hold();
            try {
                chain.doFilter(exchange);
            } finally {
                poster.release();
            }
        }

        @Override
        public String description() {
            return "sends the events of a call after its answer";
        }
    }

    /** SOAP calls (POST) need the administrator's credentials; the WSDL and its schemas (GET) do not. */
    private final class AdminAuthenticator extends BasicAuthenticator {

        AdminAuthenticator() {
            super("bridge");
        }

        @Override
        public Authenticator.Result authenticate(HttpExchange exchange) {
            if ("GET".equals(exchange.getRequestMethod())) {
                return new Authenticator.Success(new HttpPrincipal("", getRealm()));
            }
            return super.authenticate(exchange);
        }

        @Override
        public boolean checkCredentials(String user, String password) {
            return admin.equals(user) && adminPassword.equals(password);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: BridgeServer PORT ADMIN:PASSWORD USER:PASSWORD:PROFILE...");
            System.exit(2);
        }
        String[] adminCredentials = args[1].split(":", 2);
        BridgeServer server = new BridgeServer(adminCredentials[0], adminCredentials[1]);
        for (int i = 2; i < args.length; i++) {
            String[] user = args[i].split(":", 3);
            server.addUser(user[0], user[1], user[2]);
        }
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("bridge: serving on localhost:" + port + " (BRIDGE_URL=localhost:" + port + ")");
    }
}
