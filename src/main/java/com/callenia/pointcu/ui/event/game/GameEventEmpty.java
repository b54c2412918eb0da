/*
 * Final class with no members; it holds no state or behavior.
 */
package com.callenia.pointcu.ui.event.game;

public final class GameEventEmpty {}
