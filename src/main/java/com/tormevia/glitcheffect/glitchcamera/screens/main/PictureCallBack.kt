/*
 * Turns the raw picture data into a filtered image file off the main thread and shows it as the
 * gallery thumbnail. onPictureTaken starts an AsyncTask and at once restarts the preview. The task
 * decodes and downsizes the bitmap, then copies the activity's filter, glitch, sticker and scaled
 * face rectangles into an offscreen CameraRenderer and ImageCapture, and renders to a file.
 * onPostExecute, back on the main thread, scans the file, records lastPath, clears isCaptureImage
 * and loads the thumbnail.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import com.bumptech.glide.Glide
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.gl.capture.ImageCapture
import com.tormevia.glitcheffect.glitchcamera.gl.renderer.CameraRenderer
import com.tormevia.glitcheffect.glitchcamera.utils.generate.StickerGenerate
import com.tormevia.glitcheffect.glitchcamera.utils.helper.ImageHelper
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File

internal class PictureCallBack(private val mActivity: MainActivity) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        object : AsyncTask<Void, Void, String>() {

            @SuppressLint("StaticFieldLeak")
            override fun doInBackground(vararg voids: Void): String? {
                // data!! throws inside the task if the camera delivers no bytes; cameraId and
                // angleOrientation are read when the task runs, not when the picture was taken.
                var myBitmap = ImageHelper.getBitmapFromCamera(data!!, mActivity.cameraId, mActivity.angleOrientation)
                // A bitmap wider than 1080 px is scaled to exactly 1080 wide, keeping the aspect
                // and rounding the height down: 1440x2560 gives 1080/1440*2560 = 1920. A computed
                // height of exactly 1919 becomes 1920, and filtering is off.
                if (myBitmap.width > 1080) {
                    val newHeight = (1080f / myBitmap.width * myBitmap.height).toInt()
                    myBitmap = Bitmap.createScaledBitmap(myBitmap, 1080, if (newHeight == 1919) newHeight + 1 else newHeight, false)
                }
                val mWidth = myBitmap.width
                val mHeight = myBitmap.height
                val mGLCapture = ImageCapture(mWidth, mHeight)

                Log.e("FACE_CAPTURE", myBitmap.width.toString() + " " + myBitmap.height)
                val mCameraRenderer = CameraRenderer(mActivity.cameraView!!)
                mCameraRenderer.bitmapCapture = myBitmap
                mCameraRenderer.isCapture = true
                if (mActivity.filterAdapter != null) {
                    mCameraRenderer.resFilter = mActivity.filterAdapter!!.filterRes
                }
                if (mActivity.glitchAdapter != null) {
                    mCameraRenderer.resGlitch = mActivity.glitchAdapter!!.glitchRes
                }
                if (mActivity.stickerAdapter != null) {
                    // An index of 0 leaves the renderer's sticker unset, the same as having no
                    // sticker adapter.
                    if (mActivity.stickerAdapter!!.indexSticker != 0) {
                        mCameraRenderer.sticker = (StickerGenerate.getStickerModel(mActivity.stickerAdapter!!.indexSticker,
                                mActivity.resources.getBoolean(R.bool.is_tablet), mActivity.resources.getBoolean(R.bool.is_low_screen)))
                    }
                }
                // Scale the detected face rectangles from screen size to the captured bitmap size
                val rectList = ArrayList<Rect>()
                // For example, with a 1080x1920 bitmap on a 720x1280 screen both factors are 1.5,
                // so a face at left 100, top 200 moves to 150, 300.
                if (!mActivity.cameraView!!.listRectFace.isEmpty()) {
                    for (face in mActivity.cameraView!!.listRectFace) {
                        // Horizontal edges scale by bitmap height over screen height and vertical
                        // edges by width over screen width, with the axes swapped, on a copy that
                        // leaves the preview's rects alone.
                        val rect = Rect(face)
                        rect.right = (rect.right * (myBitmap.height.toFloat() / mActivity.screenHeight)).toInt()
                        rect.left = (rect.left * (myBitmap.height.toFloat() / mActivity.screenHeight)).toInt()
                        rect.top = (rect.top * (myBitmap.width.toFloat() / mActivity.screenWidth)).toInt()
                        rect.bottom = (rect.bottom * (myBitmap.width.toFloat() / mActivity.screenWidth)).toInt()
                        rectList.add(rect)
                    }
                }
                mGLCapture.listRectFace = rectList
                mGLCapture.setRendererOnGL(mCameraRenderer)

                // Returns the saved file path that onPostExecute scans and shows, or null.
                return ImageHelper.renderImageFromCamera(mGLCapture)
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                // Nothing was saved: the thumbnail and lastPath keep the last capture.
                if (s == null) {
                    mActivity.isCaptureImage = false
                    return
                }
                // Asks the media scanner to index the new file so it appears in the device's media
                // store.
                mActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(s))))
                mActivity.lastPath = s
                mActivity.isCaptureImage = false
                Glide.with(mActivity).load(mActivity.lastPath).into(mActivity.findViewById<RoundedImageView>(R.id.img_thumb))
            }
        }.execute()
        // Runs right after the task starts, not after it ends: the framework stops the preview
        // once a picture is taken, so it is restarted here while the image is still processing.
        camera!!.startPreview()
        val param = camera.parameters
        val maxNumfaces = param.maxNumDetectedFaces
        // Face detection restarts only when the camera reports support; a maximum of 0 means none.
        if (maxNumfaces > 0) {
            Log.e("CAMERA_PARAM", "face supported $maxNumfaces")
            camera.startFaceDetection()
        }
    }
}
