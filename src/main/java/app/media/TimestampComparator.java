/*
 * Sorts Status objects by a Long looked up for each exact instance in an identity map, largest
 * value first; both sortMode values do the same.
 */
package app.media;

import com.belvifen.mifistatut.Models.Status;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

public final class TimestampComparator implements Comparator {
    public final Map timestamps;
    public final int sortMode;

    public TimestampComparator(IdentityHashMap identityHashMap, int i) {
        this.sortMode = i;
        this.timestamps = identityHashMap;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        switch (this.sortMode) {
            case 0:
                Status o1 = (Status) arg1;
                Status o2 = (Status) arg2;
                int defaultMode = ImagesFragment.DEFAULT_MODE;
                // Arguments are swapped for descending order: values 10 for o1 and 20 for o2 give
                // a positive result, placing o2 first. Every compared status needs an entry,
                // because a missing value cannot be unboxed.
                return Long.compare((Long) this.timestamps.get(o2), (Long) this.timestamps.get(o1));
            default: {
                Status o12 = (Status) arg1;
                Status o22 = (Status) arg2;
                int initialState = VideosFragment.INITIAL_STATE;
                return Long.compare((Long) this.timestamps.get(o22), (Long) this.timestamps.get(o12));
            }
        }
    }
}
