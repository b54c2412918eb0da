package com.callenia.pointcu.ui.common;

import com.callenia.pointcu.ui.base.BaseActivity;

public abstract class CommonBaseState extends BaseActivity {

    /**
     * Static, so one count is shared by every instance and outlives any single activity.
     */
    public static int s_pendingCount;
}
