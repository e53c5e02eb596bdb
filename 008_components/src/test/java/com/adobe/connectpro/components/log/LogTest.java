package com.adobe.connectpro.components.log;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LogTest {

    @Test
    void setLevelChangesTheLevelAtRunTime() throws LogException {
        Log log = Log.getLog(LogTest.class);
        log.setLevel(Log.Level.WARN);
        assertEquals(Log.Level.WARN, log.getLevel());
        assertFalse(log.isInfoEnabled());

        // setLevel returns the level it replaced, here WARN.
        assertEquals(Log.Level.WARN, log.setLevel(Log.Level.DEBUG));
        assertTrue(log.isDebugEnabled());
    }

    @Test
    void undefinedLevelIsRefusedAndLeavesTheLevel() throws LogException {
        Log log = Log.getLog(LogTest.class);
        log.setLevel(Log.Level.INFO);
        // UNDEFINED is refused with LogException, and the INFO level set before it stays.
        assertThrows(LogException.class, () -> log.setLevel(Log.Level.UNDEFINED));
        assertEquals(Log.Level.INFO, log.getLevel());
    }

    @Test
    void aLoggerWithoutALevelOfItsOwnLogsAtTheLevelItInherits() throws LogException {
        // No test sets a level on Log.class's logger, so it logs at an inherited level, and
        // getLevel still gives a non-null value.
        Log log = Log.getLog(Log.class);
        log.log("logged at the inherited level");
        assertNotNull(log.getLevel());
    }
}
