/*
 * The constructor only passes the item view up; thumbnailButton stays null until something outside
 * assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/** One item of the scene carousel. */
public final class ThumbnailHolder extends RecyclerView.ViewHolder {
    public ImageButton thumbnailButton;

    public ThumbnailHolder(View itemView) {
        super(itemView);
    }
}
