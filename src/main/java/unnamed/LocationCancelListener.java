package unnamed;

import android.content.DialogInterface;

import com.google.android.material.materialswitch.MaterialSwitch;

/** Back or a tap outside the location dialog: the switch goes back to the stored state. */
public final class LocationCancelListener implements DialogInterface.OnCancelListener {
    public final LocationSettingsFragment host;
    public final MaterialSwitch locationSwitch;

    public LocationCancelListener(LocationSettingsFragment host, MaterialSwitch locationSwitch) {
        this.host = host;
        this.locationSwitch = locationSwitch;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.updateLocationSwitch(locationSwitch);
    }
}
