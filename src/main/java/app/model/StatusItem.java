package app.model;

/** Counts of statuses found when an expiry option is switched off, and whether some still wait. */
public final class StatusItem {
    public final int mainCount;
    public final int otherCount;
    public final boolean hasPending;

    public StatusItem(int mainCount, int otherCount, boolean hasPending) {
        this.mainCount = mainCount;
        this.otherCount = otherCount;
        this.hasPending = hasPending;
    }
}
