// Stand-in for the Facebook share dialog: starts the share UI (ACTION_SHARE, request code
// CallbackManagerImpl.SHARE) with the link as data, title and description as EXTRA_TITLE and
// EXTRA_TEXT, or the photos as EXTRA_STREAM; a RESULT_OK answer gives EXTRA_POST_ID. A link share
// without a link and a photo share without a readable image fail at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_POST_ID = "com.facebook.share.POST_ID";

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.SHARE);
    }

    @Override
    protected Intent createIntent(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getContentUrl() == null) {
                throw new FacebookException("A link share needs a link");
            }
            return intent.setData(link.getContentUrl()).putExtra(Intent.EXTRA_TITLE, link.getContentTitle())
                    .putExtra(Intent.EXTRA_TEXT, link.getContentDescription());
        }
        ArrayList<Uri> photos = new ArrayList<>();
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
            Uri uri = photo.getImageUrl();
            if (uri == null || "file".equals(uri.getScheme()) && !new File(uri.getPath()).canRead()) {
                throw new FacebookException("Cannot read the photo " + uri);
            }
            photos.add(uri);
        }
        if (photos.isEmpty()) {
            throw new FacebookException("A photo share needs a photo");
        }
        return intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
    }
}
