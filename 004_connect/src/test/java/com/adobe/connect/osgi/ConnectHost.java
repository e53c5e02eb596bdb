package com.adobe.connect.osgi;

import com.adobe.granite.xss.XSSAPI;
import com.adobe.granite.xss.XSSFilter;
import com.day.cq.replication.Replicator;
import com.day.cq.search.QueryBuilder;
import com.day.cq.security.UserManagerFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.jcr.Credentials;
import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Value;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.jcr.api.SlingRepository;
import org.apache.sling.servlethelpers.MockServletContext;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.apache.sling.settings.SlingSettingsService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;

import stubs.cq.EsapiXss;
import stubs.cq.JcrQueryBuilder;
import stubs.cq.JcrUserManagerFactory;
import stubs.cq.LoggingReplicator;

/**
 * Does the CMS host's part for the bundle, for the example and the tests: a Jackrabbit repository
 * (in memory, settings in a temporary folder) holding the /content/connect nodes of
 * connect-content.xml with serverUrl set to the server's address, the host's services, a bundle
 * context holding them, the binding of components (their bind and activate methods, as the
 * component runtime calls them) and requests on a session of the repository.
 */
public class ConnectHost implements AutoCloseable {

    public final SlingRepository repository;
    public final QueryBuilder queryBuilder = new JcrQueryBuilder();
    public final Replicator replicator = new LoggingReplicator();
    public final UserManagerFactory userManagerFactory = new JcrUserManagerFactory();
    public final EsapiXss xss = new EsapiXss();
    /** The services of the host by interface name, what the bundle context hands out. */
    public final Map<String, Object> services = new LinkedHashMap<String, Object>();
    public final BundleContext bundleContext;

    private final Path home;
    private final RepositoryImpl jackrabbit;

