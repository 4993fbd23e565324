/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its builder (the service can't be reached
 * here). A short link is made under the domain prefix from the link itself, and is remembered so
 * that FirebaseDynamicLinks.getDynamicLink resolves it again.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * The Android, iOS and social parameters are dropped here and never reach the short link;
         * the real builder puts them into the link.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return this;
        }

        /**
         * The suffix option is ignored: the path is always the hex of the link text's hashCode,
         * and the link is made locally, while the real service makes it and picks a short or
         * unguessable path.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("link and domain prefix are required"));
            }
            Uri shortLink = Uri.parse(domainUriPrefix + "/" + Integer.toHexString(link.toString().hashCode()));
            links.remember(shortLink, link);
            Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                public Uri getShortLink() {
                    return shortLink;
                }

                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        public static class Builder {
            public Builder(String bundleId) {
            }

            public Builder setAppStoreId(String appStoreId) {
                return this;
            }

            public Builder setCustomScheme(String customScheme) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }

    public static class SocialMetaTagParameters {
        public static class Builder {
            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
