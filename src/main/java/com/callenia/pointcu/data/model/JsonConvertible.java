/*
 * Contract for objects that serialize to, and populate themselves from, a JSON string.
 */
package com.callenia.pointcu.data.model;

import org.jetbrains.annotations.NotNull;

public interface JsonConvertible {
    @NotNull String jsonExtract();

    void jsonParse(@NotNull String json);
}
