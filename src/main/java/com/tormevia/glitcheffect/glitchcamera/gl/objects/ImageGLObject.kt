package com.tormevia.glitcheffect.glitchcamera.gl.objects

import com.tormevia.glitcheffect.glitchcamera.gl.programs.ImageShaderProgram

/**
 * Drawable mesh whose bindData() targets an ImageShaderProgram's attributes.
 */
abstract class ImageGLObject {
    abstract fun draw()
    abstract fun bindData(program: ImageShaderProgram)
}
