/*
 * Builds an EventRouletteFragment whose arguments Bundle carries the ticket id, both counts and
 * the location, and lets the caller mask any of these four inputs through a bit set so the
 * fragment sees their defaults instead.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Bundle;

public final class EventRouletteFragmentFactory {

    // Each set bit in flags replaces the matching argument with its default value.
    public static EventRouletteFragment newInstance(
            Integer ticketId,
            int totalCount,
            int currentCount,
            String fromMain,
            int flags
    ) {
        // Bits are 1 ticketId, 2 totalCount, 4 currentCount and 8 fromMain. For example, flags 6
        // writes both counts as 0.
        Integer adjustedTicketId = ticketId;
        if ((flags & 1) != 0) {
            adjustedTicketId = null;
        }

        int adjustedTotalCount = totalCount;
        if ((flags & 2) != 0) {
            adjustedTotalCount = 0;
        }

        int adjustedCurrentCount = currentCount;
        if ((flags & 4) != 0) {
            adjustedCurrentCount = 0;
        }

        String adjustedFromMain = fromMain;
        if ((flags & 8) != 0) {
            adjustedFromMain = null;
        }

        EventRouletteFragment fragment = new EventRouletteFragment();
        Bundle args = new Bundle();
        // A null ticket id leaves the "id" key absent rather than storing 0. The counts are always
        // written.
        if (adjustedTicketId != null) {
            args.putInt("id", adjustedTicketId);
        }
        args.putInt("totalCount", adjustedTotalCount);
        args.putInt("currentCount", adjustedCurrentCount);
        if (adjustedFromMain != null) {
            args.putString("location", adjustedFromMain);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
