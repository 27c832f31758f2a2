/**
 * Stand-in for Firebase Dynamic Links' DynamicLink: its Builder makes the long dynamic link
 * {@code https://<domain>/?link=<deep link>&apn=<package>&ibi=<iOS bundle id>} from the parameters
 * given.
 */
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /**
         * Completes on the main thread with the long link, or fails when the link or the domain
         * is missing.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null || domain.isEmpty()) {
                return links.complete(null, new FirebaseException("A link and a dynamic link domain are required."));
            }
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                longLink.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                longLink.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            // Unlike Firebase, which asks the Dynamic Links service to shorten the link and so
            // needs a network round trip, this stub makes no request: the ShortDynamicLink holds
            // the long link built above.
            return links.complete(new ShortDynamicLink(longLink.build()), null);
        }
    }

    /**
     * The Android app that opens the link: this app.
     */
    public static final class AndroidParameters {

        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {

            private final String packageName;

            public Builder() {
                Application application = ActivityThread.currentApplication();
                packageName = application == null ? null : application.getPackageName();
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    /**
     * The iOS app that opens the link, by bundle id.
     */
    public static final class IosParameters {

        final String bundleId;

        private IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {

            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
