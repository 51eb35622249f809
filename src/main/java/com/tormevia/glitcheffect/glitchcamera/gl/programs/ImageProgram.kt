/*
 * Shader program for still images: it has the same uniform set as the camera path, but the texture
 * is bound as an ordinary 2D texture.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class ImageProgram(context: Context, resVertex: Int,resFilter : Int, resGlitch: Int) :
    ImageShaderProgram(context, resVertex, resFilter, resGlitch){
    var uMatrixHandle : Int = GLES20.glGetUniformLocation(program, U_MATRIX)
    var uTextureHandle : Int = GLES20.glGetUniformLocation(program, U_TEXTURE)
    var uProgressHandle : Int = GLES20.glGetUniformLocation(program, U_PROGRESS)
    /**
     * Despite its name, aVertexHandle holds the texture-coordinate attribute location.
     */
    var aVertexHandle : Int = GLES20.glGetAttribLocation(program, A_TEXCOORD)
    var aPositionHandle: Int = GLES20.glGetAttribLocation(program, A_POSITION)


    /**
     * Binds textureId to unit 0 as GL_TEXTURE_2D and sets the matrix and progress; the program
     * must already be in use.
     */
    fun setUniforms(matrix: FloatArray, progress: Float, textureId: Int) {
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(uTextureHandle, 0)
        GLES20.glUniform1f(uProgressHandle, progress)
    }
}
