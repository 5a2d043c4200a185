/*
 * Checks three rules of the statistics code without any server: how event type flags are
 * normalised, and when a JSON or an XML reply counts as success.
 */
package com.oppo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oppo.statistics.open.StatisticsSender;
import com.oppo.statistics.response.JsonResponseParser;
import com.oppo.statistics.response.XmlResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest {

    @Test
    public void eventTypeFlagsKeepOneModeAndTheNetworkKindsInOrder() {
        // Flags already in order come back unchanged.
        assertEquals("TIMELY+2G+3G+WIFI", StatisticsSender.getEventTypeFlags("TIMELY+2G+3G+WIFI"));
        // Case is ignored and the result is rebuilt in a fixed order: mode, then networks, then
        // DISCARDOLDEST. Given both TIMELY and DAILY, only DAILY is kept.
        assertEquals("DAILY+WIFI+DISCARDOLDEST", StatisticsSender.getEventTypeFlags("wifi+discardOldest+timely+daily"));
        assertEquals("2G", StatisticsSender.getEventTypeFlags("2G"));
        // An unknown word leaves nothing, so the result is empty.
        assertEquals("", StatisticsSender.getEventTypeFlags("LATER"));
    }

    @Test
    public void jsonReplySucceedsOn1001Or3001WithMessage() {
        assertTrue(JsonResponseParser.isSuccess("{\"code\":1001,\"msg\":\"ok\"}"));
        assertTrue(JsonResponseParser.isSuccess("{\"code\":1001}"));
        assertTrue(JsonResponseParser.isSuccess("{\"code\":3001,\"msg\":\"known\"}"));
        // 3001 counts as success only with a msg, unlike 1001.
        assertFalse(JsonResponseParser.isSuccess("{\"code\":3001}"));
        assertFalse(JsonResponseParser.isSuccess("{\"code\":500,\"msg\":\"refused\"}"));
        assertFalse(JsonResponseParser.isSuccess("<html>"));
    }

    @Test
    public void xmlReplySucceedsOnPositiveSize() {
        assertTrue(XmlResponseParser.parseSize(
                "<?xml version=\"1.0\"?>\n<response>\n <code><x>1</x></code>\n <size> 2 </size>\n</response>"));
        assertFalse(XmlResponseParser.parseSize("<response><size>0</size></response>"));
        // The root must be response; a positive size under any other root still fails.
        assertFalse(XmlResponseParser.parseSize("<reply><size>3</size></reply>"));
        assertFalse(XmlResponseParser.parseSize(null));
    }
}
