// Stand-in (not the vendor's code) for the embedded-driver connection type the core's DB tests
// for. The stand-in pool's connections are never of this type, so DB never calls unlock.
package com.ddtek.jdbc.extensions;

import java.sql.Connection;
import java.sql.SQLException;

public interface ExtEmbeddedConnection extends Connection
{
	boolean unlock(String code) throws SQLException;
}
