package cn.edu.garmero.wordsnet_d.util.mnemonic

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes downloaded pictures to the local picture cache.
 */
object BitmapSaver {

    /** Saves the bitmap as a JPEG file, creating the parent directory; failures are only logged. */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
