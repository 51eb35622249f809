package com.tormevia.glitcheffect.glitchcamera.gl.objects

import com.tormevia.glitcheffect.glitchcamera.gl.programs.SpriteShaderProgram

/**
 * Drawable mesh whose bindData() targets a SpriteShaderProgram's attributes.
 */
abstract class SpriteGLObject {
    abstract fun draw()
    abstract fun bindData(program: SpriteShaderProgram)
}
