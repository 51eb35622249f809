/*
 * Contract for drawable meshes: bindData attaches vertex data to a program's attributes, then draw
 * issues the draw call.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.objects

import com.tormevia.glitcheffect.glitchcamera.gl.programs.ShaderProgram

abstract class GLObject {
    abstract fun draw()
    abstract fun bindData(program: ShaderProgram)
}
