/*
 * Holds small helpers shared by the EGL and drawing code. Programs are built through the app's
 * ShaderHelper, GL errors and missing shader locations become RuntimeExceptions, and coordinate
 * arrays are copied into direct buffers that GL can read.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.opengl.GLES20
import android.opengl.Matrix
import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import com.tormevia.glitcheffect.glitchcamera.utils.helper.ShaderHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object GlUtil {
    const val TAG = "GlUtil"

    /**
     * One shared array; anyone who writes into it changes it for every user.
     */
    val IDENTITY_MATRIX = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    /**
     * Compiles and links the two shaders the way the app's own programs do (ShaderHelper).
     */
    fun createProgram(vertexSource: String, fragmentSource: String): Int {
        return ShaderHelper.createProgram(vertexSource, fragmentSource)
    }

    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$op: glError 0x${Integer.toHexString(error)}")
        }
    }

    /**
     * A location below 0 means the shader has no such attribute or uniform.
     */
    fun checkLocation(location: Int, label: String) {
        if (location < 0) {
            throw RuntimeException("Unable to locate '$label' in program")
        }
    }

    fun createFloatBuffer(coords: FloatArray): FloatBuffer {
        // The buffer is direct and in native order, with coords.size × BYTES_PER_FLOAT bytes. Its
        // position is reset to 0, so GL reads from the first coordinate.
        return ByteBuffer.allocateDirect(coords.size * Constants.BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords).apply { position(0) }
    }
}
