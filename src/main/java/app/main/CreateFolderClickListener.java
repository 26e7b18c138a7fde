/*
 * Handles a click in a dialog in one of two modes fixed by the constructor used. In mode 0, a list
 * of Studio folders is shown: position 0 opens a text-input dialog whose Create button is a new
 * listener of this class in mode 1, and any other position starts a background
 * ComplaintOrExportTask with the chosen folder's id. In mode 1, the typed name is read and the
 * same task is started with folder id -1 and that name. Both paths share the activity, items and
 * onCreated callback.
 */
package app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import app.status.ui.SwitchRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Module : CreateFolderClickListener.java
 * Description : Implémente DialogInterface.OnClickListener
 * (choix d'un dossier Studio ou création d'un nouveau dossier).
 */
public final class CreateFolderClickListener implements DialogInterface.OnClickListener {

    /**
     * Set to 0 by the folder-list constructor and to 1 by the EditText constructor. onClick treats
     * any value other than 0 as mode 1.
     */
    public final int mode;
    public final Activity activity;
    public final List items;
    public final Runnable onCreated;
    /**
     * Holds the folder List in mode 0 and the EditText in mode 1. onClick casts it according to
     * mode, so the two must stay paired.
     */
    public final Object extra;

    public CreateFolderClickListener(Activity activity, ArrayList items, SwitchRunnable onCreated, ArrayList folders) {
        this.mode = 0;
        this.activity = activity; this.items = items; this.onCreated = onCreated;
        this.extra = folders;
    }

    public CreateFolderClickListener(EditText et, Activity activity, List items, Runnable onCreated) {
        this.mode = 1;
        this.extra = et;
        this.activity = activity; this.items = items; this.onCreated = onCreated;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                List folders = (List) extra;
                // Index 0 is the "new folder" entry, so the folder JSON objects are shifted by
                // one. For example, which = 3 reads folders.get(2).
                if (which == 0) {
                    // Premier choix : nouveau dossier
                    EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setHint(Strings.translate("Nom (ex: Mon Statut)"));
                    FrameLayout layout = new FrameLayout(activity);
                    // 20 dp converted to pixels. At density 2.0 this gives 40 px on the sides and
                    // 20 px on top.
                    int pad = (int) (activity.getResources().getDisplayMetrics().density * 20.0F);
                    layout.setPadding(pad, pad / 2, pad, 0);
                    layout.addView(input);
                    new AlertDialog.Builder(activity)
                            .setTitle(Strings.translate("Nouveau dossier Studio"))
                            .setView(layout)
                            .setPositiveButton(Strings.translate("Cr\u00e9er"),
                                    new CreateFolderClickListener(input, activity, items, onCreated))
                            .setNegativeButton(Strings.translate("Annuler"), null)
                            .create()
                            .show();
                } else {
                    // optLong yields -1 when the folder object has no "id" key. The task receives
                    // a new ArrayList holding the current items, so later changes to items do not
                    // reach the running thread.
                    new Thread(new app.callbacks.ComplaintOrExportTask(activity, new ArrayList(items),
                            ((JSONObject) folders.get(which - 1)).optLong("id", -1L), null, onCreated)).start();
                }
                return;
            }
            default: {
                EditText et = (EditText) extra;
                String name = et.getText().toString().trim();
                if (name.isEmpty()) {
                    // A blank or whitespace-only name becomes "Dossier N", where N is the stored
                    // folder count plus one. For example, three existing folders give "Dossier 4".
                    name = "Dossier " + (app.util.ViewUtils.readFolders(activity).size() + 1);
                }
                // Unlike mode 0, this passes -1 as the folder id together with a non-null name.
                new Thread(new app.callbacks.ComplaintOrExportTask(activity, new ArrayList(items), -1, name, onCreated)).start();
                return;
            }
        }
    }
}
