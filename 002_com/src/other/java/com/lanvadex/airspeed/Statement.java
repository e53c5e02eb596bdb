/*
 * Describes a database statement: parameters are bound by index with the set methods, output
 * parameters are registered, then the statement is executed as an update or call, or read as a Row
 * or Rows. Output values come back through the indexed getters, and close() ends its use.
 */
package com.lanvadex.airspeed;

import java.sql.SQLXML;
import java.util.Date;

public interface Statement {

    void executeUpdate() throws Exception;

    int executeUpdates() throws Exception;

    int executeCall() throws Exception;

    Row getRow() throws Exception;

    Rows getRows() throws Exception;

    Rows getUnlocalizedRows() throws Exception;

    Rows getRows(String name) throws Exception;

    /**
     * Each setter binds the value at the given parameter index.
     */
    void setBoolean(int index, boolean value) throws Exception;

    void setDate(int index, Date value) throws Exception;

    void setLong(int index, long value) throws Exception;

    void setLong(int index, String value) throws Exception;

    void setId(int index, Id value) throws Exception;

    void setNull(int index, int sqlType) throws Exception;

    void setString(int index, String value) throws Exception;

    /**
     * Registers an output parameter whose value is later read through getBoolean, getDate, getInt,
     * getLong or getString.
     */
    void registerOutParameter(int index, int sqlType) throws Exception;

    boolean getBoolean(int index) throws Exception;

    Date getDate(int index) throws Exception;

    int getInt(int index) throws Exception;

    long getLong(int index) throws Exception;

    String getString(int index) throws Exception;

    public void setSensitiveString(int index, String value) throws Exception;

    void setObject(int index, Object value) throws Exception;

    public void setPassword(int index, String value) throws Exception;

    public void setSQLXml(int index, SQLXML value) throws Exception;

    void close() throws Exception;

    void profile();
}
