/*
 * Shows a list of bitmaps as a carousel that seems endless: the adapter reports Integer.MAX_VALUE
 * items and maps each adapter position back onto the bitmap list with a modulo. Binding sets the
 * thumbnail image, a side margin of 5% of the screen width in portrait or height in landscape,
 * cached on the first bind, a per-item scale from the scales list, and a click listener that
 * carries the bitmap's real index. Recycling clears the image.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.talvozo.chillwallpaperproject.R;

import java.util.ArrayList;
import java.util.Collections;

public final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList bitmaps;
    public final ItemClickListener clickListener;
    public final Context context;
    public final RecyclerView recyclerView;
    public int cachedSpacing;
    public ArrayList scales;

    public ThumbnailAdapter(
            final ArrayList bitmaps,
            final ItemClickListener clickListener,
            final Context context,
            final RecyclerView recyclerView
    ) {
        // Copies the caller's list, so later changes to that list do not reach the adapter; scales
        // starts with one 1.0 per bitmap.
        this.bitmaps = new ArrayList(bitmaps);
        this.clickListener = clickListener;
        this.context = context;
        this.recyclerView = recyclerView;
        this.scales = new ArrayList(Collections.nCopies(bitmaps.size(), 1.0f));
    }

    @Override
    public final int getItemCount() {
        // Effectively endless; real items repeat every bitmaps.size() positions.
        return Integer.MAX_VALUE;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolderBase, final int position) {
        ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolderBase;
        // Returns before the modulo, which would divide by zero on an empty list.
        if (this.bitmaps.isEmpty()) return;

        // For example, with 3 bitmaps, position 7 binds bitmap 1.
        final int physicalPosition = position % this.bitmaps.size();
        final ImageButton imageButton = thumbnailHolder.thumbnailButton;
        final View view = thumbnailHolder.itemView;
        imageButton.setImageBitmap((Bitmap) this.bitmaps.get(physicalPosition));

        final Context context = this.context;
        boolean isPortrait =
                context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;

        int cachedSpacing;

        // 0 means not yet measured. The first bind stores the width or height for the orientation
        // at that moment, and this class never resets it, so the value is reused after a later
        // rotation.
        if ((cachedSpacing = this.cachedSpacing) == 0) {

            if (isPortrait) {
                cachedSpacing = this.context.getResources().getDisplayMetrics().widthPixels;
                this.cachedSpacing = cachedSpacing;
            }
            else {
                cachedSpacing = this.context.getResources().getDisplayMetrics().heightPixels;
                this.cachedSpacing = cachedSpacing;
            }
        }

        // For example, a 1080-pixel side gives a 54-pixel margin on the left and on the right.
        int horizontalMargin = (int)(cachedSpacing * 0.05f);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        view.setLayoutParams(layoutParams);

        // Uses the same modulo as the bitmaps, so each bitmap keeps its own scale while both lists
        // are the same length; scales must be non-empty here.
        int scaleIndex = position % this.scales.size();
        float scaleValue = (Float) this.scales.get(scaleIndex);
        imageButton.setScaleX(scaleValue);
        imageButton.setScaleY(scaleValue);

        // A new listener on each bind captures the physical index, not the unbounded adapter
        // position.
        ThumbnailClickListener thumbnailClickListener =
                new ThumbnailClickListener(this, physicalPosition);
        imageButton.setOnClickListener(thumbnailClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // With attachToRoot false, the RecyclerView adds the view, not the inflater; the parent
        // still supplies the layout params that bind casts to MarginLayoutParams.
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_scene_recyclerview, viewGroup, false);

        final ThumbnailHolder thumbnailHolder = new ThumbnailHolder(itemView);
        thumbnailHolder.thumbnailButton =
                itemView.findViewById(R.id.thumbnail_button);

        return thumbnailHolder;
    }

    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolderBase) {
        final ImageButton imageButton = ((ThumbnailHolder) viewHolderBase).thumbnailButton;
        // Drops the bitmap reference held by a recycled view until the view is bound again.
        imageButton.setImageBitmap(null);
    }
}
