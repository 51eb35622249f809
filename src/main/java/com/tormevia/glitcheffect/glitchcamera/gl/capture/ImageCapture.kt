package com.tormevia.glitcheffect.glitchcamera.gl.capture

import android.graphics.Bitmap
import android.graphics.Rect
import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.EglCore
import com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles.OffscreenSurface
import com.tormevia.glitcheffect.glitchcamera.gl.renderer.CameraRenderer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renders one still off screen. The EGL context is made current on the constructing thread, so the
 * renderer's textures can be loaded on that thread before setRendererOnGL.
 */
class ImageCapture(private val width: Int, private val height: Int) {
    /**
     * Faces in the still's pixels, handed to the renderer for the sticker.
     */
    var listRectFace: ArrayList<Rect> = ArrayList()
    var bitmap: Bitmap? = null

    private val eglCore = EglCore(null, 0)
    private val surface = OffscreenSurface(eglCore, width, height)

    init {
        surface.makeCurrent()
    }

    /**
     * Runs the renderer as GLSurfaceView would for one frame, reads that frame into bitmap and
     * releases the EGL surface and context.
     */
    fun setRendererOnGL(renderer: CameraRenderer) {
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, width, height)
        if (listRectFace.isNotEmpty()) {
            renderer.detectFaces(listRectFace)
        }
        renderer.onDrawFrame(null)
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        // Rows come bottom first; the renderer draws the still upside down to make up for it.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(pixels) }
        renderer.close()
        surface.release()
        eglCore.release()
    }
}
