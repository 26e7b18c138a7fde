package com.belvifen.mifistatut.Models;

import java.io.File;

import androidx.documentfile.provider.DocumentFile;

/**
 * A status is backed either by a File (isApi30 false) or by a DocumentFile (isApi30 true). Each
 * constructor leaves the other source null.
 */
public class Status {
    private boolean isApi30;
    private boolean isVideo;
    private File file;
    private DocumentFile documentFile;
    private String title;
    private String path;

    /* ---------- constructeurs ---------- */

    /** Pour Android 10 et avant */
    public Status(File file,
                  String title,
                  String path) {
        this.file   = file;
        this.title  = title;
        this.path   = path;
        this.isApi30 = false;
        // Video detection uses the extension only and is case-sensitive, so "clip.MP4" counts as
        // non-video.
        this.isVideo = file.getName().endsWith(".mp4");
    }

    /** Pour Android 11+ (DocumentFile) */
    public Status(DocumentFile documentFile) {
        this.isApi30    = true;
        this.documentFile = documentFile;
        // Same .mp4 rule. This constructor leaves file, title and path null.
        this.isVideo      = documentFile.getName().endsWith(".mp4");
    }

    /* ---------- accesseurs ---------- */

    public boolean isApi30()              { return isApi30; }
    public DocumentFile getDocumentFile()    { return documentFile; }
    public boolean isVideo()              { return isVideo; }
    public File getFile()           { return file; }
    public String getTitle()              { return title; }
    public String getPath()               { return path; }

    /* ---------- setters ---------- */

    public void setApi30(boolean api30)           { isApi30 = api30; }
    public void setDocumentFile(DocumentFile documentFile) { this.documentFile = documentFile; }
    public void setVideo(boolean video)           { isVideo = video; }
    public void setFile(File file)          { this.file = file; }
    public void setTitle(String title)            { this.title = title; }
    public void setPath(String path)              { this.path = path; }

    /**
     * Returns 0L when no backing source is set.
     */
    public long getLastModified() {

        /* ---------- ANDROID 11+ ---------- */
        if (isApi30 && documentFile != null) {

            // The DocumentFile source is used only when isApi30 is set and documentFile is non-null.
            // Otherwise the File is tried.
            return documentFile.lastModified();
        }

        /* ---------- ANDROID ≤10 ---------- */
        if (file != null) {
            return file.lastModified();            // déjà en millisecondes
        }

        return 0L;
    }

}