    public ConnectHost(String serverUrl) throws Exception {
        // The repository's files live here; close deletes them.
        home = Files.createTempDirectory("connect-host");
        jackrabbit = RepositoryImpl.create(RepositoryConfig.create(
                ConnectHost.class.getResourceAsStream("/repository.xml"), home.toString()));
        repository = new HostRepository(jackrabbit);
        Session session = repository.loginAdministrative(null);
        try {
            // The import and the pages added later use the cq node types, so they are registered
            // before importXML.
            CndImporter.registerNodeTypes(new InputStreamReader(
                    ConnectHost.class.getResourceAsStream("/cq-nodetypes.cnd"), StandardCharsets.UTF_8), session);
            session.importXML("/", ConnectHost.class.getResourceAsStream("/connect-content.xml"),
                    ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW);
            session.getNode("/content/connect/c1/jcr:content").setProperty("serverUrl", serverUrl);
            ((JackrabbitSession) session).getUserManager().createGroup("contributor");
            session.save();
        } finally {
            session.logout();
        }
        // Keyed by interface name; the XSS object is listed twice, once per interface it serves.
        services.put(SlingRepository.class.getName(), repository);
        services.put(QueryBuilder.class.getName(), queryBuilder);
        services.put(Replicator.class.getName(), replicator);
        services.put(UserManagerFactory.class.getName(), userManagerFactory);
        services.put(XSSFilter.class.getName(), xss);
        services.put(XSSAPI.class.getName(), xss);
        // Only the calls the bundle makes are answered; any other call throws, so a new need of
        // the bundle shows at once.
        bundleContext = proxy(BundleContext.class, (method, args) -> {
            switch (method.getName()) {
            case "getServiceReference":
                return services.containsKey(args[0]) ? serviceReference((String) args[0]) : null;
            case "getService":
                // The reference's objectClass here is the plain name, which is used as the key.
                return services.get(((ServiceReference) args[0]).getProperty("objectClass"));
            case "registerService":
                // Only a registration under one interface name given as a String is handled; it
                // returns no ServiceRegistration.
                services.put((String) args[0], args[1]);
                return null;
            default:
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /** Marks the instance as an independent one: the integration info node is there. */
    public void makeIndependent(String accountId) throws RepositoryException {
        Session session = repository.loginAdministrative(null);
        try {
            // Makes /content/connect/integrationinfo/integrationinfo and ties account accountId to
            // the instance through connectinfo.
            Node integrationInfo = session.getNode("/content/connect").addNode("integrationinfo", "nt:unstructured")
                    .addNode("integrationinfo", "nt:unstructured");
            integrationInfo.setProperty("minimumSupportedConnectVersion", "9.0");
            integrationInfo.setProperty("completelySupportedConnectVersion", "12.0");
            session.getNode("/content/connect/connectinfo").setProperty("accountId", accountId);
            session.save();
        } finally {
            session.logout();
        }
    }

    /** Calls the component's method named name with the service, as the component runtime does. */
    public void bind(Object component, String name, Object service) throws Exception {
        // Walks up the superclasses so inherited bind methods are found too. The first
        // one-parameter method with that name is called, whatever its type.
        for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    // Bind and activate methods may be private or protected.
                    method.setAccessible(true);
                    // An exception thrown by the method comes back wrapped in
                    // InvocationTargetException.
                    method.invoke(component, service);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A component context with the component's configuration. */
    public ComponentContext componentContext(Map<String, Object> configuration) {
        // Map.of and Hashtable both reject null keys and values, so a configuration never holds
        // nulls.
        Hashtable<String, Object> properties = new Hashtable<String, Object>(configuration);
        return proxy(ComponentContext.class, (method, args) -> {
            if ("getProperties".equals(method.getName())) {
                return properties;
            }
            throw new UnsupportedOperationException(method.getName());
        });
    }

    public SlingSettingsService settingsService() {
        return proxy(SlingSettingsService.class, (method, args) -> {
            if ("getSlingId".equals(method.getName())) {
                return "connect-host";
            }
            throw new UnsupportedOperationException(method.getName());
        });
    }

    /**
     * A servlet's forward or include writes a line into the response instead of rendering a page.
     */
    public void init(Servlet servlet) throws ServletException {
        // the pages a servlet forwards to are the host's: here the forward writes where it went
        // and what the servlet put on the request for the page
        MockServletContext context = new MockServletContext() {
            @Override
            public RequestDispatcher getRequestDispatcher(String path) {
                return new RequestDispatcher() {
                    public void forward(ServletRequest request, ServletResponse response) throws IOException {
                        StringBuilder forward = new StringBuilder("forwarded to ").append(path);
                        for (String name : Collections.list(request.getAttributeNames())) {
                            forward.append(' ').append(name).append('=').append(request.getAttribute(name));
                        }
                        response.getWriter().println(forward);
                    }

                    public void include(ServletRequest request, ServletResponse response) throws IOException {
                        // An include is written the same way as a forward.
                        forward(request, response);
                    }
                };
            }
        };
        servlet.init(proxy(ServletConfig.class, (method, args) -> {
            switch (method.getName()) {
            case "getServletContext":
                return context;
            case "getServletName":
                return servlet.getClass().getSimpleName();
            case "getInitParameterNames":
                return Collections.emptyEnumeration();
            default:
                // Any other call answers null, so getInitParameter finds no parameter.
                return null;
            }
        }));
    }

    /**
     * A request for the servlet at path with the parameters given (name, value, name, value...),
     * run on a new administrative session of the repository (the resource resolver's session).
     */
    public MockSlingHttpServletRequest request(String path, String... parameters) throws RepositoryException {
        // A session per request, logged out only when the request's resolver is closed; a caller
        // of request must close it, as send does.
        Session session = repository.loginAdministrative(null);
        ResourceResolver resolver = proxy(ResourceResolver.class, (method, args) -> {
            switch (method.getName()) {
            case "adaptTo":
                // The resolver adapts to the session only; every other adaptTo gives null.
                return args[0] == Session.class ? session : null;
            case "close":
                session.logout();
                return null;
            case "isLive":
                return session.isLive();
            default:
                throw new UnsupportedOperationException(method.getName());
            }
        });
        MockSlingHttpServletRequest request = new MockSlingHttpServletRequest(resolver);
        request.setServletPath(path);
        Map<String, Object> parameterMap = new LinkedHashMap<String, Object>();
        // Names and values are taken in pairs: with ("a", "1", "b") the trailing "b" is dropped. A
        // repeated name keeps its last value.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            parameterMap.put(parameters[i], parameters[i + 1]);
        }
        request.setParameterMap(parameterMap);
        return request;
    }

    /** Sends the servlet a request at /bin/connect with the parameters given (see request). */
    public MockSlingHttpServletResponse send(Servlet servlet, String... parameters) throws Exception {
        return send(servlet, new MockSlingHttpServletResponse(), parameters);
    }

    /** Sends the request with the response given, which keeps what was written if it throws. */
    public MockSlingHttpServletResponse send(Servlet servlet, MockSlingHttpServletResponse response,
            String... parameters) throws Exception {
        MockSlingHttpServletRequest request = request("/bin/connect", parameters);
        try {
            servlet.service(request, response);
        } finally {
            request.getResourceResolver().close();
        }
        return response;
    }

    /** A new administrative session, for reading and writing content. */
    public Session session() throws RepositoryException {
        // The caller must log this session out.
        return repository.loginAdministrative(null);
    }

    @Override
    public void close() throws Exception {
        // the replications the bundle started in threads of their own end before the repository
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Stream.of(thread.getValue()).anyMatch(frame -> frame.getClassName().endsWith("$ReplicationTask"))) {
                thread.getKey().join(5000);
            }
        }
        jackrabbit.shutdown();
        try (Stream<Path> files = Files.walk(home)) {
            // Reverse order puts children before their folders, so each folder is already empty
            // when it is deleted. A file that cannot be deleted is passed over.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    private ServiceReference serviceReference(String name) {
        return proxy(ServiceReference.class, (method, args) -> {
            if ("getProperty".equals(method.getName()) && "objectClass".equals(args[0])) {
                return name;
            }
            throw new UnsupportedOperationException(method.getName());
        });
    }

    interface Handler {
        Object invoke(Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(ConnectHost.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // Object's methods never reach the handler, so a proxy can be printed, hashed
                    // or compared: equal only to itself, hashed by identity.
                    if (method.getDeclaringClass() == Object.class) {
                        return "toString".equals(method.getName()) ? type.getSimpleName()
                                : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
                                : proxy == args[0];
                    }
                    return handler.invoke(method, args);
                });
    }

    /** The repository as the host serves it to the bundle. */
    static class HostRepository implements SlingRepository {

        private final RepositoryImpl repository;

        HostRepository(RepositoryImpl repository) {
            this.repository = repository;
        }

        public String getDefaultWorkspace() {
            return "default";
        }

        public Session loginAdministrative(String workspace) throws RepositoryException {
            // Every administrative login is admin/admin on the given workspace.
            return repository.login(new SimpleCredentials("admin", "admin".toCharArray()), workspace);
        }

        public Session loginService(String subServiceName, String workspace) throws RepositoryException {
            // The host has no service users, so a service login is an administrative one.
            return loginAdministrative(workspace);
        }

        public Session impersonateFromService(String subServiceName, Credentials credentials, String workspace)
                throws RepositoryException {
            throw new UnsupportedRepositoryOperationException("no service users on this host");
        }

        public String[] getDescriptorKeys() {
            return repository.getDescriptorKeys();
        }

        public boolean isStandardDescriptor(String key) {
            return repository.isStandardDescriptor(key);
        }

        public boolean isSingleValueDescriptor(String key) {
            return repository.isSingleValueDescriptor(key);
        }

        public Value getDescriptorValue(String key) {
            return repository.getDescriptorValue(key);
        }

        public Value[] getDescriptorValues(String key) {
            return repository.getDescriptorValues(key);
        }

        public String getDescriptor(String key) {
            return repository.getDescriptor(key);
        }

        public Session login(Credentials credentials, String workspace) throws RepositoryException {
            return repository.login(credentials, workspace);
        }

        public Session login(Credentials credentials) throws RepositoryException {
            return repository.login(credentials);
        }

        public Session login(String workspace) throws RepositoryException {
            return repository.login(workspace);
        }

        public Session login() throws RepositoryException {
            return repository.login();
        }
    }
}
