/*
 * Orders chat event elements by the numeric value of their timestamp child, earliest first.
 */
package com.lanvadex.breeze.chat;

import java.util.Comparator;

import org.jdom2.Element;

/**
 * Comparator to sort JDOM elements containing chat documents
 *
 */
class ChatEventComparator implements Comparator<Element> {
    /**
     * @see Comparator#compare(Object, Object)
     */
    @Override
    public int compare(Element o1, Element o2) {
        String eventTimeStamp1 = o1.getChildText("timestamp");
        String eventTimeStamp2 = o2.getChildText("timestamp");

        // A missing or non-numeric timestamp makes parseLong throw NumberFormatException, so the
        // sort fails.
        long eventTime1 = Long.parseLong(eventTimeStamp1);
        long eventTime2 = Long.parseLong(eventTimeStamp2);

        // Long.compare avoids the overflow that subtracting two large times could cause.
        return Long.compare(eventTime1, eventTime2);
    }
}
