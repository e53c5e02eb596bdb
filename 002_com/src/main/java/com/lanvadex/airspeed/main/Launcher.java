package com.lanvadex.airspeed.main;

import com.lanvadex.airspeed.servlet.BaseServlet;
import com.lanvadex.airspeed.servlet.CCaptioningServlet;
import com.lanvadex.airspeed.servlet.NCCServlet;
import com.lanvadex.airspeed.servlet.RemotingHandler;
import com.lanvadex.airspeed.servlet.SAMLServlet;
import com.lanvadex.okta.client.SAMLUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.owasp.csrfguard.CsrfGuardServletContextListener;

import remoting.RemotingGateway;

/**
 * Starts the server: BaseServlet in an embedded Tomcat, with the JNDI data sources and pools the
 * DB layer looks up (java:comp/env/ds/POOL and pool/POOLPool), and Main.bootStrap run as the web
 * application starts (so the startup thread it begins sees the application's JNDI context). The
 * HTTP connector opens on HTTP_PORT once bootStrap has read the settings, the console's on
 * CONSOLE_PORT of the loopback address only. Stopping runs
 * Main.shutDown, then stops Tomcat.
 * <p>
 * Settings come from -Dapplication.home (conf/config.ini) and -Dconfig (custom.ini), as Main
 * reads them.
 */
public class Launcher {
    private static final Logger logger = LogManager.getLogger(Launcher.class);

    /** The pools of DB/Context: main, system, report, bulkReport, warehouse. */
    private static final String[] POOLS = { "main", "system", "report", "bulkReport", "warehouse" };
    /**
     * This is each pool's maxPoolSize; five pools allow up to 100 connections in all.
     */
    private static final int MAX_POOL_SIZE = 20;
    /**
     * In seconds, the JDBC DataSource convention for login timeouts.
     */
    private static final int POOL_LOGIN_TIMEOUT = 30;

    /**
     * Set on the thread that starts the web application. stop puts it back so Main.shutDown runs
     * under the same loader bootStrap did.
     */
    private static ClassLoader s_appLoader;
    /**
     * Read and written only inside the synchronized stop.
     */
    private static boolean s_stopped = false;

    public static void main(String[] args) throws Exception {
        // Only the server program lets a shutdown request exit the process; callers of start alone
        // leave this false.
        InstanceManager.getInstance().setExitOnShutdown(true);
        final Tomcat tomcat = start();
        // The hook also runs on System.exit from InstanceManager, and stop's guard keeps it to a
        // single pass.
        Runtime.getRuntime().addShutdownHook(new Thread("server-stop") {
            @Override
            public void run() {
                Launcher.stop(tomcat);
            }
        });
        // Keeps the main thread alive until Tomcat's server is told to stop.
        tomcat.getServer().await();
    }

