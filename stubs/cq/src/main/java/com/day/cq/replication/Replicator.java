// Stand-in for the CMS host's replication service: it sends a change of the author repository
// (an activation, a deletion) on to the publish instances. The host binds an implementation
// (here stubs.cq.LoggingReplicator).
package com.day.cq.replication;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public interface Replicator {

	/**
	 * This stub throws RepositoryException, while the host's replicate throws
	 * ReplicationException.
	 */
	void replicate(Session session, ReplicationActionType type, String path) throws RepositoryException;
}
