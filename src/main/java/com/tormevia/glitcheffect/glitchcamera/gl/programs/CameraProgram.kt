/*
 * Shader program for the camera preview pass: ShaderProgram compiles the shaders, then this class
 * caches the matrix, texture, progress, position and texture-coordinate locations.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20

class CameraProgram(
    context: Context,
    resVertex: Int,
    resFilter: Int,
    resGlitch: Int,
    resMain: Int
) : ShaderProgram(context, resVertex, resFilter, resGlitch, resMain) {
    /**
     * Each location is looked up once against the linked program; a name the shaders do not
     * actively use yields -1.
     */
    var uMatrixHandle: Int = GLES20.glGetUniformLocation(program, U_MATRIX)
    var uTextureHandle: Int = GLES20.glGetUniformLocation(program, U_TEXTURE)
    var uProgressHandle: Int = GLES20.glGetUniformLocation(program, U_PROGRESS)
    var aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)
    var aTexCoordHandle: Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)

    /**
     * Call this after useProgram, because glUniform calls apply to the current program. The camera
     * texture is bound as an external OES texture on unit 0, and the sampler is pointed at that
     * unit.
     */
    fun setUniform(matrix: FloatArray, progress: Float, textureId: Int) {
        //Truyền tham số vào shaders
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1f(uProgressHandle, progress)
    }
}
