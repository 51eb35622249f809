/*
 * Sets up an EGL display, an RGBA8888 OpenGL ES 2 config and a context, optionally shared with
 * another context and recordable for a video encoder. EGL surfaces are created against this
 * display and config, and made current, swapped and timestamped through it. Each failed step
 * throws a RuntimeException. release tears everything down after the surfaces are gone and leaves
 * the fields in their empty state, so a second release does nothing to EGL.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * EGL display, config and OpenGL ES 2 context. A shared context lets this one sample the textures
 * of another, such as the preview's camera texture.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {
    // The EGL_NO_ values are null where no EGL library initialised them (off a device).
    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    /**
     * The single config that eglChooseConfig picked; all surfaces are created with it.
     */
    private var eglConfig: EGLConfig? = null

    init {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // eglInitialize writes the major version to version[0] and the minor to version[1].
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        // When not recordable, the pair becomes EGL_NONE, 1; the list ends at that first EGL_NONE,
        // so the trailing 1 is never read.
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            // A surface fed to a video encoder needs a recordable config.
            if (flags and FLAG_RECORDABLE != 0) EGL_RECORDABLE_ANDROID else EGL14.EGL_NONE, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Asks for at most one matching config; zero matches counts as a failure.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw RuntimeException("unable to find an RGBA8888 ES2 EGL config")
        }
        eglConfig = configs[0]
        // Client version 2 in the attribute list makes this an ES 2 context.
        eglContext = EGL14.eglCreateContext(
            eglDisplay, eglConfig, sharedContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        checkEglError("eglCreateContext")
    }

    /**
     * Destroys the context and lets go of the display. Surfaces must be released first.
     */
    fun release() {
        // Skipped once the display is already EGL_NO_DISPLAY, for example after an earlier
        // release.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is made not current before it is destroyed.
            makeNothingCurrent()
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(eglDisplay)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglConfig = null
    }

    /**
     * Callers reset their own handle afterwards, as EglSurfaceBase.releaseEglSurface does.
     */
    fun releaseSurface(eglSurface: EGLSurface?) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    /**
     * surface is a Surface or a SurfaceTexture.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        // Only these two types can back an Android window surface, so any other type is refused
        // before EGL is called.
        if (surface !is Surface && surface !is SurfaceTexture) {
            throw RuntimeException("invalid surface: $surface")
        }
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        // Pbuffer size in pixels, ended by EGL_NONE.
        val attributes = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes, 0)
        checkEglError("eglCreatePbufferSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun makeCurrent(eglSurface: EGLSurface?) {
        // The same surface is used for drawing and reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeNothingCurrent() {
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }

    fun swapBuffers(eglSurface: EGLSurface?): Boolean {
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface)
    }

    fun setPresentationTime(eglSurface: EGLSurface?, nsecs: Long) {
        // Attaches the timestamp, in nanoseconds, to the next swap of this surface; an encoder
        // reads it as the frame's time.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs)
    }

    private fun checkEglError(msg: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            // The error code is shown in hex in the exception message.
            throw RuntimeException("$msg: EGL error: 0x${Integer.toHexString(error)}")
        }
    }

    companion object {
        /**
         * Bit tested in the constructor's flags.
         */
        const val FLAG_RECORDABLE = 0x01
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
