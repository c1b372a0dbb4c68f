// Stand-in for TalkingData mission analytics (com.tendcloud.tenddata, not served by any registry): records into TalkingDataGA.records.
package com.tendcloud.tenddata;

public class TDGAMission {
    public static void onBegin(String missionId) {
        TalkingDataGA.record("TDGAMission.onBegin", missionId);
    }

    public static void onCompleted(String missionId) {
        TalkingDataGA.record("TDGAMission.onCompleted", missionId);
    }

    public static void onFailed(String missionId, String cause) {
        TalkingDataGA.record("TDGAMission.onFailed", missionId, cause);
    }
}
