/*
 * Creates a LotteryHomeFragment with the mission id stored under "mission_id" in its argument
 * bundle.
 */
package com.callenia.pointcu.ui.home;

import android.os.Bundle;

public abstract class HomeMissionFactory {

    public static LotteryHomeFragment createMissionFragment(int missionId) {
        LotteryHomeFragment fragment = new LotteryHomeFragment();
        Bundle args = new Bundle();
        args.putInt("mission_id", missionId);
        fragment.setArguments(args);
        return fragment;
    }
}
