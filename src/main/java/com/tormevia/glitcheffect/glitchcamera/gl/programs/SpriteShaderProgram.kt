/*
 * Builds a GL program for sprites from two raw resources, a vertex and a fragment shader;
 * useProgram makes it current before its uniforms are set.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.utils.helper.ShaderHelper
import com.tormevia.glitcheffect.glitchcamera.utils.reader.RawReader

open class SpriteShaderProgram(context: Context, resVertex: Int, resFragment: Int) {
    protected val U_MATRIX = "u_Matrix"
    protected val U_SIZE = "u_Size"
    protected val U_TEXTURE_UNIT = "u_TextureUnit"
    protected val A_POSITION = "a_Position"
    protected val A_SIZE = "a_Size"
    /**
     * The fragment shader comes from one resource here, not from assembled pieces.
     */
    protected var program =
        ShaderHelper.createProgram(
            RawReader.readTFFromRes(context, resVertex),
            RawReader.readTFFromRes(context, resFragment)
        )

    /**
     * Uniform and attribute calls that follow apply to the program in use.
     */
    fun useProgram() {
        GLES20.glUseProgram(program)
    }
}
