package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.talvozo.chillwallpaperproject.R;

/** Store card styling, and the icon colour ThemeColors2 animates from. */
public final class CardStyler {

    /** The colour recorded under current_icon_color, else the given one. */
    public static int getIconColor(View view, int fallback) {
        Object tag = view.getTag(R.id.current_icon_color);
        return tag instanceof Integer ? (Integer) tag : fallback;
    }

    /** A rounded stroke of widthDp around the card, drawn over its content. */
    public static void applyBorder(Activity activity, ViewGroup card, int color, int widthDp) {
        float density = activity.getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(16f * density);
        border.setStroke(Math.round(widthDp * density), color);
        card.setForeground(border);
    }

    /** A rounded tinted background behind the card's content. */
    public static void applyScrim(Activity activity, ViewGroup card, int color) {
        GradientDrawable scrim = new GradientDrawable();
        scrim.setCornerRadius(16f * activity.getResources().getDisplayMetrics().density);
        scrim.setColor(color);
        card.setBackground(scrim);
    }
}
