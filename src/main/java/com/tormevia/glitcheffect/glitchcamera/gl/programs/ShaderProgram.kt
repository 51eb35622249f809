/*
 * Builds the GL program for the camera path from a vertex source and a fragment source assembled
 * from raw resources, with the main fragment piece chosen by the caller. Subclasses read the name
 * constants to look up uniform and attribute locations.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.utils.helper.ShaderHelper
import com.tormevia.glitcheffect.glitchcamera.utils.reader.RawReader

open class ShaderProgram(
    context: Context,
    resVertex: Int,
    resFilter: Int,
    resGlitch: Int,
    resMain: Int
) {
    protected val U_TEXTURE = "u_Texture"
    protected val U_MATRIX = "u_Matrix"
    protected val U_PROGRESS = "u_Progress"
    protected val A_POSITION = "a_Position"
    protected val A_TEXCOORD = "a_TexCoord"
    /**
     * Fragment pieces go in the order camera base, filter, glitch, then resMain. Creation runs
     * inside the constructor, so the GL context must be current.
     */
    protected var program = ShaderHelper.createProgram(
        RawReader.readTFFromRes(context, resVertex),
        RawReader.readFragment(
            context,
            R.raw.camera_fragment_base,
            resFilter,
            resGlitch,
            resMain
        )
    )

    fun useProgram() {
        GLES20.glUseProgram(program)
    }

    /**
     * After deletion, the program handle no longer names a usable program for useProgram.
     */
    fun release() {
        GLES20.glDeleteProgram(program)
    }
}
