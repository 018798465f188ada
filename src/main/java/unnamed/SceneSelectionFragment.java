/*
 * Builds the scene settings page that sits inside a LocationSettingsFragment, which holds the
 * preferences, the keys and every binding routine. onCreateView inflates the layout. onViewCreated
 * looks up the switches, season, pool and palette buttons, tooltips and sliders, and hands each
 * group to the host's bind methods, so the host must already have its preferences, keys and
 * scenesFragment set when this view is created. onDestroyView drops all of these references again.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

public class SceneSelectionFragment extends AppBaseFragment {

    /**
     * Set from the parent fragment in onViewCreated and cleared in onDestroyView, so it can only
     * be used while this fragment's view exists.
     */
    public LocationSettingsFragment host;

    public ImageButton seasonTitleIcon;

    public TextView sunriseSubTitle, sunsetSubTitle;

    /**
     * Each array is filled in layout order, and a button's position in it is the index given to
     * listeners and bind calls.
     */
    public ImageButton[] seasonButtons, sunrisePaletteButtons, sunsetPaletteButtons;
    public ImageButton[] sunrisePoolButtons, sunsetPoolButtons;

    public MaterialSwitch[] switches;

    public Slider[] sliders;
    // contrast, darkness, HDR
    public final int[] sliderDefaults = {0, 100, 100};

    public TextView[] descriptionViews;

    public ViewGroup scenesLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.scenes_layout, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // A fragment can outlive its view, for example on the back stack, so these fields are
        // cleared to stop holding views that were destroyed.
        sliders = null;
        switches = null;
        seasonButtons = null;
        sunrisePaletteButtons = null;
        sunsetPaletteButtons = null;
        sunrisePoolButtons = null;
        sunsetPoolButtons = null;
        sunriseSubTitle = null;
        sunsetSubTitle = null;
        host = null;
        seasonTitleIcon = null;
        descriptionViews = null;
        scenesLayout = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent fragment must be a LocationSettingsFragment, otherwise this cast throws
        // ClassCastException.
        host = (LocationSettingsFragment) getParentFragment();

        scenesLayout = view.findViewById(R.id.scenes_layout);

        seasonTitleIcon = view.findViewById(R.id.season_title_icon);
        sunriseSubTitle = view.findViewById(R.id.sunrisePaletteSubTitle);
        sunsetSubTitle = view.findViewById(R.id.sunsetPaletteSubTitle);

        descriptionViews = new TextView[]{
                view.findViewById(R.id.legacy_forest_description_2)
        };

        switches = new MaterialSwitch[]{
                view.findViewById(R.id.aurora_all_scenes_switch),
                view.findViewById(R.id.legacy_forest_switch),
                view.findViewById(R.id.advanced_settings_center_haven_switch)
        };

        // Bind the switches held by the host's scenes fragment to their preference keys
        MaterialSwitch[] hostSwitches = host.scenesFragment.switches;
        // Binding is skipped when the host's scenes fragment has no switches yet, and null entries
        // are skipped one by one.
        if (hostSwitches != null && hostSwitches.length != 0) {
            // Keys and defaults pair with the switches by index: switch 0 gets the aurora key with
            // default true, switch 1 the legacy forest key with false, and switch 2 the center
            // haven key with true.
            String[] keys = {host.auroraAllScenesKey, host.legacyForestKey, host.centerHavenKey};
            boolean[] defaults = {true, false, true};
            for (int i = 0; i < hostSwitches.length; i++) {
                MaterialSwitch materialSwitch = hostSwitches[i];
                if (materialSwitch != null) {
                    host.bindSwitch(materialSwitch, keys[i], defaults[i]);
                }
            }
        }

        seasonButtons = new ImageButton[]{
                view.findViewById(R.id.springButton),
                view.findViewById(R.id.summerButton),
                view.findViewById(R.id.autumnButton),
                view.findViewById(R.id.winterButton),
                view.findViewById(R.id.randomSeasonButton),
                view.findViewById(R.id.randomSeasonButton)
        };

        // Reads the stored random-season flag, which is false if it was never saved, and caches it
        // on the host as well.
        boolean randomSeason = host.randomSeason = host.preferences.getBoolean(host.getString(R.string.random_season), false);

        // Index 4 is the random-season button, and its selected state shows the flag just read.
        seasonButtons[4].setSelected(randomSeason);

        // Every listener gets the whole array and its own index, so a single click can update the
        // selection of all the season buttons.
        for (int i = 0; i < 6; i++) {
            ImageButton b = seasonButtons[i];
            b.setOnClickListener(new SeasonButtonListener(host, seasonButtons, b, i));
        }

        sunrisePoolButtons = new ImageButton[]{
                view.findViewById(R.id.sunrisePoolPink),
                view.findViewById(R.id.sunrisePoolGolden),
                view.findViewById(R.id.sunrisePoolNordic),
                view.findViewById(R.id.sunrisePoolPurple),
                view.findViewById(R.id.sunrisePoolRose)
        };

        sunsetPoolButtons = new ImageButton[]{
                view.findViewById(R.id.sunsetPoolPink),
                view.findViewById(R.id.sunsetPoolGolden),
                view.findViewById(R.id.sunsetPoolNordic),
                view.findViewById(R.id.sunsetPoolPurple),
                view.findViewById(R.id.sunsetPoolRose)
        };

        // The same bind routine serves both rows; the boolean is true for the sunrise set and
        // false for the sunset set.
        host.bindPoolButtons(sunrisePoolButtons, view.findViewById(R.id.sunrise_pool_layout), true);
        host.bindPoolButtons(sunsetPoolButtons, view.findViewById(R.id.sunset_pool_layout), false);

        sunrisePaletteButtons = new ImageButton[]{
                view.findViewById(R.id.sunrisePaletteDefaultButton),
                view.findViewById(R.id.sunrisePalettePinkButton),
                view.findViewById(R.id.sunrisePaletteGoldenButton),
                view.findViewById(R.id.sunrisePaletteNordicButton),
                view.findViewById(R.id.sunrisePalettePurpleButton),
                view.findViewById(R.id.sunrisePaletteRoseButton)
        };

        sunsetPaletteButtons = new ImageButton[]{
                view.findViewById(R.id.sunsetPaletteDefaultButton),
                view.findViewById(R.id.sunsetPalettePinkButton),
                view.findViewById(R.id.sunsetPaletteGoldenButton),
                view.findViewById(R.id.sunsetPaletteNordicButton),
                view.findViewById(R.id.sunsetPalettePurpleButton),
                view.findViewById(R.id.sunsetPaletteRoseButton)
        };

        // Each palette row is bound together with its subtitle view, with the same true or false
        // split between sunrise and sunset.
        host.bindPaletteButtons(sunrisePaletteButtons, sunriseSubTitle, true);
        host.bindPaletteButtons(sunsetPaletteButtons, sunsetSubTitle, false);

        host.bindRandomPaletteSwitch( view.findViewById(R.id.random_sunrise_palette_switch), true);
        host.bindRandomPaletteSwitch( view.findViewById(R.id.random_sunset_palette_switch), false);

        ImageButton sunriseTooltip = view.findViewById(R.id.random_sunrise_palette_tooltip);
        // The host keeps a reference to each tooltip button as well as the click listener that is
        // set on it.
        host.sunriseTooltipButton = sunriseTooltip;
        sunriseTooltip.setOnClickListener(new CloseClickListener(3, host, sunriseTooltip));

        ImageButton sunsetTooltip = view.findViewById(R.id.random_sunset_palette_tooltip);
        host.sunsetTooltipButton = sunsetTooltip;
        sunsetTooltip.setOnClickListener(new CloseClickListener(3, host, sunsetTooltip));

        sliders = new Slider[] {
            view.findViewById(R.id.advanced_settings_tree_amount_slider),

            view.findViewById(R.id.saturation_slider),
            view.findViewById(R.id.darkness_slider),
            view.findViewById(R.id.hdr_slider)
        };

        // Only sliders 1 to 3 go through bindSliders, paired by index with the three keys and with
        // sliderDefaults, so the first gets 0 and the other two get 100.
        host.bindSliders(
            new Slider[]{sliders[1], sliders[2], sliders[3]},
            new String[]{
                getString(R.string.contrast_key), getString(R.string.darkness_key), getString(R.string.hdr_key)
            }, sliderDefaults
        );

        Slider treesSlider = sliders[0];

        // The tree slider is handled on its own: it is prepared first, then bound to the host's
        // tree amount key with a default of 100, and it also gets a change listener that reports
        // to the host.
        SliderUtils.prepare(treesSlider, null);
        host.bindSlider(treesSlider, host.treeAmountKey, 100f, false);
        treesSlider.addOnChangeListener(new SliderChangeListener(1, host));
    }
}
