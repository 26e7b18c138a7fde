package app.player.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.main.FileFilters;
import app.status.ui.StatusAdapter;
import app.status.ui.StatusGridAdapter;

import com.belvifen.mifistatut.HiddenFilesActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.List;

/**
 * Click actions chosen by kind: 1 (saved-statuses grid) and 2 (videos tab) move the status into
 * the hidden-files vault ("🙈") and drop its row once hidden; 5 runs the global clean-up of the
 * checked entries.
 */
public final class CleanClick implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public CleanClick(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                StatusGridAdapter adapter = (StatusGridAdapter) first;
                hide(adapter, adapter.context, adapter.items, (Status) second, (String) third,
                        (RecyclerView.ViewHolder) fourth);
                break;
            }
            case 2: {
                StatusAdapter adapter = (StatusAdapter) first;
                hide(adapter, adapter.context, adapter.statuses, (Status) fourth, (String) third,
                        (RecyclerView.ViewHolder) second);
                break;
            }
            case 5: {
                // Global clean-up: the checked entries are cleaned off the UI thread, then the
                // sheet reports the space freed.
                android.widget.TextView button = (android.widget.TextView) third;
                button.setEnabled(false);
                button.setText(app.main.Strings.translate("Nettoyage en cours…"));
                new Thread(new app.callbacks.DispatchTask(first, second, fourth, 7)).start();
                break;
            }
            default:
                break;
        }
    }

    private static void hide(RecyclerView.Adapter adapter, Context context, List list, Status status,
                             String path, RecyclerView.ViewHolder holder) {
        boolean hidden = status.isApi30()
                ? HiddenFilesActivity.hideUri(context, context.getContentResolver(),
                        status.getDocumentFile().getUri(), status.getDocumentFile().getName())
                : HiddenFilesActivity.hideFile(context, status.getFile());
        if (!hidden) return;
        FileFilters.clearExclusion(context, path);
        // Recorded as hidden, so the next scans skip the name (FileFilters.isHiddenName).
        FileFilters.hide(context, FileFilters.normalizePath(path));
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION && pos < list.size()) {
            list.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    }
}
