package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

/**
 * Off-screen EGL surface (pbuffer).  It's good practice to explicitly release() the surface,
 * preferably from a "finally" block.
 */
class OffscreenSurface
/**
 * Creates an off-screen surface with the specified width and height.
 */
(eglCore: EglCore, width: Int, height: Int) : EglSurfaceBase(eglCore) {
    init {
        // The pbuffer is created during construction, so eglCore must be ready to create surfaces
        // at that point.
        createOffscreenSurface(width, height)
    }

    /**
     * Releases any resources associated with the surface.
     */
    fun release() {
        // Only the EGL surface is freed here; eglCore stays owned by the caller.
        releaseEglSurface()
    }
}
