/*
 * Pairs a name with its parent directory, plus a mutable count and a target file.
 */
package app.media;

import java.io.File;

public final class FileRecord {

    public final File parent;
    public final String name;
    public int hits;
    public File target;

    public FileRecord(File parent, String name) {
        this.parent = parent;
        this.name = name;
    }
}
