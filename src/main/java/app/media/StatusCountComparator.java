/*
 * Orders Status objects by looking each one up in three identity-keyed maps, so a value is found
 * only for the exact instance used as the key, not for an equal copy. Entries sort by ascending
 * integer count. On equal counts, entries with count 1 put the larger size first, and any
 * remaining ties put the larger timestamp first. Absent map entries count as zero, and both
 * sortMode values apply the same ordering.
 */
package app.media;

import com.belvifen.mifistatut.Models.Status;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

public final class StatusCountComparator implements Comparator {
    public final int sortMode;

    /**
     * Integer per status; the primary sort key, compared in ascending order.
     */
    public final Map typeCounts;

    /**
     * Long per status, consulted only when both counts equal 1.
     */
    public final Map sizes;

    /**
     * Long per status; the last tie-breaker, with the larger value first.
     */
    public final Map timestamps;

    /**
     * Maps are taken in the order counts, sizes, timestamps and kept by reference, so later edits
     * to them change the ordering.
     */
    public StatusCountComparator(IdentityHashMap identityHashMap, IdentityHashMap identityHashMap2, IdentityHashMap identityHashMap3, int sortMode) {
        this.sortMode = sortMode;
        this.typeCounts = identityHashMap;
        this.sizes = identityHashMap2;
        this.timestamps = identityHashMap3;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        // Boxed zero defaults of the matching wrapper types, so the casts below succeed for a
        // status missing from a map.
        Object defaultLong = 0L;
        int result = 0;
        Object defaultInt = 0;
        int i2 = this.sortMode;
        Map map = this.sizes;
        Map map2 = this.timestamps;
        Map typeCounts2 = this.typeCounts;
        switch (i2) {
            case 0: {
                Status s = (Status) arg1;
                Status s2 = (Status) arg2;
                int defaultMode = ImagesFragment.DEFAULT_MODE;
                Object object4 = typeCounts2.get(s);
                int count = (Integer) (object4 == null ? defaultInt : object4);
                Object object2 = typeCounts2.get(s2);
                int count2 = (Integer) (object2 != null ? object2 : defaultInt);
                // Example: counts 0 and 2 give a negative result, so the count-0 status comes
                // first.
                if (count != count2) {
                    result = Integer.compare(count, count2);
                } else {
                    // Entries of type 1 are ordered by size first (largest first)
                    if (count == 1) {
                        Object object3 = map.get(s);
                        long size = (Long) (object3 == null ? defaultLong : object3);
                        Object object5 = map.get(s2);
                        long size2 = (Long) (object5 == null ? defaultLong : object5);
                        // Swapped arguments sort in descending order: with size 500 and size2 200
                        // the result is negative, so the larger status comes first.
                        if (size != size2) {
                            return Long.compare(size2, size);
                        }
                    }
                    Object object = map2.get(s);
                    long time = (Long) (object == null ? defaultLong : object);
                    Object object6 = map2.get(s2);
                    long time2 = (Long) (object6 != null ? object6 : defaultLong);
                    // Also descending. Equal timestamps leave the result at 0, marking the two
                    // statuses as equal.
                    if (time != time2) {
                        result = Long.compare(time2, time);
                    }
                }
                return result;
            }
            // Same ordering as case 0, with identical lookups and defaults.
            default: {
                Status s = (Status) arg1;
                Status s2 = (Status) arg2;
                int initialState = VideosFragment.INITIAL_STATE;
                Object object4 = typeCounts2.get(s);
                int count = (Integer) (object4 == null ? defaultInt : object4);
                Object object2 = typeCounts2.get(s2);
                int count2 = (Integer) (object2 != null ? object2 : defaultInt);
                if (count != count2) {
                    result = Integer.compare(count, count2);
                } else {
                    // Entries of type 1 are ordered by size first (largest first)
                    if (count == 1) {
                        Object object3 = map.get(s);
                        long size = (Long) (object3 == null ? defaultLong : object3);
                        Object object5 = map.get(s2);
                        long size2 = (Long) (object5 == null ? defaultLong : object5);
                        if (size != size2) {
                            return Long.compare(size2, size);
                        }
                    }
                    Object object = map2.get(s);
                    long time = (Long) (object == null ? defaultLong : object);
                    Object object6 = map2.get(s2);
                    long time2 = (Long) (object6 != null ? object6 : defaultLong);
                    if (time != time2) {
                        result = Long.compare(time2, time);
                    }
                }
                return result;
            }
        }
    }
}
