// Stand-in for EasyPhotos (com.huantansheng.easyphotos): implements only what the app calls.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Loads album images into views (the app hands this on to Glide). */
public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
