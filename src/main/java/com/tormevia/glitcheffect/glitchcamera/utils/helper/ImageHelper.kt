/*
 * Turns camera output into JPEG files in a GlitchCamera folder on external storage, or into
 * bitmaps for the caller. The camera-byte paths decode the JPEG, rotate it by the given angle and
 * mirror front-camera frames left-right. Each renderImageFromCamera overload follows the same
 * order: create the folder if needed, name the file from the current time, transform the image,
 * then pass it to saveBitmap. That method's boolean decides whether the overload returns the path
 * or null. getBitmapFromCamera runs the same decode, rotate and mirror steps but returns the
 * bitmap without saving it.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Environment
import android.util.Log

import com.tormevia.glitcheffect.glitchcamera.gl.capture.ImageCapture

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageHelper {

    /**
     * The matrix turns the image about its origin, and createBitmap moves the rotated bounds back
     * to start at zero, so a 90-degree turn of a 640x480 bitmap gives 480x640. The true argument
     * turns on filtering for smoother results.
     */
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix()

        matrix.setRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    fun getBitmapFromCamera(data: ByteArray, cameraId: Int, angleOrientation: Int): Bitmap {
        var preview = BitmapFactory.decodeByteArray(data, 0, data.size)
        preview = rotate(preview, angleOrientation)
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            val matrix = Matrix()
            // Scaling x by -1 flips the image left to right, and createBitmap shifts it back into
            // place, so width and height do not change.
            matrix.preScale(-1f, 1f)
            preview = Bitmap.createBitmap(preview, 0, 0, preview.width, preview.height, matrix, true)
        }
        return preview
    }

    fun renderImageFromCamera(data: ByteArray, cameraId: Int, angleOrientation: Int): String? {
        val mediaStorageDir = File(
                Environment.getExternalStorageDirectory(), "GlitchCamera"
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        // File names are only precise to the second, so two saves within one second get the same
        // name, and the later write replaces the earlier file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        var preview = BitmapFactory.decodeByteArray(data, 0, data.size)
        preview = rotate(preview, angleOrientation)
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            val matrix = Matrix()
            matrix.preScale(-1f, 1f)
            preview = Bitmap.createBitmap(preview, 0, 0, preview.width, preview.height, matrix, true)
        }
        return if (saveBitmap(preview, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    fun renderImageFromCamera(bitmap: Bitmap, cameraId: Int, angleOrientation: Int): String? {
        val mediaStorageDir = File(
                Environment.getExternalStorageDirectory(), "GlitchCamera"
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        var preview = bitmap
        // The bitmap is always turned 180 degrees and then mirrored left to right; together these
        // flip it top to bottom.
        preview = rotate(preview, 180)
        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        preview = Bitmap.createBitmap(preview, 0, 0, preview.width, preview.height, matrix, true)
        return if (saveBitmap(preview, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    /**
     * The saved file's path, or null when it could not be written.
     */
    fun renderImageFromCamera(imageCapture: ImageCapture): String? {
        val mediaStorageDir = File(
                Environment.getExternalStorageDirectory(), "GlitchCamera"
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        // The captured bitmap is saved without rotation or mirroring; if it is null, the !! throws
        // instead of the method returning null.
        val preview = imageCapture.bitmap
        return if (saveBitmap(preview!!, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    /**
     * True when the JPEG was written; a failure is logged and gives false.
     */
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean {
        val imagePath = File(path)
        try {
            // use closes the stream on every exit, including the early return of saved from inside
            // the inline block.
            FileOutputStream(imagePath).use { fileOutputStream ->
                // Quality 100 is the highest JPEG setting.
                val saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
                return saved
            }
        } catch (e: FileNotFoundException) {
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
        return false
    }
}
