package com.tormevia.glitcheffect.glitchcamera.gl.objects

import com.tormevia.glitcheffect.glitchcamera.gl.programs.ShaderProgram3

/**
 * Drawable mesh whose bindData() targets a ShaderProgram3's attributes.
 */
abstract class GLObject3 {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram3)
}
