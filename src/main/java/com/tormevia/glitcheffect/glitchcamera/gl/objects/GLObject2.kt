package com.tormevia.glitcheffect.glitchcamera.gl.objects

import com.tormevia.glitcheffect.glitchcamera.gl.programs.ShaderProgram2

/**
 * Drawable mesh whose bindData() targets a ShaderProgram2's attributes.
 */
abstract class GLObject2 {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram2)
}
