/*
 * Checks how IGGAppConfData.create reads the comma-separated X-IGG response header into the
 * config's id, source, node, server time and client address. The body is an empty JSON object in
 * both tests.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IGGAppConfDataTest {
    /**
     * Builds a header map whose only entry is X-IGG with the single given value.
     */
    private static Map<String, List<String>> header(String value) {
        return Collections.singletonMap("X-IGG", Collections.singletonList(value));
    }

    @Test
    public void theXIGGHeaderGivesIdSourceNodeServerTimeAndClientAddress() {
        // From the split header, 1001 becomes the id and 12 is expected as the RESCUE source. In
        // the last field, "snd" is the node, t= gives epoch seconds and ip= gives the client
        // address as a 32-bit integer; 2130706433 is 0x7F000001, i.e. 127.0.0.1.
        IGGAppConfData data = IGGAppConfData.create(header("1,1001,2024-01-01 00:00:00,12,snd;t=1700000000;ip=2130706433"), "{}");
        assertEquals(1001, data.getId());
        assertEquals(IGGSDKConstant.IGGAppSource.RESCUE, data.getSource());
        assertEquals("snd", data.getNode());
        assertEquals(1700000000L, (long) data.getTime().getTimestamp());
        assertEquals("127.0.0.1", data.getClientIP());
    }

    @Test
    public void aHeaderWithoutTheTimeSegmentLeavesNoServerTime() {
        // Source 21 is expected as REMOTE, and without a ;t= segment getTime() is null rather than
        // a zero timestamp.
        IGGAppConfData data = IGGAppConfData.create(header("1,1001,2024-01-01 00:00:00,21,snd"), "{}");
        assertEquals(IGGSDKConstant.IGGAppSource.REMOTE, data.getSource());
        assertNull(data.getTime());
    }
}
