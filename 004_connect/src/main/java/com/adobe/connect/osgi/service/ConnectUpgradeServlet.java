/*
 * Runs a repository content upgrade from an HTTP request. GET is handled exactly like POST. POST
 * takes the starting version from the connectJCRversion request parameter, or, when that is
 * missing or empty, from the connectJCRversion property of /content/connect/jcr:content. It then
 * passes the session, that version, the target version constant and the response to an
 * UpgradeUtils instance built from the bound QueryBuilder and Replicator. Those two fields are set
 * and cleared by the bind and unbind callbacks, so a request can see either one as null.
 */
package com.adobe.connect.osgi.service;

import com.adobe.connect.osgi.common.Constants;
import com.adobe.connect.osgi.util.UpgradeUtils;
import com.day.cq.replication.Replicator;
import com.day.cq.search.QueryBuilder;

import java.io.IOException;

import javax.jcr.Session;
import javax.servlet.ServletException;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ConnectUpgradeServlet extends SlingAllMethodsServlet {

    public QueryBuilder builder;
    public Replicator replicator;
    private static Logger logger = LoggerFactory.getLogger(ConnectUpgradeServlet.class);

    @Override
	public void doGet(SlingHttpServletRequest request, SlingHttpServletResponse response) throws ServletException, IOException {
		// Sharing the POST path lets a plain URL start the same upgrade.
		doPost(request, response);
	}

	@Override
	public void doPost(SlingHttpServletRequest request, SlingHttpServletResponse resp) throws ServletException, IOException {
	
		resp.setContentType("text/HTML");
		
		ResourceResolver resourceResolver = request.getResourceResolver();
		Session jcrSession = resourceResolver.adaptTo(Session.class);
		String currentJCRversion = request.getParameter("connectJCRversion");
		
		try{
			// Any failure in this lookup, such as a missing node or property, becomes a
			// ServletException, so no upgrade step runs.
			if(currentJCRversion==null || currentJCRversion.isEmpty()){
				currentJCRversion = jcrSession.getNode("/content/connect/jcr:content").getProperty("connectJCRversion").getString();
			}
		} catch(Exception ex) {
			throw new ServletException(ex);
		}
		 		
		// The service fields are read when the request runs, so a reference unbound after startup
		// reaches UpgradeUtils as null.
		UpgradeUtils upgradeRep = UpgradeUtils.getInstance(builder, replicator);
		upgradeRep.performUpgrade(jcrSession, currentJCRversion, Constants.TARGET_JCR_VERSION, resp);	
	}	

	//OSGi specific methods
	 protected void bindBuilder(QueryBuilder builder) {
		this.builder = builder; 
	}

	protected void unbindBuilder(QueryBuilder builder) {
		// The field is cleared only when the reference being unbound is the one held, so a late
		// unbind of an older reference keeps a newer one.
		if (this.builder == builder) {
			this.builder = null;
		}
	}	
	
	protected void bindReplicator(Replicator replicator) {
			this.replicator = replicator;
	}	
	
	protected void unbindReplicator(Replicator replicator) {
			if (this.replicator == replicator) {
					this.replicator = null;
			}
	}	
}
