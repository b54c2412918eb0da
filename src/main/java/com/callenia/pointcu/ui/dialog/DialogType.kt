package com.callenia.pointcu.ui.dialog

/**
 * Kinds of dialogs; a dialog carries its type in the "dialogType" argument and hands it back to listeners.
 */
enum class DialogType {
    GENERAL,
    ERROR,
    POINT,
    BLACK_USER,
    ADVERTISE_ERROR,
    ALERT_SERVICE_OFF,
    BATTERY_IGNORE,
    PERMISSION_ALL,
    HOME_LOTTERY_BACK_ALERT,
    ROULETTE_START
}
