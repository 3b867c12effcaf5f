/*
 * Converts images between Bitmap, Base64 text, local files and network URLs using Android's Base64
 * and BitmapFactory. File and URL reads print any exception and return null, and the decoders
 * return null for bytes that are not an image.
 */
package com.lanritec.huanfaxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Bitmap和Base64转换工具类
 */
public class BitmapUtils {

    /**
     * base64转为bitmap
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null for bytes it cannot decode.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * bitmap转为base64
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 100, so any transparency is lost. DEFAULT adds line breaks
        // to the output, unlike the NO_WRAP that file2Base64 uses.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (null == baos.toByteArray()) {
            return null;
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 文件转为BASE64
     */
    public static String file2Base64(File file) {
        //将文件转化为字节数组字符串，并对其进行Base64编码处理
        String fileName = file.getAbsolutePath();
        if (TextUtils.isEmpty(fileName)){
            return null;
        }
        FileInputStream in = null;
        String data = null;
        try {
            in = new FileInputStream(fileName);
            // Sizes the buffer from available() and fills it with a single read call before
            // encoding it without line breaks.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            data = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure prints the stack trace and leaves data null, which is what the caller
            // receives.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 网络图片转本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap netToLoacalBitmap(String url) {
        // Opens the URL on the calling thread and copies it in 1 KB chunks into memory before
        // decoding; an IOException returns null.
        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), 1024)) {
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // The flush pushes the last partly filled buffer into dataStream; without it those
            // bytes would be missing from the decoded data.
            out.flush();
            byte[] data = dataStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
}
