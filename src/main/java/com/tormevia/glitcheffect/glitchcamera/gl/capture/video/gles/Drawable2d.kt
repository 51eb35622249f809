package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import java.nio.FloatBuffer

/**
 * Vertex and texture coordinates of a shape drawn as a triangle strip.
 */
class Drawable2d(shape: Prefab) {
    var vertexArray: FloatBuffer? = null
    var texCoordArray: FloatBuffer? = null
    var vertexCount = 0
    var coordsPerVertex = 2
    var vertexStride = coordsPerVertex * Constants.BYTES_PER_FLOAT
    var texCoordStride = 2 * Constants.BYTES_PER_FLOAT

    enum class Prefab { FULL_RECTANGLE }

    init {
        when (shape) {
            Prefab.FULL_RECTANGLE -> {
                vertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS)
                texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS)
                vertexCount = FULL_RECTANGLE_COORDS.size / coordsPerVertex
            }
        }
    }

    companion object {
        // Bottom left, bottom right, top left, top right: the whole viewport.
        private val FULL_RECTANGLE_COORDS = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val FULL_RECTANGLE_TEX_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    }
}
