/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its builders (com.google.firebase:firebase-dynamic-links, not
 * served by the registry): the long link is built here as Firebase builds it (the domain prefix with the link and its
 * parameters as query parameters); shortening it is FirebaseDynamicLinks' server's work, which there is none of here,
 * so buildShortDynamicLink answers that long link as the short one.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        /**
         * Parameters are appended in call order, so calling a setter twice repeats its parameter,
         * whereas Firebase's builder keeps only the last value.
         */
        private final Uri.Builder query = new Uri.Builder();
        /**
         * Empty by default, so a link built without setDomainUriPrefix starts at "/?", whereas
         * Firebase's builder throws IllegalArgumentException when no domain has been set.
         */
        private String domainUriPrefix = "";

        Builder() {
        }

        public Builder setLink(Uri link) {
            query.appendQueryParameter("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            if (parameters.packageName != null) {
                query.appendQueryParameter("apn", parameters.packageName);
            }
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            query.appendQueryParameter("ibi", parameters.bundleId);
            if (parameters.appStoreId != null) {
                query.appendQueryParameter("isi", parameters.appStoreId);
            }
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            if (parameters.title != null) {
                query.appendQueryParameter("st", parameters.title);
            }
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(Uri.parse(domainUriPrefix + "/" + query.build()));
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri link = buildDynamicLink().getUri();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return link;
                }

                @Override
                public Uri getPreviewLink() {
                    // Appends d=1 to the long link, whereas Firebase's preview link comes from its
                    // server's answer.
                    return link.buildUpon().appendQueryParameter("d", "1").build();
                }

                @Override
                public List<? extends Warning> getWarnings() {
                    return Collections.emptyList();
                }
            });
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** The app's own package, which Firebase reads from the app's context (the link then names none here). */
            public Builder() {
                this(null);
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;

        SocialMetaTagParameters(String title) {
            this.title = title;
        }

        public static final class Builder {
            private String title;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title);
            }
        }
    }
}
