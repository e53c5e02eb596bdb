// Stand-in for the CMS host's replication API: the kinds of change a replicator sends on.
package com.day.cq.replication;

/**
 * Two constants only; the host's enum also has DEACTIVATE and others.
 */
public enum ReplicationActionType {
	ACTIVATE,
	DELETE
}
