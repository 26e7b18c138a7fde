package com.bumptech.glide.manager;

import java.util.ArrayList;

/**
 * A Studio cut plan (class id 6): whether the cut runs on the worker thread (b), the parts as
 * {startMs, endMs} ranges (c), or the message that makes the Studio skip the video (B).
 */
public final class v_2 {
    public final int id;
    public boolean b;
    public final Object c = new ArrayList<long[]>();
    public Object B;

    public v_2(int id) {
        this.id = id;
    }
}
