/*
 * Draws an animated sticker sprite over the current frame with alpha blending, cycling through
 * textures loaded from a path. addSticker passes sticker positions to the sprite object after
 * rescaling them. clearSticker passes a count to the sprite object and sets a one-shot flag. The
 * next draw renders the sprites once, advances the texture, and clears the flag.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES20
import android.util.Log

import com.tormevia.glitcheffect.glitchcamera.R
import com.tormevia.glitcheffect.glitchcamera.gl.entities.Point
import com.tormevia.glitcheffect.glitchcamera.gl.entities.StickerPosition
import com.tormevia.glitcheffect.glitchcamera.gl.objects.StickerSpriteObject
import com.tormevia.glitcheffect.glitchcamera.gl.programs.StickerSpriteProgram
import com.tormevia.glitcheffect.glitchcamera.utils.TextureLoader

class Point2dProgram(context: Context, stickerPath: String) {
    var context: Context = context
    private val stickerProgram: StickerSpriteProgram
    private val stickerObject: StickerSpriteObject
    private var indexStickerSprite = 0
    var isDetectFace = false
    private val stickerTextures: IntArray

    init {
        stickerProgram = StickerSpriteProgram(
            this.context,
            R.raw.sticker_sprite_vertex_shader,
            R.raw.sticker_sprite_fragment_shader
        )
        stickerObject = StickerSpriteObject(3)

        stickerTextures = TextureLoader.loadTextures(this.context, stickerPath)
    }

    fun draw(mvpMatrix: FloatArray) {
        if (isDetectFace) {
            // Blending is enabled only for the sticker pass and disabled right after, so later
            // draws are unaffected.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            stickerProgram.useProgram()
            stickerProgram.setUniforms(mvpMatrix, stickerTextures[indexStickerSprite])
            stickerObject.bindData(stickerProgram)
            stickerObject.draw()
            GLES20.glDisable(GLES20.GL_BLEND)

            // The texture index wraps, so with 4 textures successive renders use 0, 1, 2, 3, 0.
            indexStickerSprite++
            if (indexStickerSprite > stickerTextures.size - 1) {
                indexStickerSprite = 0
            }
            // Resetting here means each clearSticker call yields at most one rendered sticker
            // frame.
            isDetectFace = false
        }

        // The flush runs even when nothing was drawn.
        GLES20.glFlush()
    }

    fun addSticker(stickerPosition: StickerPosition) {
        Log.e("POSITION_STICKER", "${stickerPosition.point.x} ${stickerPosition.point.y} ${stickerPosition.size}")
        stickerPosition.point.y = stickerPosition.point.y
        // The caller's object is changed in place, so a size of 0.2 becomes 0.3 on these screens.
        if (context.resources.getBoolean(R.bool.is_tablet) || context.resources.getBoolean(R.bool.is_low_screen)) {
            stickerPosition.size = stickerPosition.size * 1.5f
        }
        // X is scaled by 1.8 and y is negated, so (0.5, 0.4) becomes (0.9, -0.4).
        stickerObject.addSprite(
            Point(
                stickerPosition.point.x * 1.8f,
                -1 * stickerPosition.point.y,
                stickerPosition.point.z
            ), stickerPosition.size
        )
    }

    fun clearSticker(stickerCount: Int) {
        stickerObject.clearSticker(stickerCount)
        isDetectFace = true
    }
}
