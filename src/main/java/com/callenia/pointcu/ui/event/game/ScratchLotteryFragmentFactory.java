/*
 * Creates a ScratchLotteryFragment whose argument bundle carries the ticket id, the total and
 * current counts and the location, after flag bits reset chosen inputs to defaults.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Bundle;

public final class ScratchLotteryFragmentFactory {

    // Each set bit in flags replaces the matching argument with its default value.
    public static ScratchLotteryFragment newInstance(
            Integer ticketId,
            int totalCount,
            int currentCount,
            String fromMain,
            int flags
    ) {
        Integer adjustedTicketId = ticketId;
        // Bits 1, 2, 4 and 8 reset the ticket id, total count, current count and location. For
        // example, flags 5 drops the id and zeroes the current count, keeping the rest.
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

        ScratchLotteryFragment fragment = new ScratchLotteryFragment();
        Bundle args = new Bundle();
        // A null id or location is left out of the bundle; both counts are always written.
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
