// Stand-in for EasyPhotos (com.huantansheng.easyphotos): implements only what the app calls.
package com.huantansheng.easyphotos.models.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The device's images, newest first, read from MediaStore. */
public final class AlbumModel {

    private static final AlbumModel INSTANCE = new AlbumModel();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private List<Photo> photos;

    private AlbumModel() {
    }

    public static AlbumModel getInstance() {
        return INSTANCE;
    }

    /** Drops the last read and reads again on a background thread. */
    public void preLoad(Context context) {
        Context app = context.getApplicationContext();
        synchronized (this) {
            photos = null;
        }
        loader.execute(() -> {
            List<Photo> read = query(app);
            synchronized (this) {
                photos = read;
            }
        });
    }

    /** The photos read by preLoad; reads them now if that has not finished. */
    public List<Photo> getPhotos(Context context) {
        synchronized (this) {
            if (photos != null) {
                return photos;
            }
        }
        List<Photo> read = query(context);
        synchronized (this) {
            photos = read;
        }
        return read;
    }

    private static List<Photo> query(Context context) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        List<Photo> result = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(images, columns, null, null, order)) {
            // No cursor when there is no media provider.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                result.add(new Photo(cursor.getString(1), ContentUris.withAppendedId(images, id), cursor.getString(2)));
            }
        }
        return result;
    }
}
