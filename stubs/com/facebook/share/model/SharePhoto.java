// Stand-in for a Facebook share photo: the image's Uri.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private Uri imageUrl;

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            // Returns the builder's own object, unlike the SDK.
            return photo;
        }
    }
}
