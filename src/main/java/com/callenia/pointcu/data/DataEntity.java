/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.callenia.pointcu.data;

public interface DataEntity
{
}
