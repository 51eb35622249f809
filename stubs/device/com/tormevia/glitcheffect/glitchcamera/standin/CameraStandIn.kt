// Stand-in for the camera device under Robolectric (its ShadowCamera): a back and a front camera
// with the sizes, zoom, flash and face detection the app asks for. A picture is a real JPEG of the
// picture size that is set, drawn here; faces are handed to the app's listener by showFaces.
package com.tormevia.glitcheffect.glitchcamera.standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

@Implements(Camera::class)
class CameraStandIn : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    protected fun setFaceDetectionListener(listener: Camera.FaceDetectionListener?) {
        faceListener = listener
        faceCamera = camera
    }

    @Implementation
    override fun takePicture(
        shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?
    ) {
        // As on a device, taking a picture stops face detection.
        camera.stopFaceDetection()
        shutter?.onShutter()
        raw?.onPictureTaken(null, camera)
        jpeg?.onPictureTaken(picture(camera.parameters.pictureSize), camera)
    }

    companion object {
        private var faceListener: Camera.FaceDetectionListener? = null
        private var faceCamera: Camera? = null

        /**
         * Adds the two cameras: back at 90 degrees, front at 270.
         */
        fun install() {
            ShadowCamera.clearCameraInfo()
            ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK
                orientation = 90
            })
            ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT
                orientation = 270
            })
            for (id in 0..1) {
                // Robolectric keeps one Parameters object per camera id for later opens.
                val camera = Camera.open(id)
                val parameters = camera.parameters
                parameters.set("preview-size-values", "1920x1080,1440x1080,1080x1080,2160x1080")
                parameters.set("picture-size-values", "3840x2160,1920x1080,4000x3000,2592x1944,1440x1080,1080x1080,2160x1080")
                parameters.set("video-size-values", "1920x1080,1280x720")
                parameters.set("focus-mode-values", "auto,continuous-picture")
                parameters.set("flash-mode-values", "off,on,auto")
                parameters.set("zoom-supported", "true")
                parameters.set("zoom-ratios", "100,150,200,250,300")
                parameters.set("max-zoom", "4")
                parameters.set("zoom", "0")
                parameters.set("max-num-detected-faces-hw", "3")
                camera.parameters = parameters
                camera.release()
            }
        }

        /**
         * Hands the faces, in the driver's -1000..1000 space, to the listener the app set.
         */
        fun showFaces(vararg rects: Rect) {
            val faces = rects.mapIndexed { i, r -> Camera.Face().apply { rect = r; id = i; score = 100 } }
            faceListener!!.onFaceDetection(faces.toTypedArray(), faceCamera)
        }

        private fun picture(size: Camera.Size): ByteArray {
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.rgb(40, 90, 160))
            canvas.drawCircle(size.width / 2f, size.height / 2f, size.height / 4f, Paint().apply { color = Color.YELLOW })
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
    }
}
