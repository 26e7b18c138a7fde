/*
 * Orders statuses by two maps keyed by Status: descending by the primary value, ties broken by
 * descending secondary value. listStatuses fills them with remaining milliseconds and
 * last-modified times.
 */
package app.main;

import com.belvifen.mifistatut.Models.Status;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class StatusOrderComparator implements Comparator<Status> {

    public final Map primaryTimes;
    public final Map secondaryTimes;

    public StatusOrderComparator(HashMap primaryTimes, HashMap secondaryTimes) {
        this.primaryTimes = primaryTimes;
        this.secondaryTimes = secondaryTimes;
    }

    @Override
    public final int compare(Status a, Status b) {
        // b is compared with a so that larger values sort first. Every compared status must have
        // an entry in both maps, since a null value can't be unboxed.
        int result = Long.compare((Long) primaryTimes.get(b), (Long) primaryTimes.get(a));
        if (result == 0) result = Long.compare((Long) secondaryTimes.get(b), (Long) secondaryTimes.get(a));
        return result;
    }
}
