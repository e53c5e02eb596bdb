/*
 * Checked exception Log throws when a logger adapter or a level has no mapping.
 */
package com.adobe.connectpro.components.log;

public class LogException extends Exception {
    public LogException() {
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(Throwable t) {
        super(t);
    }

    public LogException(String message, Throwable t) {
        super(message, t);
    }
}
