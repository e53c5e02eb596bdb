/*
 * Holds the bound QueryBuilder and Replicator in public fields and publishes the most recently
 * constructed instance through a synchronized static getter, so other code can reach those
 * references without binding them itself. The getter returns null until an instance exists.
 */
package com.adobe.connect.osgi.service;

import com.day.cq.replication.Replicator;
import com.day.cq.search.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceRefCollections{	
	
	private static Logger logger = LoggerFactory.getLogger(ServiceRefCollections.class);
	
	public QueryBuilder builder;
	public Replicator replicator;
	private static ServiceRefCollections serviceRefCollection;
	
	public ServiceRefCollections() throws Exception{
		// Each construction replaces the static reference, so the last instance built wins.
		serviceRefCollection = this;
	}
	
	public static synchronized ServiceRefCollections getObject(){
		return serviceRefCollection;
	}
	
	 //OSGi specific methods
	 protected void bindBuilder(QueryBuilder builder) {
		this.builder = builder; 
	}

	protected void unbindBuilder(QueryBuilder builder) {
		// The identity check keeps a newer reference when an older one is unbound.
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
