/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: how fetches behave. Developer
 * mode lifts Firebase's fetch throttling; the stand-in never throttles.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public static class Builder {

        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
