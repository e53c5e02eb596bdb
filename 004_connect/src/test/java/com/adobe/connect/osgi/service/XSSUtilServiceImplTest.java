package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adobe.connect.osgi.util.XSSUtilService;

import org.junit.jupiter.api.Test;

/** Ids from a request (the account id of the action servlet) are taken only as long numbers. */
class XSSUtilServiceImplTest {

    @Test
    void onlyLongNumbersPass() {
        XSSUtilService xss = new XSSUtilServiceImpl();
        assertEquals("7", xss.getValidLongAsString("7"));
        // Text that is not a whole number gives "-1".
        assertEquals("-1", xss.getValidLongAsString("7 OR 1=1"));
        // 20 digits exceed Long.MAX_VALUE, which has 19 digits, so this also gives "-1".
        assertEquals("-1", xss.getValidLongAsString("99999999999999999999"));
        // Null passes through as null.
        assertNull(xss.getValidLongAsString(null));
    }
}
