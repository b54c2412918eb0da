/*
 * Names the JSON key for a field; runtime retention lets EntityX read it.
 */
package com.callenia.pointcu.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    String value();
}
