package com.belvifen.mifistatut.Utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.main.ActivityWatcher;
import app.main.UiQueue;

/**
 * ContentProvider minimaliste — son rôle est d'enregistrer
 * un ActivityLifecycleCallbacks avant Application.onCreate().
 * Les ContentProviders s'exécutent après attachBaseContext mais
 * avant onCreate.
 *
 * NE PAS ajouter d'autre logique ici.
 */
public class OnboardingInitProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        Context ctx = getContext();
        // Without a context, nothing is registered and the provider reports failure.
        if (ctx == null) return false;

        // The cast relies on the application context being the Application instance.
        Application app = (Application) ctx.getApplicationContext();

        // The flag is set before the callbacks are registered, so it is already true when the
        // first activity lifecycle event arrives.
        UiQueue.resumed = true;
        app.registerActivityLifecycleCallbacks(new ActivityWatcher(this,0));

        return true;
    }

    // Implémentations obligatoires — aucune logique
    @Override public final Cursor query(Uri u, String[] p, String s,
                                  String[] a, String so) { return null; }
    /**
     * These stubs answer every request with null or 0, so the provider exposes no data.
     */
    @Override public final String getType(Uri u) { return null; }
    @Override public final Uri insert(Uri u, ContentValues v) { return null; }
    @Override public final int delete(Uri u, String s, String[] a) { return 0; }
    @Override public final int update(Uri u, ContentValues v,
                                String s, String[] a) { return 0; }
}
