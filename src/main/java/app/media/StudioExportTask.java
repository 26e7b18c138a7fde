/*
 * Runs one of two jobs picked by the constructor, reusing the same fields with different meanings.
 * Mode 0 plans how to cut one source video into parts of at most 90 s, handing each outcome to the
 * main thread as an ExportContinuation. The outcome is either a keyframe-aligned plan marked
 * runOnWorker, or an equal-length plan that needs a decoder and an H.264 encoder, or a plan
 * holding only a skip message. Mode 1 appends media paths to an existing or new Studio folder kept
 * as JSON in shared preferences. It then shows a toast, refreshes a visible StudioFragment and
 * runs the completion callback.
 */
package app.media;

import android.content.Context;
import android.media.MediaFormat;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.main.BugReporter;
import app.main.MediaPartUtils;
import app.main.Strings;
import app.main.VideoInfo;
import app.main.VideoUtils;
import app.util.ToastHelper;
import app.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StudioExportTask implements Runnable {

    public final int mode;
    /**
     * Mode 0: the StudioFragment to report to; mode 1: the Context used for preferences and
     * toasts.
     */
    public final Object primary;
    /**
     * Mode 0: the source video path; mode 1: the name given to a newly created folder.
     */
    public final String path;
    /**
     * Mode 0: the video length in ms; mode 1: the target folder id, negative to create a new
     * folder.
     */
    public final long duration;
    /**
     * Mode 0: index of the item being imported; mode 1: number of videos skipped as too long.
     */
    public final int count;
    public final List items;
    /**
     * Mode 0: a list forwarded unchanged to ExportContinuation; mode 1: a Runnable run after a
     * successful save, possibly null.
     */
    public final Object extra;

    public StudioExportTask(StudioFragment callback, String videoPath, long durationMs, int itemIndex, List folderItems, List minutesPerFolder) {
        mode = 0;
        primary = callback;
        path = videoPath;
        duration = durationMs;
        count = itemIndex;
        items = folderItems;
        extra = minutesPerFolder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                StudioFragment callback = (StudioFragment) primary;
                String destinationFolderPath = path;
                int tooLong = count;
                List folderItems = items;
                List minutesPerFolder = (List) extra;
                Context ctx = callback.appContext;
                String err = null;
                java.io.File src = new java.io.File(destinationFolderPath);
                // A missing or empty file, or a non-positive duration, is skipped with the
                // not-found message before any codec work.
                if (!src.isFile() || src.length() == 0L || duration <= 0L) {
                    err = VideoUtils.notFoundMessage;
                } else {
                    // This block runs once; each break jumps to the skip plan below with err set,
                    // while each success path posts its plan and returns.
                    do {
                        try {
                            // Needs 1.2x the source size plus 30 MB of free space
                            long needed = (long) (src.length() * 1.20) + 30L * 1024 * 1024;
                            // For example, a 100 MB source needs 150 MB free. If StatFs throws,
                            // the space check is skipped and planning goes on.
                            android.os.StatFs stat = new android.os.StatFs(
                                    MediaPartUtils.getStudioMediaDir(ctx).getAbsolutePath());
                            if (stat.getAvailableBytes() < needed) {
                                err = VideoUtils.noSpaceMessage;
                                break;
                            }
                        } catch (Exception ignored) {
                        }

                        VideoInfo meta = VideoUtils.readVideoInfo(destinationFolderPath);
                        if (!meta.hasVideo) {
                            err = VideoUtils.unsupportedMessage;
                            break;
                        }
                        boolean av1or10bit = meta.videoMime.contains("av01");
                        int minDim = Math.min(meta.width, meta.height);
                        boolean above1080 = minDim > 1080;

                        boolean videoIsH264 = meta.videoMime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)
                                || meta.videoMime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC);
                        boolean audioOk = meta.audioMime.isEmpty()
                                || meta.audioMime.equals(MediaFormat.MIMETYPE_AUDIO_AAC);
                        // The keyframe plan is tried only for AVC or HEVC video with AAC or no
                        // audio, no av01 type, a short side of at most 1080 px and a length over
                        // 90 s. Anything else, including videos of 90 s or less, goes straight to
                        // the equal-split plan.
                        if (videoIsH264 && audioOk && !av1or10bit && !above1080 && duration > 90L * 1000L) {
                            ArrayList<Long> keyframes = new ArrayList<Long>();
                            android.media.MediaExtractor extractor = new android.media.MediaExtractor();
                            // Extractor exceptions are swallowed, so a failure here falls through
                            // to the equal-split checks; the extractor is released either way.
                            try {
                                extractor.setDataSource(destinationFolderPath);
                                int videoTrack = -1;
                                for (int i = 0; i < extractor.getTrackCount(); i++) {
                                    MediaFormat format = extractor.getTrackFormat(i);
                                    String mime = format.getString(MediaFormat.KEY_MIME);
                                    if (mime != null && mime.startsWith("video/")) { videoTrack = i; break; }
                                }
                                List cutPlanSegments = null;
                                if (videoTrack >= 0) {
                                    extractor.selectTrack(videoTrack);
                                    do {
                                        long ptsUs = extractor.getSampleTime();
                                        // getSampleTime returns -1 past the end of the track,
                                        // which ends the scan.
                                        if (ptsUs < 0) break;
                                        if ((extractor.getSampleFlags() & android.media.MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                                            // Sync sample times arrive in microseconds and are
                                            // stored in ms to match duration.
                                            keyframes.add(ptsUs / 1000L);
                                        }
                                    } while (extractor.advance());

                                    // Cut at keyframes into parts of at most 90 s; give up if a part would be shorter than 30 s
                                    ArrayList<long[]> segments = new ArrayList<long[]>();
                                    final long MAX_MS = 90L * 1000L;
                                    final long MIN_MS = 30L * 1000L;
                                    long segStart = 0L;
                                    boolean failed = false;
                                    // Example: 200 s with keyframes every 40 s. From 0 the last
                                    // keyframe within 90 s is 80 s, and from 80 it is 160 s. The
                                    // remaining 40 s becomes the final part, giving [0,80],
                                    // [80,160] and [160,200].
                                    while (duration - segStart > MAX_MS) {
                                        long cutAt = -1L;
                                        for (Long kf : keyframes) {
                                            long k = kf;
                                            if (k <= segStart) continue;
                                            // The scan stops at the first keyframe beyond 90 s, so
                                            // it depends on ascending time order; the last
                                            // keyframe still in range becomes the cut.
                                            if (k - segStart <= MAX_MS) cutAt = k; else break;
                                        }
                                        // No keyframe in range, or a part shorter than 30 s, drops
                                        // the whole keyframe plan and falls through to the checks
                                        // below.
                                        if (cutAt < 0 || cutAt - segStart < MIN_MS) {
                                            failed = true;
                                            break;
                                        }
                                        segments.add(new long[]{segStart, cutAt});
                                        segStart = cutAt;
                                    }
                                    if (!failed) {
                                        segments.add(new long[]{segStart, duration});
                                        cutPlanSegments = segments;
                                    }
                                }
                                if (cutPlanSegments != null) {
                                    StudioCutPlan plan = new StudioCutPlan(6);
                                    plan.runOnWorker = true;
                                    ((List) plan.partRanges).addAll(cutPlanSegments);
                                    callback.mainHandler.post(new ExportContinuation(callback, plan, tooLong, folderItems, minutesPerFolder, destinationFolderPath));
                                    return;
                                }
                            } catch (Exception ignored) {
                            } finally {
                                try { extractor.release(); } catch (Exception ignored) {}
                            }
                        }

                        boolean decodable = true;
                        try {
                            // The lookup uses the source MIME type with a fixed 640x360 size, not
                            // the source size; if it throws, decodable stays true.
                            MediaFormat probe = MediaFormat.createVideoFormat(meta.videoMime, 640, 360);
                            android.media.MediaCodecList list = new android.media.MediaCodecList(
                                    android.media.MediaCodecList.REGULAR_CODECS);
                            decodable = list.findDecoderForFormat(probe) != null;
                        } catch (Exception ignored) {
                        }
                        if (!decodable) {
                            BugReporter.report("cut.plan.nodecoder", new Exception(
                                    Strings.text("pas de décodeur ") + meta.videoMime + " " + meta.width + "x" + meta.height));
                            err = VideoUtils.unsupportedMessage;
                            break;
                        }
                        boolean hasH264Encoder = false;
                        try {
                            android.media.MediaCodecList list = new android.media.MediaCodecList(
                                    android.media.MediaCodecList.REGULAR_CODECS);
                            // Any encoder listing the AVC type counts. If listing codecs throws,
                            // hasH264Encoder stays false and the video is skipped as unsupported.
                            for (android.media.MediaCodecInfo ci : list.getCodecInfos()) {
                                if (!ci.isEncoder()) continue;
                                for (String t : ci.getSupportedTypes()) {
                                    if (t.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) { hasH264Encoder = true; break; }
                                }
                                if (hasH264Encoder) break;
                            }
                        } catch (Exception ignored) {
                        }
                        if (!hasH264Encoder) {
                            err = VideoUtils.unsupportedMessage;
                            break;
                        }

                        // Equal parts of at most 90 s each
                        final long maxMs = 90L * 1000L;
                        // Example: 200 s gives n = 3 and segLen = 66667 ms, so the parts are [0,
                        // 66667], [66667, 133334] and [133334, 200000]. A 60 s video gives a
                        // single part, and the last part always ends exactly at duration.
                        int n = (int) Math.max(1, Math.ceil(duration / (double) maxMs));
                        long segLen = (long) Math.ceil(duration / (double) n);
                        List segments = new ArrayList();
                        for (int i = 0; i < n; i++) {
                            long s = i * segLen;
                            long e = (i == n - 1) ? duration : Math.min((i + 1) * segLen, duration);
                            segments.add(new long[]{s, e});
                        }
                        @SuppressWarnings("unchecked")
                        List<long[]> typed = segments;
                        StudioCutPlan doneOk = new StudioCutPlan(6);
                        ((List) doneOk.partRanges).addAll(typed);
                        callback.mainHandler.post(new ExportContinuation(callback, doneOk, tooLong, folderItems, minutesPerFolder, destinationFolderPath));
                        return;

                    } while (false);
                }
                // Reached only through a break with err set; ExportContinuation sees skipMessage
                // and moves on to the next item.
                StudioCutPlan failedPlan = new StudioCutPlan(6);
                failedPlan.skipMessage = err;
                callback.mainHandler.post(new ExportContinuation(callback, failedPlan,
                        tooLong, folderItems, minutesPerFolder, destinationFolderPath));
                return;
            }
            default:
                break;
        }
        // Mode 1 only, since the mode 0 case returns before this point.
        Context ctx1 = (Context) primary;
        String folderName = path;
        Runnable callback = (Runnable) extra;
        // An empty list means nothing could be exported. The message says long videos were left
        // out when count > 0, and that export is impossible otherwise; nothing is written.
        if (items.isEmpty()) {
            String msg;
            if (count > 0) {
                msg = Strings.text("Vidéos de plus de 1 min 30 : non exportées.");
            } else {
                msg = Strings.text("Export impossible.");
            }
            Toast.makeText(ctx1, msg, Toast.LENGTH_LONG).show();
            return;
        }
        boolean ok = false;
        try {
            ArrayList<JSONObject> folders = ViewUtils.readFolders(ctx1);
            JSONObject folder = null;
            // An existing folder is looked up by id; the -2 default keeps folders without an id
            // from matching a nonnegative id.
            if (duration >= 0) {
                for (JSONObject f : folders) {
                    if (f.optLong("id", -2) == duration) {
                        folder = f;
                        break;
                    }
                }
            } else {
                JSONObject newFolder = new JSONObject();
                // The new folder's id is the current time in ms; it starts with no images, repeat
                // off and expirationTimeMs 0.
                newFolder.put("id", System.currentTimeMillis());
                newFolder.put("name", folderName);
                newFolder.put("repeat", false);
                newFolder.put("expirationTimeMs", 0L);
                newFolder.put("images", new JSONArray());
                folders.add(newFolder);
                folder = newFolder;
            }

            if (folder != null) {
                JSONArray images = folder.optJSONArray("images");
                if (images == null) {
                    images = new JSONArray();
                    folder.put("images", images);
                }
                for (String path : (List<String>) items) {
                    images.put(path);
                }
                JSONArray out = new JSONArray();
                for (JSONObject f : folders) out.put(f);
                // The whole folder list is rewritten under folders_data; commit is synchronous and
                // its boolean result becomes ok.
                ok = ctx1.getSharedPreferences("StudioPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("folders_data", out.toString())
                        .commit();
            }
        } catch (Exception ignored) {
        }
        // ok is false when no folder has the id, when anything above throws or when commit fails;
        // the callback then never runs.
        if (!ok) {
            ToastHelper.show("Dossier Studio introuvable.", ctx1, Toast.LENGTH_LONG);
            return;
        }
        // Rafraîchir la liste des dossiers dans le fragment si visible
        WeakReference<StudioFragment> ref = StudioFragment.fragmentRef;
        StudioFragment studioFrag = ref != null ? ref.get() : null;
        // The fragment is reached through a static weak reference and reloaded only while it is
        // added and has a view.
        if (studioFrag != null && studioFrag.isAdded() && studioFrag.getView() != null) {
            studioFrag.loadFolders();
        }

        // When count > 0, the number of skipped long videos follows the added count in
        // parentheses.
        String skippedInfo = count > 0
                ? " (" + count + Strings.text(" vidéo(s) trop longue(s) ignorée(s))") : "";
        Toast.makeText(ctx1, items.size() + Strings.text(" statut(s) ajouté(s) au Studio") + skippedInfo,
                Toast.LENGTH_LONG).show();
        if (callback != null) callback.run();
    }

    public StudioExportTask(ArrayList mediaFiles, Context ctx, int skippedCount, long existFolderId, String newFolderName, Runnable callback) {
        mode = 1;
        items = mediaFiles;
        primary = ctx;
        count = skippedCount;
        duration = existFolderId;
        path = newFolderName;
        extra = callback;
    }
}
