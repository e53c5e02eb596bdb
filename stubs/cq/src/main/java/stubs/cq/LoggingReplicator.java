// Stand-in for the CMS host's replication service. There is no publish instance here: an
// activation checks that the node is there to send and logs it, a deletion is logged.
package stubs.cq;

import com.day.cq.replication.ReplicationActionType;
import com.day.cq.replication.Replicator;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingReplicator implements Replicator {

	private static final Logger log = LoggerFactory.getLogger(LoggingReplicator.class);

	@Override
	public void replicate(Session session, ReplicationActionType type, String path) throws RepositoryException {
		if (type == ReplicationActionType.ACTIVATE) {
			session.getNode(path);
		}
		log.info("replication {} {}", type, path);
	}
}
