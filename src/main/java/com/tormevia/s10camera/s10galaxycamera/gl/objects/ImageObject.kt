/*
 * Draws one textured quad over the whole viewport for a still image. vertexArray interleaves each
 * corner's position and texture coordinate. bindData points the program's two attribute handles
 * into that array, and draw then issues a four-vertex triangle strip, so bindData must run first
 * with the program in use.
 */
package com.tormevia.s10camera.s10galaxycamera.gl.objects

import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.gl.objects.ImageGLObject
import com.tormevia.glitcheffect.glitchcamera.gl.programs.ImageProgram
import com.tormevia.glitcheffect.glitchcamera.gl.programs.ImageShaderProgram
import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import com.tormevia.s10camera.s10galaxycamera.gl.data.VertexArray

/**
 * The captured still as a quad over the whole viewport, laid out like CameraObject.
 */
class ImageObject : ImageGLObject() {
    companion object {
        private const val POSITION_COMPONENT_COUNT = 2
        private const val TEX_COORD_COMPONENT_COUNT = 2
        /**
         * Each vertex has 4 floats, so the stride is 4 times BYTES_PER_FLOAT bytes.
         */
        private const val STRIDE = (POSITION_COMPONENT_COUNT + TEX_COORD_COMPONENT_COUNT) * Constants.BYTES_PER_FLOAT
        private const val VERTEX_COUNT = 4
    }

    // x, y, then s, t for each corner, in triangle strip order.
    private val vertexArray = VertexArray(
        floatArrayOf(
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
        )
    )

    override fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT)
        GLES20.glFlush()
    }

    override fun bindData(program: ImageShaderProgram) {
        // Any other ImageShaderProgram type makes this cast throw.
        val imageProgram = program as ImageProgram
        vertexArray.setVertexAttributePointer(0, imageProgram.aPositionHandle, POSITION_COMPONENT_COUNT, STRIDE)
        // An offset of 2 floats skips x and y, so this attribute reads s and t.
        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT, imageProgram.aVertexHandle, TEX_COORD_COMPONENT_COUNT, STRIDE
        )
    }
}
