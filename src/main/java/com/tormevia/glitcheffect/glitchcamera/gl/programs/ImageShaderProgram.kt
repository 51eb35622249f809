/*
 * Builds the GL program for image rendering from a vertex source and a fragment source assembled
 * from raw resources. It exposes the shared uniform and attribute names to subclasses for location
 * lookups.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.utils.helper.ShaderHelper
import com.tormevia.glitcheffect.glitchcamera.utils.reader.RawReader

open class ImageShaderProgram(context: Context, resVertex: Int,resFilter : Int, resGlitch: Int) {
    protected val U_TEXTURE = "u_Texture"
    protected val U_MATRIX = "u_Matrix"
    protected val U_PROGRESS = "u_Progress"
    protected val A_POSITION = "a_Position"
    protected val A_TEXCOORD = "a_TexCoord"

    /**
     * Fragment pieces are passed in the order image base, filter, glitch, image main. The program
     * is created during construction, so a GL context must be current at that point.
     */
    protected var program = ShaderHelper.createProgram(
        RawReader.readTFFromRes(context, resVertex),
        RawReader.readFragment(context,
            R.raw.image_fragment_base,
            resFilter,
            resGlitch,
            R.raw.image_fragment_main)
    )

    fun useProgram(){
        GLES20.glUseProgram(program)
    }
}