    /** Starts Tomcat and the server; returns once the HTTP connector listens. */
    public static Tomcat start() throws Exception {
        Tomcat tomcat = new Tomcat();
        // File.deleteOnExit removes a directory only if it is empty at exit.
        File work = Files.createTempDirectory("server-tomcat").toFile();
        work.deleteOnExit();
        tomcat.setBaseDir(work.getAbsolutePath());
        // Without naming, the java:comp/env lookups of the data sources and pools fail.
        tomcat.enableNaming();

        // The root context, with no document base.
        Context ctx = tomcat.addContext("", null);
        for (String pool : POOLS) {
            // PostgresDataSource configures the data source it finds (TARGET_SQL=postgresql); the
            // pool looks the same instance up by its dataSourceName, so both are singletons.
            ContextResource ds = new ContextResource();
            ds.setName("ds/" + pool);
            ds.setType("adobe.jdbcx.postgresql.PostgreSQLDataSource");
            ds.setProperty("factory", "org.apache.naming.factory.BeanFactory");
            ds.setSingleton(true);
            ctx.getNamingResources().addResource(ds);

            ContextResource cp = new ContextResource();
            cp.setName("pool/" + pool + "Pool");
            cp.setType("adobe.pool.PooledConnectionDataSource");
            cp.setProperty("factory", "org.apache.naming.factory.BeanFactory");
            cp.setProperty("dataSourceName", "ds/" + pool);
            cp.setProperty("poolName", pool + "Pool");
            cp.setProperty("maxPoolSize", String.valueOf(MAX_POOL_SIZE));
            cp.setProperty("loginTimeout", String.valueOf(POOL_LOGIN_TIMEOUT));
            cp.setSingleton(true);
            ctx.getNamingResources().addResource(cp);
        }

        Tomcat.addServlet(ctx, "BaseServlet", new BaseServlet());
        // "/" is the default mapping, so every path not mapped below goes to BaseServlet.
        ctx.addServletMappingDecoded("/", "BaseServlet");
        // the outside services' callbacks, at the paths the code gives them: the identity
        // providers' SAML assertions and the captioning provider's captions (CCAPPManager)
        Tomcat.addServlet(ctx, "SAMLServlet", new SAMLServlet());
        ctx.addServletMappingDecoded(SAMLUtils.SP_ASSERTION_PATH, "SAMLServlet");
        Tomcat.addServlet(ctx, "CCaptioningServlet", new CCaptioningServlet());
        ctx.addServletMappingDecoded("/service/ccsvc", "CCaptioningServlet");
        // the NCC version link (no caller names its path: beside the captioning service's)
        Tomcat.addServlet(ctx, "NCCServlet", new NCCServlet());
        ctx.addServletMappingDecoded("/service/nccsvc", "NCCServlet");
        // the Flash Remoting gateway's part (stubs/remoting): AMF calls to RemotingHandler
        Tomcat.addServlet(ctx, "RemotingGateway", new RemotingGateway("BaseServlet"));
        ctx.addServletMappingDecoded(RemotingHandler.REMOTING_PATH, "RemotingGateway");

        // CsrfGuard's settings (Owasp.CsrfGuard.properties), which CSRFProtection reads
        ((StandardContext) ctx).addApplicationLifecycleListener(new CsrfGuardServletContextListener());
        ((StandardContext) ctx).addApplicationLifecycleListener(new ServletContextListener() {
            @Override
            public void contextInitialized(ServletContextEvent event) {
                // While the context starts, this thread's context loader is the web application's.
                s_appLoader = Thread.currentThread().getContextClassLoader();
                // This runs inside tomcat.start, so the ConfigProperty ports read below are
                // already set.
                Main.bootStrap();
            }

            @Override
            public void contextDestroyed(ServletContextEvent event) {
            }
        });

        tomcat.start();

        // Connectors are added only after start because their ports are known only once bootStrap
        // has read the settings.
        Connector connector = new Connector();
        connector.setPort(ConfigProperty.httpPort);
        tomcat.getService().addConnector(connector);
        logger.info("Listening on port " + ConfigProperty.httpPort);

        // the console: BaseServlet gives requests on CONSOLE_PORT from this machine the console context
        Connector console = new Connector();
        console.setPort(ConfigProperty.consolePort);
        // Bound to the loopback address, so other hosts cannot reach the console port.
        console.setProperty("address", InetAddress.getLoopbackAddress().getHostAddress());
        tomcat.getService().addConnector(console);
        // the cluster API (/api/cluster) answers the other hosts of the cluster on CLUSTER_PORT
        Connector cluster = new Connector();
        cluster.setPort(ConfigProperty.clusterPort);
        // No address is set, so this connector listens on every interface.
        tomcat.getService().addConnector(cluster);
        return tomcat;
    }

    /** Runs Main.shutDown, then stops Tomcat; a second call does nothing. */
    public static synchronized void stop(Tomcat tomcat) {
        if (s_stopped)
            return;
        s_stopped = true;
        // The hook thread's loader is not the application's. This is null if the context never
        // started.
        Thread.currentThread().setContextClassLoader(s_appLoader);
        try {
            // Runs before tomcat.stop so the server ends its work while the context and its JNDI
            // resources still exist; a failure here still lets Tomcat stop.
            Main.shutDown();
        } catch (Throwable t) {
            logger.error("Error while shutting down", t);
        }
        try {
            tomcat.stop();
            // destroy follows stop, the order Tomcat's lifecycle requires.
            tomcat.destroy();
        } catch (Exception e) {
            logger.error("Error while stopping Tomcat", e);
        }
    }
}
