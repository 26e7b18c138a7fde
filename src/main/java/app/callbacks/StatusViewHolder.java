package app.callbacks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

/**
 * ViewHolder d'un élément de statut : miniature, indicateur vidéo et boutons d'action.
 */
public final class StatusViewHolder extends RecyclerView.ViewHolder {

    /** Miniature du statut. */
    public final ImageView thumbnail;
    /** Bouton de sauvegarde. */
    public final ImageButton saveButton;
    /** Bouton de suppression. */
    public final ImageButton removeButton;
    /** Bouton de partage. */
    public final ImageButton shareButton;
    /** Bouton texte pour masquer le statut. */
    public final TextView hideButton;
    /** Indicateur vidéo. */
    public final ImageView videoIcon;
    /** Séparateur. */
    public final View separator;

    /**
     * Each view is looked up once, here. An id missing from the item layout leaves its field null,
     * so binding code must cope with null.
     */
    public StatusViewHolder(View itemView) {
        super(itemView);
        this.thumbnail = itemView.findViewById(R.id.ivThumbnail);
        this.saveButton = itemView.findViewById(R.id.save);
        this.removeButton = itemView.findViewById(R.id.btnRemove);
        this.shareButton = itemView.findViewById(R.id.share);
        this.hideButton = itemView.findViewById(R.id.btnMonkeyHide);
        this.videoIcon = itemView.findViewById(R.id.videoIcon);
        this.separator = itemView.findViewById(R.id.separator1);
    }
}
