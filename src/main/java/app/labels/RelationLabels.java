package app.labels;

/**
 * Labels of the merge verdicts (1 = overlap, 2 = clean continuation, 3 = unrelated).
 */
public final class RelationLabels {
    private RelationLabels() {}

    public static String describe(int relation) {
        switch (relation) {
            case 1: return "chevauchement";
            case 2: return "suite logique";
            case 3: return "sans rapport";
            default: return "indéterminé";
        }
    }

    /** 1 → 0 (overlap), 2 → 1 (clean cut), 3 → 2 (unrelated), anything else → -1. */
    public static int toIndex(int type) {
        return type >= 1 && type <= 3 ? type - 1 : -1;
    }
}
