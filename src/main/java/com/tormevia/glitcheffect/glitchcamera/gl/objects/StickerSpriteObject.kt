/*
 * Holds up to maxSprite point sprites in a ring buffer and draws them as GL_POINTS. Each addSprite
 * writes one sprite's x, y, z and size into vertexData and uploads just that slice through
 * VertexArray. bindData maps the position and size attributes of a StickerSpriteProgram onto the
 * buffer, and draw renders the totalPointDraw points that have been filled.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.objects

import android.opengl.GLES11
import android.opengl.GLES20
import android.util.Log
import com.tormevia.glitcheffect.glitchcamera.gl.entities.Point
import com.tormevia.glitcheffect.glitchcamera.gl.programs.SpriteShaderProgram
import com.tormevia.glitcheffect.glitchcamera.gl.programs.StickerSpriteProgram
import com.tormevia.glitcheffect.glitchcamera.utils.Constants
import com.tormevia.s10camera.s10galaxycamera.gl.data.VertexArray

open class StickerSpriteObject(private var maxSprite: Int) : SpriteGLObject() {

    private var vertexData = FloatArray(maxSprite * TOTAL_COMPONENT_COUNT)
    private var vertexArray = VertexArray(vertexData)
    /**
     * nextSprite is the slot the next addSprite writes to; totalPointDraw counts filled slots and
     * stops growing at maxSprite.
     */
    private var nextSprite = 0
    private var totalPointDraw = 0

    companion object {
        //Vẽ điểm chỉ cần vị trí và kích thước
        private const val POSITION_COMPONENT_COUNT = 3
        private const val SIZE_COMPONENT_COUNT = 1
        private const val TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT + SIZE_COMPONENT_COUNT
        private var STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT
    }

    override fun draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, totalPointDraw)
    }

    override fun bindData(program: SpriteShaderProgram) {
       // The cast throws ClassCastException for any SpriteShaderProgram that is not a
       // StickerSpriteProgram.
       val stickerProgram = program as StickerSpriteProgram
        vertexArray.setVertexAttributePointer(
            0,
            stickerProgram.aPositionHandle,
            POSITION_COMPONENT_COUNT,
            STRIDE
        )
        vertexArray.setVertexAttributePointer(
            POSITION_COMPONENT_COUNT,
            stickerProgram.aSizeHandle,
            SIZE_COMPONENT_COUNT,
            STRIDE
        )
    }

    /**
     * Discards all sprites and allocates fresh zeroed storage for size sprites; maxSprite keeps
     * its value.
     */
    fun clearSticker(size: Int) {
        nextSprite = 0
        totalPointDraw = 0
        vertexData = FloatArray(size * TOTAL_COMPONENT_COUNT)
        vertexArray = VertexArray(vertexData)
    }

    /**
     * With maxSprite = 3, the fourth call writes slot 0 at index p = 0 and overwrites the oldest
     * sprite, while totalPointDraw stays at 3.
     */
    fun addSprite(point: Point, size: Float) {
        val p: Int = nextSprite * TOTAL_COMPONENT_COUNT
        nextSprite++
        if (totalPointDraw < maxSprite) {
            totalPointDraw++
        }
        if (nextSprite == maxSprite) {
            nextSprite = 0
        }
        vertexData[p + 0] = point.x
        vertexData[p + 1] = point.y
        vertexData[p + 2] = point.z
        vertexData[p + 3] = size
        // Only the TOTAL_COMPONENT_COUNT floats starting at p are sent, not the whole array.
        vertexArray.updateBuffer(vertexData, p, TOTAL_COMPONENT_COUNT)
    }

    /**
     * Reads the GL projection matrix into a 16-float array and logs only its first element.
     */
    fun getPositionPoint() {
        val value = FloatArray(16)
        GLES20.glGetFloatv(GLES11.GL_PROJECTION_MATRIX,value,0)
        Log.e("PROJECTION_MATRIX",""+value[0])
    }
}
