/*
 * Holds a folder's id, name, image string list and repeat flag, plus an absolute expiration time
 * in epoch milliseconds. Each call compares that time with the current clock. The expiration
 * starts at 0, so a new folder reports 0 seconds left and is not counting until
 * setExpirationTimeMs sets a future time.
 */
package com.belvifen.mifistatut.Models;

import java.util.List;

public class StudioFolder {
    private long       id;
    private String     name;
    private List<String> images;
    private boolean    repeat;
    private long       expirationTimeMs = 0; // en millisecondes

    public StudioFolder(long id, String name, List<String> images, boolean repeat) {
        this.id    = id;
        this.name  = name;
        this.images = images;
        this.repeat = repeat;
        this.expirationTimeMs = 0;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public void setName(String name)  { this.name = name; }
    public List<String> getImages()    { return images; }
    public boolean  isRepeat()         { return repeat; }
    public void     setRepeat(boolean r){ this.repeat = r; }

    // Expiration
    public long getExpirationTimeMs()            { return expirationTimeMs; }
    public void setExpirationTimeMs(long ms)     { this.expirationTimeMs = ms; }

    // Secondes restantes (0 = expiré)
    public int getTimeLeft() {
        // For example, an expiration 5,500 ms in the future gives a diff of 5500, and integer
        // division returns 5 seconds. A diff of zero or less returns 0.
        long diff = expirationTimeMs - System.currentTimeMillis();
        return diff > 0 ? (int)(diff / 1000) : 0;
    }

    public boolean isCounting() {
        return expirationTimeMs > System.currentTimeMillis();
    }
}
