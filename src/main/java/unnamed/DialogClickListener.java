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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

/**
 * Click handler whose mode chooses the behaviour; what target, extra and owner hold differs per
 * mode, and each case casts them accordingly.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final View.OnCreateContextMenuListener owner;

    /**
     * Mode 1: a Dialog fits the owner field because Dialog implements
     * View.OnCreateContextMenuListener.
     */
    public DialogClickListener(SharedPreferences target, Context extra, Dialog owner) {
        this.mode = 1;
        this.target = target;
        this.extra = extra;
        this.owner = owner;
    }

    /**
     * Callers must pass objects matching the casts of the chosen mode, or the click throws
     * ClassCastException.
     */
    public DialogClickListener(View.OnCreateContextMenuListener owner, Object target, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Mode 4 is handled by the default case; here the fragment is the target and the dialog the
     * owner, the reverse of mode 2.
     */
    public DialogClickListener(LocationSettingsFragment target, Dialog owner, MaterialSwitch extra) {
        this.mode = 4;
        this.target = target;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int i;
        switch (this.mode) {
            case 0: {
                Dialog dialog = (Dialog) this.owner;
                Activity activity = (Activity) this.target;
                Context context = (Context) this.extra;
                // The dialog is dismissed before the review request starts.
                dialog.dismiss();
                ReviewFacade.requestReview(activity, context);
                break;
            }
            case 1: {
                Context context2 = (Context) this.extra;
                Dialog dialog2 = (Dialog) this.owner;
                ((SharedPreferences) this.target).edit().putBoolean(context2.getString(R.string.communication_dialog_hide_key), true).apply();
                // The hide flag is written asynchronously with apply before the dialog closes.
                dialog2.dismiss();
                break;
            }
            case 2: {
                Context context4 = (Context) this.extra;
                LocationSettingsFragment configurationManager = (LocationSettingsFragment) this.owner;
                MaterialSwitch mSwitchConfiguration = (MaterialSwitch) this.target;
                // The switch is refreshed first; when skipLocationDialog is set no dialog is
                // built.
                configurationManager.updateLocationSwitch(mSwitchConfiguration);
                if (configurationManager.skipLocationDialog) {
                    return;
                }
                String defValue = "";
                // Building on a themed context applies the dialog animation style.
                ContextThemeWrapper context3 = new ContextThemeWrapper(context4, R.style.M3DialogAnimation);
                Dialog dialog = new Dialog(context3);

                LayoutInflater inflater = LayoutInflater.from(context3);
                Window window = dialog.getWindow();
                // A dialog without a window throws NullPointerException here.
                Objects.requireNonNull(window);
                View positiveButton = inflater.inflate(R.layout.dialog_location, (ViewGroup) window.getDecorView(), false);
                dialog.setContentView(positiveButton);
                Window window2 = dialog.getWindow();
                Objects.requireNonNull(window2);
                // A transparent window background lets the rounded content background show its
                // corners.
                window2.setBackgroundDrawable(new ColorDrawable(0));

                if (configurationManager.isDayTheme) {
                    i = R.color.bottom_sheet_day;
                } else {
                    i = R.color.bottom_sheet_night;
                }
                GradientDrawable textString = new GradientDrawable();
                int parameter = context4.getColor(i);
                textString.setColor(parameter);
                // Unit 1 is COMPLEX_UNIT_DIP: 28dp at density 2.0 gives a 56px radius.
                textString.setCornerRadius(TypedValue.applyDimension(1, 28.0f, context4.getResources().getDisplayMetrics()));
                positiveButton.setBackground(textString);
                RadioButton callback = (RadioButton) positiveButton.findViewById(R.id.btn_gps);
                RadioButton sharedPrefsName = (RadioButton) positiveButton.findViewById(R.id.btn_manual_location);
                RadioButton sharedPrefsMode = (RadioButton) positiveButton.findViewById(R.id.btn_manual_times);
                MaterialButton ignored = (MaterialButton) positiveButton.findViewById(R.id.location_dialog_set_button);
                MaterialButton modeString = (MaterialButton) positiveButton.findViewById(R.id.location_dialog_cancel_button);
                ViewGroup resources = (ViewGroup) positiveButton.findViewById(R.id.manual_location_section);
                ViewGroup currentLat = (ViewGroup) positiveButton.findViewById(R.id.manual_times_section);
                // The fragment's view fields are reassigned on each click, so they refer to the
                // views of the latest dialog.
                configurationManager.cityLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_city);
                configurationManager.latitudeLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_latitude);
                configurationManager.longitudeLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_longitude);
                configurationManager.cityInput = (EditText) positiveButton.findViewById(R.id.input_city);
                configurationManager.latitudeInput = (EditText) positiveButton.findViewById(R.id.input_lat);
                configurationManager.longitudeInput = (EditText) positiveButton.findViewById(R.id.input_lon);
                configurationManager.sunriseLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_sunrise);
                configurationManager.sunsetLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_sunset);
                configurationManager.moonriseLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_moonrise);
                configurationManager.moonsetLayout = (TextInputLayout) positiveButton.findViewById(R.id.layout_input_moonset);
                configurationManager.sunriseInput = (EditText) positiveButton.findViewById(R.id.input_sunrise);
                configurationManager.sunsetInput = (EditText) positiveButton.findViewById(R.id.input_sunset);
                configurationManager.moonriseInput = (EditText) positiveButton.findViewById(R.id.input_moonrise);
                configurationManager.moonsetInput = (EditText) positiveButton.findViewById(R.id.input_moonset);
                configurationManager.locationIcon = (ImageView) positiveButton.findViewById(R.id.dialog_location_icon);
                try {
                    // A stored value of another type throws ClassCastException; the literal key
                    // lastLocation is then removed and the city field stays empty.
                    defValue = configurationManager.preferences.getString(configurationManager.getString(R.string.lastLocation), "");
                } catch (ClassCastException ignoredException) {
                    configurationManager.preferences.edit().remove("lastLocation").apply();
                }
                if (!defValue.isEmpty()) {
                    configurationManager.cityInput.setText(defValue);
                }
                // Coordinates are stored as strings and parsed with Double.parseDouble.
                String waning = configurationManager.preferences.getString(configurationManager.latitudeKey, null);
                String waxing = configurationManager.preferences.getString(configurationManager.longitudeKey, null);
                // 999.0 marks a coordinate that has not been stored
                double a = waning != null ? Double.parseDouble(waning) : 999.0;
                double a2 = waxing != null ? Double.parseDouble(waxing) : 999.0;
                if (a != 999.0) {
                    configurationManager.latitudeInput.setText(String.valueOf(a));
                }
                if (a2 != 999.0) {
                    configurationManager.longitudeInput.setText(String.valueOf(a2));
                }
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

                int i17;
                // The accent colour follows the day or night theme.
                if (configurationManager.isDayTheme) {
                    i17 = configurationManager.dayColor;
                } else {
                    i17 = configurationManager.nightColor;
                }
                configurationManager.themeColors.applyTextColors(configurationManager.requireActivity(), (ViewGroup) positiveButton, false);
                ImageView imageView = configurationManager.locationIcon;
                ThemeColors2.tintDrawable(imageView, imageView.getDrawable(), i17, 0);
                // The blend weight is 0.8 when isDarkColor holds (for a dark accent) and 0.4 otherwise.
                float lat = 0.4f;
                if (ThemeColors2.isDarkColor(i17)) {
                    lat = 0.8f;
                }
                // An unset secondary colour defaults to -1, which as an ARGB int is opaque white.
                int newTheme = configurationManager.preferences.getInt(configurationManager.secondaryColorKey, -1);
                int uiTheme = ThemeColors2.blendColors(i17, newTheme, lat);
                int[] newColor = new int[]{uiTheme, i17};
                // The first matching state set wins, so checked buttons get the blended colour and
                // unchecked ones the accent.
                int[][] mode2 = new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
                ColorStateList colorStateList = new ColorStateList(mode2, newColor);
                ignored.setTextColor(uiTheme);
                modeString.setTextColor(uiTheme);
                callback.setButtonTintList(colorStateList);
                sharedPrefsName.setButtonTintList(colorStateList);
                sharedPrefsMode.setButtonTintList(colorStateList);
                ThemeColors2.tintTextInput(configurationManager.cityLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.latitudeLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.longitudeLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.sunriseLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.sunsetLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.moonriseLayout, uiTheme, i17);
                ThemeColors2.tintTextInput(configurationManager.moonsetLayout, uiTheme, i17);


                // Cancelling by back or by a tap outside goes through this listener, not the
                // cancel button.
                dialog.setOnCancelListener(new LocationCancelListener(configurationManager, mSwitchConfiguration));

                callback.setOnClickListener(new ManualTimeClickListener(resources, currentLat, 0));
                sharedPrefsName.setOnClickListener(new ManualTimeClickListener(resources, currentLat, 1));
                // The manual-times button passes the two sections in swapped order.
                sharedPrefsMode.setOnClickListener(new ManualTimeClickListener(currentLat, resources, 2));

                // The cancel button uses mode 4: dismiss the dialog, then refresh the switch.
                modeString.setOnClickListener(new DialogClickListener(configurationManager, dialog, mSwitchConfiguration));


                // The set button receives the dialog so it can act on all three radio choices.
                ignored.setOnClickListener(new LocationSaveListener(configurationManager, context4, positiveButton, callback, dialog, sharedPrefsName, sharedPrefsMode));
                dialog.show();

                // The window background is replaced after show with a transparent 24dp inset; at
                // density 3.0 that is 72px on each side.
                int marginDp = 24;
                int marginPixels = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        marginDp,
                        context4.getResources().getDisplayMetrics()
                );

                // Set the dialog background
                Window window3 = dialog.getWindow();
                if (window3 != null) {
                    window3.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), marginPixels));
                }
                break;
            }
            case 3: {
                LocationSettingsFragment this0 = (LocationSettingsFragment) this.owner;
                String str = (String) this.target;
                CheckBox checkBox = (CheckBox) this.extra;
                // Mode 3 stores the checkbox state under the key passed as target.
                this0.preferences.edit().putBoolean(str, checkBox.isChecked()).apply();
                break;
            }
            // Covers mode 4 and any other value not matched above.
            default: {
                LocationSettingsFragment fragment = (LocationSettingsFragment) this.target;
                Dialog dialog = (Dialog) this.owner;
                MaterialSwitch mSwitch = (MaterialSwitch) this.extra;
                dialog.dismiss();
                fragment.updateLocationSwitch(mSwitch);
                break;
            }
        }
    }
}
