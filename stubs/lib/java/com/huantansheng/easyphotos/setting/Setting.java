// Stand-in for EasyPhotos (com.huantansheng.easyphotos): implements only what the app calls.
package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;

/** The album configuration set by EasyPhotos.createAlbum(...).setCount(...). */
public final class Setting {
    public static int count = 1;
    public static ImageEngine imageEngine;

    private Setting() {
    }
}
