/*
 * Supports Studio media split into numbered parts. It provides the app-private "studio_media"
 * directory, parses part numbers from a name ending in "_partN.mp4" or "_partNofM.mp4", and
 * formats the parsed pair as a short label.
 */
package app.main;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Module : MediaPartUtils.java
 * Description : Fonctions de support pour les médias Studio découpés en parties.
 */
public abstract class MediaPartUtils {

    /**
     * Matches "_part3of5.mp4" or "_part3.mp4" only at the end of the string, in any letter case.
     */
    public static final Pattern partPattern = Pattern.compile(
            "_part(\\d+)(?:of(\\d+))?\\.mp4$", Pattern.CASE_INSENSITIVE);

    public static File getStudioMediaDir(Context ctx) {
        File dir = new File(ctx.getApplicationContext().getFilesDir(), "studio_media");
        // The result of mkdirs is not checked. The File is returned either way.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * For example, "clip_part2of4.mp4" gives {2, 4}, "clip_part2.mp4" gives {2, 0}, and a name
     * without the suffix gives null.
     */
    public static int[] parsePartNumbers(String uriStr) {
        Matcher m = partPattern.matcher(uriStr);
        if (m.find()) {
            int cur = Integer.parseInt(m.group(1));
            int tot = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
            return new int[]{cur, tot};
        }
        return null;
    }

    /**
     * {2, 4} gives "2/4". {2, 0} gives "2" because the total is unknown.
     */
    public static String formatPartLabel(int[] info) {
        // info[0] = current, info[1] = total (0 if unknown)
        return info[1] > 0 ? (info[0] + "/" + info[1]) : String.valueOf(info[0]);
    }
}
