// Stand-in for TalkingData game analytics (com.tendcloud.tenddata, not served by any registry): records every
// call of TalkingDataGA, TDGAItem, TDGAMission and TDGAVirtualCurrency as "Class.method[args]".
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    /**
     * Calls are only kept in this list, unlike TalkingData's SDK, which sends events to its
     * servers.
     */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    static void record(String call, Object... args) {
        records.add(call + Arrays.asList(args));
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        record("TalkingDataGA.onEvent", eventId, eventData);
    }
}
