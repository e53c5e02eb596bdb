// Stand-in (not the vendor's code) for the vendor driver's connection extension that the core's
// DB sets the network timeout through. The pool's connections (adobe.pool) implement it.
package adobe.jdbc.extensions;

import java.sql.Connection;
import java.sql.SQLException;

public interface ExtConnection extends Connection
{
	/** Longest wait for the database's answer, in milliseconds; 0 waits without end. */
	void setNetworkTimeout(int milliseconds) throws SQLException;
}
