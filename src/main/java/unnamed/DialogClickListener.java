/*
 * Handles clicks for several dialog and settings controls; mode decides what owner, target and
 * extra hold and what happens. Mode 0 dismisses a dialog and requests a review; mode 1 stores a
 * hide flag and dismisses; mode 2 builds, themes and shows the location dialog for a
 * LocationSettingsFragment and wires its buttons; mode 3 saves a CheckBox's state under a key. Any
 * other mode, including the 4 set by the fragment constructor, dismisses a dialog and refreshes
 * the location switch. The location dialog's own cancel button receives a mode-4 instance of this
 * class.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Objects;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; each branch casts target, extra and owner to different types,
     * so a constructor call with mismatched arguments fails with ClassCastException only on click.
     */
    public final int mode;
    public final Object target;
    public final Object extra;
    /**
     * Holds a Dialog in modes 0, 1 and 4 and the LocationSettingsFragment in modes 2 and 3;
     * onClick casts it per mode.
     */
    public final View.OnCreateContextMenuListener owner;

    /**
     * Mode 1: the flag key is read from a string resource through extra, and owner is the dialog
     * to close.
     */
    public DialogClickListener(SharedPreferences target, Context extra, Dialog owner) {
        this.mode = 1;
        this.target = target;
        this.extra = extra;
        this.owner = owner;
    }

    /**
     * Takes the mode from the caller; onClick expects Activity, Context and Dialog for mode 0,
     * MaterialSwitch, Context and the fragment for mode 2, and a key String, a CheckBox and the
     * fragment for mode 3.
     */
    public DialogClickListener(View.OnCreateContextMenuListener owner, Object target, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Mode 4, handled by the default branch: the fragment to update, the dialog to dismiss and the
     * switch to refresh.
     */
    public DialogClickListener(LocationSettingsFragment target, Dialog owner, MaterialSwitch extra) {
        this.mode = 4;
        this.target = target;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int backgroundRes;
        switch (this.mode) {
            // Mode 0: the activity and context are passed on to ReviewFacade.requestReview only
            // after the dialog is dismissed.
            case 0: {
                Dialog dialog = (Dialog) this.owner;
                Activity activity = (Activity) this.target;
                Context context = (Context) this.extra;
                dialog.dismiss();
                ReviewFacade.requestReview(activity, context);
                break;
            }
            case 1: {
                Context context = (Context) this.extra;
                Dialog dialog = (Dialog) this.owner;
                ((SharedPreferences) this.target).edit().putBoolean(context.getString(R.string.communication_dialog_hide_key), true).apply();
                dialog.dismiss();
                break;
            }
            case 2: {
                Context context4 = (Context) this.extra;
                LocationSettingsFragment configurationManager = (LocationSettingsFragment) this.owner;
                MaterialSwitch locationSwitch = (MaterialSwitch) this.target;
                // The switch is refreshed before the skip check, so it is updated even when no
                // dialog is built.
                configurationManager.updateLocationSwitch(locationSwitch);
                if (configurationManager.skipLocationDialog) {
                    return;
                }
                // Stays empty when no last location is stored or the stored value cannot be read
                // as a String.
                String defValue = "";
                // The dialog is built on an M3DialogAnimation-themed wrapper, while colours and
                // dimensions below still come from context4.
                ContextThemeWrapper context3 = new ContextThemeWrapper(context4, R.style.M3DialogAnimation);
                Dialog dialog = new Dialog(context3);

                LayoutInflater inflater = LayoutInflater.from(context3);
                Window window = dialog.getWindow();
                // requireNonNull throws NullPointerException right here instead of later if the
                // dialog has no window.
                Objects.requireNonNull(window);
                // Inflating against the decor view with attachToRoot false lets the root's layout
                // params resolve, and setContentView then adds the view once.
                View dialogView = inflater.inflate(R.layout.dialog_location, (ViewGroup) window.getDecorView(), false);
                dialog.setContentView(dialogView);
                Window window2 = dialog.getWindow();
                Objects.requireNonNull(window2);
                // A transparent window background leaves only the rounded GradientDrawable set on
                // dialogView visible.
                window2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                if (configurationManager.isDayTheme) {
                    backgroundRes = R.color.bottom_sheet_day;
                } else {
                    backgroundRes = R.color.bottom_sheet_night;
                }
                GradientDrawable dialogBackground = new GradientDrawable();
                int backgroundColor = context4.getColor(backgroundRes);
                dialogBackground.setColor(backgroundColor);
                // 28dp at density 2.0 gives a 56px radius.
                dialogBackground.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, context4.getResources().getDisplayMetrics()));
                dialogView.setBackground(dialogBackground);
                RadioButton gpsButton = dialogView.findViewById(R.id.btn_gps);
                RadioButton manualLocationButton = dialogView.findViewById(R.id.btn_manual_location);
                RadioButton manualTimesButton = dialogView.findViewById(R.id.btn_manual_times);
                MaterialButton setButton = dialogView.findViewById(R.id.location_dialog_set_button);
                MaterialButton cancelButton = dialogView.findViewById(R.id.location_dialog_cancel_button);
                ViewGroup locationSection = dialogView.findViewById(R.id.manual_location_section);
                ViewGroup timesSection = dialogView.findViewById(R.id.manual_times_section);
                // The inputs, their layouts and the icon are stored on the fragment, where
                // setupInput, styleInput and later callers read them; every build of the dialog
                // replaces them.
                configurationManager.cityLayout = dialogView.findViewById(R.id.layout_input_city);
                configurationManager.latitudeLayout = dialogView.findViewById(R.id.layout_input_latitude);
                configurationManager.longitudeLayout = dialogView.findViewById(R.id.layout_input_longitude);
                configurationManager.cityInput = dialogView.findViewById(R.id.input_city);
                configurationManager.latitudeInput = dialogView.findViewById(R.id.input_lat);
                configurationManager.longitudeInput = dialogView.findViewById(R.id.input_lon);
                configurationManager.sunriseLayout = dialogView.findViewById(R.id.layout_input_sunrise);
                configurationManager.sunsetLayout = dialogView.findViewById(R.id.layout_input_sunset);
                configurationManager.moonriseLayout = dialogView.findViewById(R.id.layout_input_moonrise);
                configurationManager.moonsetLayout = dialogView.findViewById(R.id.layout_input_moonset);
                configurationManager.sunriseInput = dialogView.findViewById(R.id.input_sunrise);
                configurationManager.sunsetInput = dialogView.findViewById(R.id.input_sunset);
                configurationManager.moonriseInput = dialogView.findViewById(R.id.input_moonrise);
                configurationManager.moonsetInput = dialogView.findViewById(R.id.input_moonset);
                configurationManager.locationIcon = dialogView.findViewById(R.id.dialog_location_icon);
                // A lastLocation entry stored as another type throws ClassCastException; the catch
                // removes the "lastLocation" entry and the city field is left empty.
                try {
                    defValue = configurationManager.preferences.getString(configurationManager.getString(R.string.lastLocation), "");
                } catch (ClassCastException ignoredException) {
                    configurationManager.preferences.edit().remove("lastLocation").apply();
                }
                if (!defValue.isEmpty()) {
                    configurationManager.cityInput.setText(defValue);
                }
                // Coordinates are stored as strings; a stored string that is not a number makes
                // Double.parseDouble throw NumberFormatException.
                String latitudeText = configurationManager.preferences.getString(configurationManager.latitudeKey, null);
                String longitudeText = configurationManager.preferences.getString(configurationManager.longitudeKey, null);
                // 999.0 marks a coordinate that has not been stored
                double latitude = latitudeText != null ? Double.parseDouble(latitudeText) : 999.0;
                double longitude = longitudeText != null ? Double.parseDouble(longitudeText) : 999.0;
                // Example: with no latitude stored, latitude is 999.0 and the field stays empty; a
                // stored "48.2" parses to 48.2 and is shown as 48.2.
                if (latitude != 999.0) {
                    configurationManager.latitudeInput.setText(String.valueOf(latitude));
                }
                if (longitude != 999.0) {
                    configurationManager.longitudeInput.setText(String.valueOf(longitude));
                }
                // Each input gets setupInput and then styleInput, the three location fields before
                // the four time fields.
                configurationManager.setupInput(configurationManager.cityInput);
                configurationManager.setupInput(configurationManager.latitudeInput);
                configurationManager.setupInput(configurationManager.longitudeInput);
                configurationManager.styleInput(configurationManager.cityInput);
                configurationManager.styleInput(configurationManager.latitudeInput);
                configurationManager.styleInput(configurationManager.longitudeInput);
                configurationManager.setupInput(configurationManager.sunriseInput);
                configurationManager.setupInput(configurationManager.sunsetInput);
                configurationManager.setupInput(configurationManager.moonriseInput);
                configurationManager.setupInput(configurationManager.moonsetInput);
                configurationManager.styleInput(configurationManager.sunriseInput);
                configurationManager.styleInput(configurationManager.sunsetInput);
                configurationManager.styleInput(configurationManager.moonriseInput);
                configurationManager.styleInput(configurationManager.moonsetInput);

                int accentColor;
                // The accent follows the same day/night choice as the dialog background.
                if (configurationManager.isDayTheme) {
                    accentColor = configurationManager.dayColor;
                } else {
                    accentColor = configurationManager.nightColor;
                }
                // applyTextColors receives the whole inflated dialog view and false; the icon and
                // the individual tints are applied after it.
                configurationManager.themeColors.applyTextColors(configurationManager.requireActivity(), (ViewGroup) dialogView, false);
                ImageView imageView = configurationManager.locationIcon;
                ThemeColors2.tintDrawable(imageView, imageView.getDrawable(), accentColor, 0);
                // The blend weight is 0.8 when isDarkColor holds (for a dark accent) and 0.4 otherwise.
                float blendWeight = 0.4f;
                if (ThemeColors2.isDarkColor(accentColor)) {
                    blendWeight = 0.8f;
                }
                // The secondary colour defaults to -1, which as an ARGB int is opaque white.
                int secondaryColor = configurationManager.preferences.getInt(configurationManager.secondaryColorKey, -1);
                int uiTheme = ThemeColors2.blendColors(accentColor, secondaryColor, blendWeight);
                int[] colors = new int[]{uiTheme, accentColor};
                // Checked radio buttons take the blended uiTheme and unchecked ones the plain
                // accent; ColorStateList uses the first state set that matches.
                int[][] states = new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                setButton.setTextColor(uiTheme);
                cancelButton.setTextColor(uiTheme);
                gpsButton.setButtonTintList(colorStateList);
                manualLocationButton.setButtonTintList(colorStateList);
                manualTimesButton.setButtonTintList(colorStateList);
                ThemeColors2.tintTextInput(configurationManager.cityLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.latitudeLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.longitudeLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.sunriseLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.sunsetLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.moonriseLayout, uiTheme, accentColor);
                ThemeColors2.tintTextInput(configurationManager.moonsetLayout, uiTheme, accentColor);


                // Cancelling the dialog, for example with back or an outside tap, goes to
                // LocationCancelListener with the same switch.
                dialog.setOnCancelListener(new LocationCancelListener(configurationManager, locationSwitch));

                // Each radio button gets a ManualTimeClickListener over the two sections with
                // index 0, 1 or 2; the times button passes the sections in the opposite order.
                gpsButton.setOnClickListener(new ManualTimeClickListener(locationSection, timesSection, 0));
                manualLocationButton.setOnClickListener(new ManualTimeClickListener(locationSection, timesSection, 1));
                manualTimesButton.setOnClickListener(new ManualTimeClickListener(timesSection, locationSection, 2));

                // This constructor sets mode 4, so the cancel button dismisses the dialog and
                // refreshes the switch through the default branch.
                cancelButton.setOnClickListener(new DialogClickListener(configurationManager, dialog, locationSwitch));


                // The save listener receives the fragment, context, dialog view, dialog and all
                // three radio buttons.
                setButton.setOnClickListener(new LocationSaveListener(configurationManager, context4, dialogView, gpsButton, dialog, manualLocationButton, manualTimesButton));
                dialog.show();

                // The inset is applied after show; 24dp at density 2.0 gives 48px of transparent
                // margin on all four sides.
                int marginDp = 24;
                int marginPixels = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        marginDp,
                        context4.getResources().getDisplayMetrics()
                );

                // Set the dialog background
                Window window3 = dialog.getWindow();
                // Unlike the earlier window lookups, a null window here is skipped instead of
                // throwing.
                if (window3 != null) {
                    window3.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), marginPixels));
                }
                break;
            }
            case 3: {
                LocationSettingsFragment host = (LocationSettingsFragment) this.owner;
                String key = (String) this.target;
                CheckBox checkBox = (CheckBox) this.extra;
                // Stores the box's checked state at the time of the click, so the saved value
                // follows every toggle.
                host.preferences.edit().putBoolean(key, checkBox.isChecked()).apply();
                break;
            }
            default: {
                LocationSettingsFragment fragment = (LocationSettingsFragment) this.target;
                Dialog dialog = (Dialog) this.owner;
                MaterialSwitch mSwitch = (MaterialSwitch) this.extra;
                // Reached for mode 4 and for any mode other than 0 through 3.
                dialog.dismiss();
                fragment.updateLocationSwitch(mSwitch);
                break;
            }
        }
    }
}
