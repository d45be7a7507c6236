// Stand-in for Google Maps' UiSettings: the map's own controls, which draw nothing here (the
// my-location button stays on).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * These setters keep nothing; the real UiSettings stores each flag.
     */
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}
