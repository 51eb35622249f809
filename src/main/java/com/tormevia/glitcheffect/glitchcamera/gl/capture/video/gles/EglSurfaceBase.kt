package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * One EGL surface of an EglCore: a window surface or an off-screen pbuffer.
 */
open class EglSurfaceBase(protected var mEglCore: EglCore) {
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    fun createWindowSurface(surface: Any) {
        check(eglSurface == EGL14.EGL_NO_SURFACE) { "surface already created" }
        eglSurface = mEglCore.createWindowSurface(surface)
    }

    fun createOffscreenSurface(width: Int, height: Int) {
        check(eglSurface == EGL14.EGL_NO_SURFACE) { "surface already created" }
        eglSurface = mEglCore.createOffscreenSurface(width, height)
    }

    fun releaseEglSurface() {
        mEglCore.releaseSurface(eglSurface)
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    fun makeCurrent() {
        mEglCore.makeCurrent(eglSurface)
    }

    /**
     * Sends the frame drawn on this surface on to its consumer, such as the video encoder.
     */
    fun swapBuffers(): Boolean {
        return mEglCore.swapBuffers(eglSurface)
    }

    fun setPresentationTime(nsecs: Long) {
        mEglCore.setPresentationTime(eglSurface, nsecs)
    }
}
