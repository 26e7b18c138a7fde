/*
 * Receives one or several shared files and saves them into a MifiStatut folder under DCIM.
 * onCreate collects the URIs from a single or multiple send intent and shows a progress dialog
 * that cannot be dismissed. It then hands the list, a main-thread Handler and the dialog to a
 * BackgroundTask on a one-thread executor. saveMedia copies one URI, through MediaStore from
 * Android 10 on and straight to a file followed by a media scan on older versions.
 */
package com.belvifen.mifistatut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import app.main.Strings;
import app.main.MediaScanner;
import app.player.BackgroundTask;

import app.streams.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareReceiverActivity extends Activity {
	public static final int DEFAULT_MODE;

	static {
		DEFAULT_MODE = 0;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Récupérer tous les URIs partagés
		ArrayList<Uri> urisToSave = new ArrayList<>();

		// Only ACTION_SEND and ACTION_SEND_MULTIPLE are read; any other action, or a missing
		// stream extra, leaves the list empty and ends in the toast below.
		String action = getIntent().getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null) urisToSave.add(uri);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null) urisToSave.addAll(uris);
		}

		if (urisToSave.isEmpty()) {
			Toast.makeText(this, Strings.translate("Aucun fichier reçu"), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Afficher un indicateur de chargement
		ProgressDialog progress = new ProgressDialog(this);
		// The plural message counts the files, e.g. 3 URIs show "Enregistrement de 3 fichiers...".
		progress.setMessage(urisToSave.size() > 1 ? Strings.translate("Enregistrement de ") + urisToSave.size() + " fichiers..." : Strings.translate("Enregistrement..."));
		progress.setCancelable(false);
		progress.show();

		// Lancer le traitement en arrière-plan
		Handler mainHandler = new Handler(Looper.getMainLooper());
		ExecutorService executor = Executors.newSingleThreadExecutor();

		// The copy work leaves the main thread; the dialog and main Handler are passed along
		// because onCreate never closes the dialog itself.
		executor.execute(new BackgroundTask(this, urisToSave, mainHandler, progress, 5));
		// shutdown lets the queued task run to its end but accepts no new work, so the executor's
		// thread ends when the task does.
		executor.shutdown();
	}

	/**
	 * Enregistre le média partagé dans DCIM/MifiStatut.
	 */
	public final void saveMedia(Uri sourceUri) throws IOException {
		String mimeType = getContentResolver().getType(sourceUri);
		// A null MIME type counts as not video, so files of unknown type are saved as images.
		boolean isVideo = (mimeType == null ? "" : mimeType).startsWith("video");

		long timestamp = System.currentTimeMillis();
		String dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date(timestamp));
		// nextInt(9000) gives 0 to 8999, so the suffix always has four digits, from 1000 to 9999,
		// which makes it less likely that two files saved in the same millisecond get the same
		// name.
		String randomSuffix = String.valueOf(1000 + new Random().nextInt(9000));
		// The name is IMG_ or VID_, the timestamp down to milliseconds, the suffix, and .jpg or
		// .mp4; the extension follows only the video test, not the real format.
		String displayName = (isVideo ? "VID_" : "IMG_") + dateFormat + "_" + randomSuffix + (isVideo ? ".mp4" : ".jpg");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// ── Scoped Storage (Android 10+) ──────────────────────────────────
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
			String folder = android.os.Environment.DIRECTORY_DCIM + "/MifiStatut";
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
			// MediaStore's added and modified dates are in seconds, while DATE_TAKEN below is in
			// milliseconds, so only these two are divided.
			values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);
			if (isVideo) {
				values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
			} else {
				values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
			}

			Uri collection = isVideo
					? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
					: MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			// insert can return null, which is why the cleanup below checks destUri before
			// deleting.
			Uri destUri = getContentResolver().insert(collection, values);

			try (InputStream is = getContentResolver().openInputStream(sourceUri);
				 OutputStream os = getContentResolver().openOutputStream(destUri)) {
				StreamUtils.copy(is, os);
			} catch (IOException | RuntimeException e) {
				// On a failed copy, the partly written MediaStore entry is removed so no broken
				// item is left behind, and the original exception then goes back to the caller.
				if (destUri != null) {
					getContentResolver().delete(destUri, null, null);
				}
				throw e;
			}

		} else {
			// ── Fallback pour Android 9 et inférieur ───────────────────────────
			File dcim = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DCIM), "MifiStatut");

			if (!dcim.exists()) {
				// The mkdirs result is not checked; if the folder cannot be created, opening the
				// FileOutputStream below throws.
				dcim.mkdirs();
			}

			File destFile = new File(dcim, displayName);

			try (InputStream is = getContentResolver().openInputStream(sourceUri);
				 OutputStream os = new FileOutputStream(destFile)) {
				StreamUtils.copy(is, os);
			}

			// Forcer la date de fichier
			destFile.setLastModified(timestamp);

			// Last step on this branch: the saved file is passed to MediaScanner, which the
			// MediaStore branch above does not use.
			new MediaScanner(this, destFile);
		}
	}
}
