/*
 * Declares a member-less class whose private constructor blocks any outside instantiation.
 */
package com.callenia.pointcu.data.model.event

class NoInstanceHolder private constructor()
