// Stand-in for Play services' LocationSettingsRequest: what SettingsApi.checkLocationSettings checks; the check
// looks only at the device's providers, so it keeps nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    LocationSettingsRequest() {
    }

    public static final class Builder {

        /**
         * Ignored; the real builder keeps the requests and always-show flag.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
