// Stand-in for EasyPhotos (com.huantansheng.easyphotos): implements only what the app calls.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Context;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.AlbumModel;
import com.huantansheng.easyphotos.setting.Setting;

public final class EasyPhotos {

    private EasyPhotos() {
    }

    /** Starts reading the device's images into {@link AlbumModel} on a background thread. */
    public static void preLoad(Context context) {
        AlbumModel.getInstance().preLoad(context);
    }

    /** Starts a new album configuration (one photo, the given engine); the album screen reads {@link Setting}. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        Setting.count = 1;
        Setting.imageEngine = imageEngine;
        return new AlbumBuilder();
    }
}
