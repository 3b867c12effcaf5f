/*
 * Saves bitmaps into a subfolder of the app's private files directory, into a given file, or into
 * the shared gallery. saveBitmap picks the gallery route by API level: a pending MediaStore row
 * from Android Q on, or a file in the public Pictures folder below Q. Both routes encode through
 * compressTo as JPEG at quality 100, and saveBitmap then posts one toast with the outcome to the
 * main looper.
 */
package com.lanritec.huanfaxing.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtils {

    /** The directory <files dir>/<tag>, created if needed, as an absolute path. */
    fun getSaveDir(context: Context, tag: String?): String {
        val dir = File(context.filesDir, tag ?: "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /** Deletes the file at filePath; true when a file was there and is gone. */
    fun deleteSingleFile(filePath: String): Boolean {
        val file = File(filePath)
        // isFile is tested first, so a directory or a missing path gives false and delete is never
        // tried on it.
        return file.isFile && file.delete()
    }

    /** Writes bitmap to file in format (best quality); recycles the bitmap after when asked. */
    fun save(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat, recycle: Boolean): Boolean {
        val ok = try {
            // use closes the stream even if compress throws; a file that cannot be opened throws
            // FileNotFoundException, an IOException, so that also ends as false.
            FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        } catch (e: IOException) {
            false
        }
        if (recycle && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return ok
    }

    /**
     * Saves bitmap as a JPEG into the device gallery (Pictures/<app name>) and toasts the result.
     * May be called off the main thread; the toast is posted to it.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap?) {
        val appContext = context.applicationContext
        // A null or recycled bitmap short-circuits to false before the try, so nothing is written,
        // but the failure toast is still posted.
        val ok = bitmap != null && !bitmap.isRecycled && try {
            val appName = appContext.applicationInfo.loadLabel(appContext.packageManager).toString()
            val fileName = "${System.currentTimeMillis()}.jpg"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveToMediaStore(appContext, bitmap, appName, fileName)
            } else {
                saveToPictures(appContext, bitmap, appName, fileName)
            }
        } catch (e: IOException) {
            false
        } catch (e: SecurityException) {
            false
        }
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, if (ok) "已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun compressTo(bitmap: Bitmap, out: OutputStream): Boolean =
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)

    private fun saveToMediaStore(context: Context, bitmap: Bitmap, appName: String, fileName: String): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appName)
            // IS_PENDING 1 keeps the new row hidden from other apps until the bytes are in.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // insert returns null when it fails, and then nothing is written.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        // A null stream counts as not written; use closes the stream before the row is published
        // below.
        val written = resolver.openOutputStream(uri)?.use { compressTo(bitmap, it) } ?: false
        if (!written) {
            // Removes the pending row so no empty entry is left.
            resolver.delete(uri, null, null)
            return false
        }
        // Cleared so the update changes only IS_PENDING, which publishes the finished image.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return true
    }

    /**
     * Only reached below Android Q, where the file is written straight under the public Pictures
     * directory.
     */
    @Suppress("DEPRECATION")
    private fun saveToPictures(context: Context, bitmap: Bitmap, appName: String, fileName: String): Boolean {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName)
        if (!dir.exists() && !dir.mkdirs()) {
            return false
        }
        val file = File(dir, fileName)
        if (!FileOutputStream(file).use { compressTo(bitmap, it) }) {
            return false
        }
        // Lets the gallery index the new file.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        return true
    }
}
