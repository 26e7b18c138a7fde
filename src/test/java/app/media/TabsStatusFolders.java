/*
 * Sets up status folders for tests in two ways: a direct path written into the app's shared
 * preferences, or a document tree served by an in-test provider over a local directory. write and
 * writeJpeg make files with a chosen size and age. useTree stores the directory in the static root
 * field, registers Provider under AUTHORITY and persists a grant on the tree Uri. Provider then
 * answers child listings, single-document lookups, opens and deletes from that same root. useTree
 * must run before any resolver call reaches Provider.
 */
package app.media;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test status folders, both ways the app reads them: a direct path stored the way the app stores
 * it, or a granted tree Uri served by a small documents provider over a directory.
 */
public final class TabsStatusFolders {
    /**
     * Used both to register Provider and to build the tree Uri, so resolver calls on that Uri are
     * routed to Provider.
     */
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Set by useTree and read by every Provider lookup; it is static so the provider instance
     * Robolectric creates sees the same directory, and it stays null until useTree runs.
     */
    static File root;

    /** Writes a status file of size bytes, modified ageMs ago. */
    public static File write(File dir, String name, int size, long ageMs) throws IOException {
        // mkdirs comes first so a directory that does not exist yet still works; the content is
        // size zero bytes, since only the length and timestamp matter.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // The age is measured back from now, for example ageMs 3600000 gives a modification time
        // one hour ago.
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    /** A JPEG the image scan can decode (1x1). */
    public static File writeJpeg(File dir, String name, long ageMs) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        // A 64x64 ARGB bitmap is compressed to JPEG at quality 100, and then 6000 zero bytes are
        // appended after the image data.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
            out.write(new byte[6000]);
        }
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    /** The direct-path way: status_saver_prefs/direct_path_mode_0. */
    public static void useDirectPath(Context ctx, File dir) {
        // commit writes synchronously, so the path is stored before the code under test reads it.
        ctx.getSharedPreferences("status_saver_prefs", 0).edit().putString("direct_path_mode_0", dir.getAbsolutePath()).commit();
    }

    /** The tree way: dir served as a document tree, granted and saved as the app does after the picker. */
    public static Uri useTree(Context ctx, File dir) {
        // root must be set before the provider is created and queried, because Provider resolves
        // every document id against it.
        root = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // create(info) registers the provider under AUTHORITY, with export and Uri grants enabled.
        Robolectric.buildContentProvider(Provider.class).create(info);
        // The tree's document id is the status prefix without its trailing slash, so file() maps
        // it to root itself.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:WhatsApp/Media/.Statuses");
        ctx.getContentResolver().takePersistableUriPermission(tree, 1);
        app.main.WhatsAppPaths.saveGrantedUri(ctx, tree);
        return tree;
    }

    /** Serves root's files the way the storage documents provider does (tree and single documents). */
    public static final class Provider extends ContentProvider {
        /**
         * Every row is built with this full column set, and query then narrows it to the caller's
         * projection.
         */
        private static final String[] COLS = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_SIZE,
                DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_FLAGS};

        @Override public boolean onCreate() { return true; }

        /**
         * Ids under the status prefix map to a file in root named by the text after the last
         * slash, for example "primary:WhatsApp/Media/.Statuses/a.jpg" becomes root/a.jpg; any
         * other id maps to root.
         */
        private static File file(String id) {
            int slash = id.lastIndexOf('/');
            return id.startsWith("primary:WhatsApp/Media/.Statuses/") ? new File(root, id.substring(slash + 1)) : root;
        }

        private static void add(MatrixCursor c, String id, File f) {
            // The MIME type is the directory type for folders, "video/mp4" for names ending in
            // .mp4, and "image/jpeg" for every other file, including non-images.
            c.addRow(new Object[]{id, f.getName(), f.length(), f.lastModified(),
                    f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR
                            : f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg",
                    DocumentsContract.Document.FLAG_SUPPORTS_DELETE});
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor full = new MatrixCursor(COLS);
            String id = DocumentsContract.getDocumentId(uri);
            // A children Uri lists only root's direct entries, with ids built from the prefix and
            // name so file() maps them back. Any other Uri yields one row if the mapped file
            // exists, and otherwise an empty cursor.
            if (uri.getPath().endsWith("/children")) {
                File[] files = root.listFiles();
                if (files != null) for (File f : files) add(full, "primary:WhatsApp/Media/.Statuses/" + f.getName(), f);
            } else if (file(id).exists()) {
                add(full, id, file(id));
            }
            // Columns are copied by name into the requested projection, and a null projection gets
            // all of COLS.
            MatrixCursor out = new MatrixCursor(projection != null ? projection : COLS);
            while (full.moveToNext()) {
                Object[] row = new Object[out.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int col = full.getColumnIndex(out.getColumnName(i));
                    // Integer cells such as size, last-modified and flags are copied as Long,
                    // other cells as String; a requested column that COLS lacks becomes null.
                    row[i] = col < 0 ? null : full.getType(col) == Cursor.FIELD_TYPE_INTEGER ? (Object) full.getLong(col) : full.getString(col);
                }
                out.addRow(row);
            }
            return out;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is always opened read-only, whatever mode is requested.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            // Document deletion arrives through call with this method name and the document Uri in
            // the extras; other methods do nothing, and an empty Bundle is returned in every case.
            if ("android:deleteDocument".equals(method)) file(DocumentsContract.getDocumentId(uri)).delete();
            return new android.os.Bundle();
        }

        /**
         * The plain insert, update, delete and type operations are not used by the tree path and
         * return empty results.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
