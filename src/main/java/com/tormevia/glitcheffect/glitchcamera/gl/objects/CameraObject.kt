/*
 * Draws a full-screen quad for the camera image. Four interleaved vertices, each a clip-space x,y
 * followed by a texture u,v, are wrapped in a VertexArray. Call bindData after the CameraProgram
 * is in use and before draw, because it points that program's position and texture-coordinate
 * attributes into the shared vertex data. draw then renders the strip and flushes.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.objects

import android.opengl.GLES20
import com.tormevia.glitcheffect.glitchcamera.gl.programs.CameraProgram
import com.tormevia.glitcheffect.glitchcamera.gl.programs.ShaderProgram
import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import com.tormevia.s10camera.s10galaxycamera.gl.data.VertexArray
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 这个Object展示的纹理是从相机拿到的SurfaceTexture（GL_TEXTURE_EXTERNAL_OES）
 * 绑定代码单独放到了bindData中。
 */
class CameraObject : GLObject() {
    companion object {
        private const val POSITION_COMPONENT_COUNT = 2
        private const val TEX_COORD_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT + TEX_COORD_COMPONENT_COUNT
        const val STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT

    }

    /**
     * Corners are in strip order: bottom-left, bottom-right, top-left, top-right. This order makes
     * the strip form two triangles that cover the screen, and texture (0,0) lands at clip (-1,-1).
     */
    private var verticesData = floatArrayOf(
        -1f, -1f, 0f, 0f,  // Bottom left.
        1f, -1f, 1f, 0f,  // Bottom right.
        -1f, 1f, 0f, 1f,  // Top left.
        1f, 1f, 1f, 1f // Top right.
    )

    private var vertexArray: VertexArray = VertexArray(verticesData)
    private var indexArray: FloatBuffer = ByteBuffer.allocateDirect(verticesData.size * Constants.BYTES_PER_FLOAT)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    init {
        indexArray.put(verticesData).position(0)
    }

    override fun draw() {
        // The count passed here is 4, which matches the four vertices in verticesData.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, TOTAL_COMPONENT_COUNT)
        GLES20.glFlush()
    }

    override fun bindData(program: ShaderProgram) {
        // The cast throws ClassCastException if it is given any other ShaderProgram subtype.
        val cameraProgram = program as CameraProgram
        vertexArray.setVertexAttributePointer(
            0,
            cameraProgram.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE
        )
        // Texture coordinates start two floats into each vertex, after x and y, and use the same
        // stride.
        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            cameraProgram.aTexCoordHandle,
            TEX_COORD_COMPONENT_COUNT,
            STRIDE
        )
    }

}
