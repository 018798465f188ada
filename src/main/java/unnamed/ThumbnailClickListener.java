/*
 * Forwards a tap on one carousel thumbnail to the adapter's clickListener, passing the position
 * fixed when this listener was built.
 */
package unnamed;

import android.view.View;

public final class ThumbnailClickListener implements View.OnClickListener {
    public final ThumbnailAdapter adapter;
    public final int position;

    public ThumbnailClickListener(ThumbnailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.clickListener.onItemClick(position);
    }
}
