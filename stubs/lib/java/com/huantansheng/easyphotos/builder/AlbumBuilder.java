// Stand-in for EasyPhotos (com.huantansheng.easyphotos): implements only what the app calls.
package com.huantansheng.easyphotos.builder;

import com.huantansheng.easyphotos.setting.Setting;

public final class AlbumBuilder {

    /** How many photos may be picked. */
    public AlbumBuilder setCount(int count) {
        Setting.count = count;
        return this;
    }
}
