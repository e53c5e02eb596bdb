/*
 * Database statement abstraction: callers set positional parameters, run the statement as an
 * update, a call or a query, and read results back either as Row or Rows objects or as typed
 * values by parameter index. Parameters can also be collected with addBatch and sent together
 * through executeBatch.
 */
package com.lanvadex.airspeed;

import java.sql.SQLXML;
import java.util.Date;

public interface Statement
{
	public abstract void		executeUpdate() throws Exception;
	public abstract int   		executeUpdates() throws Exception;
	public abstract int			executeCall() throws Exception;
	/**
	 * Query results come back as Row or Rows instead of a raw result set; getRows(type) and
	 * getUnlocalizedRows are separate variants of the query result.
	 */
	public abstract Row			getRow() throws Exception;
	public abstract Rows		getRows() throws Exception;
	public abstract Rows		getUnlocalizedRows() throws Exception;
	public abstract Rows		getRows( String type ) throws Exception;
	public abstract void		setBoolean( int parameterIndex, boolean x ) throws Exception;
	public abstract void		setDate( int parameterIndex, Date val ) throws Exception;
	public abstract void		setLong( int parameterIndex, long x ) throws Exception;
	public abstract void		setLong( int parameterIndex, String x ) throws Exception;
	public abstract void		setId( int parameterIndex, Id x ) throws Exception;
	public abstract void		setNull( int parameterIndex, int sqlType ) throws Exception;
	public abstract void		setString( int parameterIndex, String x ) throws Exception;
	/**
	 * Getters by parameter index read values of parameters registered here as out parameters,
	 * typically after executeCall.
	 */
	public abstract void		registerOutParameter( int parameterIndex, int sqlType ) throws Exception;
	public abstract boolean 	getBoolean( int parameterIndex ) throws Exception;
	public abstract Date 		getDate( int parameterIndex ) throws Exception;
	public abstract int 		getInt( int parameterIndex ) throws Exception;
	public abstract long 		getLong( int parameterIndex ) throws Exception;
	public abstract String 		getString( int parameterIndex ) throws Exception;
	public abstract void		setSensitiveString( int parameterIndex, String x ) throws Exception;
	public abstract void		setObject( int parameterIndex, Object x ) throws Exception;
	public abstract void		setPassword( int parameterIndex, String x ) throws Exception;
	public abstract void		setSQLXml( int parameterIndex, SQLXML xml ) throws Exception;
	public abstract void		close() throws Exception;
	public abstract void		profile();
	
	//batch updates
	public abstract void		addBatch() throws Exception;
	public abstract void       executeBatch(int batchSize) throws Exception;
}
