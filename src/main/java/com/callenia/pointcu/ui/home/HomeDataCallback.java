/*
 * Callback handing over a loaded MissionSchedule for the home screen.
 */
package com.callenia.pointcu.ui.home;

import com.callenia.pointcu.data.model.home.MissionSchedule;

public interface HomeDataCallback {
    void onDataLoaded(MissionSchedule missionSchedule);
}
