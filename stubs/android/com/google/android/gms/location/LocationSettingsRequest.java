// Stands in for Google Play services' LocationSettingsRequest (written from the app's calls).
package com.google.android.gms.location;

// The stand-in's settings check asks only whether a provider is enabled, so the request
// carries nothing.
public final class LocationSettingsRequest {

    public static final class Builder {
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
