/*
 * Program for drawing point-sprite stickers. It caches locations for the matrix, the texture unit
 * and the size uniform, plus the position and size attributes that StickerSpriteObject.bindData
 * reads.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class StickerSpriteProgram(context: Context, resVertex: Int, resFragment: Int) :
    SpriteShaderProgram(context, resVertex, resFragment) {
    private val uMatrixHandle: Int
    private val uTextureHandle: Int
    private val uSizeHandle: Int
    val aPositionHandle: Int
    val aSizeHandle: Int

    /**
     * The name constants come from SpriteShaderProgram, and these lookups run after its
     * constructor has built program.
     */
    init {
        uMatrixHandle = GLES20.glGetUniformLocation(program, U_MATRIX)
        uTextureHandle = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT)
        uSizeHandle = GLES20.glGetUniformLocation(program, U_SIZE)
        aPositionHandle = GLES20.glGetAttribLocation(program, A_POSITION)
        aSizeHandle = GLES20.glGetAttribLocation(program, A_SIZE)
    }

    /**
     * Requires the program to be in use first. It binds the sticker texture as GL_TEXTURE_2D on
     * unit 0, points the sampler there and sets the matrix.
     */
    fun setUniforms(matrix: FloatArray, textureId: Int) {
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(uTextureHandle, 0)
    }
}
