package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * EGL window surface backed by a Surface or a SurfaceTexture.
 */
class WindowSurface : EglSurfaceBase {
    private var mSurface: Surface? = null

    private var mReleaseSurface = false

    /**
     * Associates an EGL surface with the native window surface.
     *
     *
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.
     */
    constructor(eglCore: EglCore, surface: Surface, releaseSurface: Boolean) : super(eglCore) {
        // The Surface is stored only after the EGL surface is created on it, so recreate() can
        // rebuild on the same window later.
        createWindowSurface(surface)
        mSurface = surface
        mReleaseSurface = releaseSurface
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    constructor(eglCore: EglCore, surfaceTexture: SurfaceTexture) : super(eglCore) {
        createWindowSurface(surfaceTexture)
    }

    /**
     * Release the EGL surface and, if appropriate, the Surface.
     */
    fun release() {
        // The EGL surface is released before the Surface it renders into.
        releaseEglSurface()
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface!!.release()
            }
            // Nulling makes a second release() skip Surface.release().
            mSurface = null
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglCore.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     * Only supported for surfaces created from a Surface.
     */
    fun recreate(newEglCore: EglCore) {
        // Instances built from a SurfaceTexture keep no Surface, so they cannot be recreated.
        if (mSurface == null) {
            throw RuntimeException("not yet implemented for SurfaceTexture")
        }
        mEglCore = newEglCore
        createWindowSurface(mSurface!!)
    }
}
