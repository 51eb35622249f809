/*
 * Builds a GLES 2.0 program from vertex and fragment source: each source is compiled into a new
 * shader, both shaders are attached, and the program is linked. All calls need a current GL
 * context on the calling thread.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.helper

import android.opengl.GLES20

object ShaderHelper {

    private fun loadShader(type: Int, shaderCode: String): Int {
        return GLES20.glCreateShader(type).apply {
            GLES20.glShaderSource(this, shaderCode)
            GLES20.glCompileShader(this)
        }
    }

    fun createProgram(vertexShaderSource: String, fragmentShaderSource: String): Int {
        return GLES20.glCreateProgram().apply {
            GLES20.glAttachShader(this, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource))
            GLES20.glAttachShader(this, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource))
            GLES20.glLinkProgram(this)
        }
    }
}
