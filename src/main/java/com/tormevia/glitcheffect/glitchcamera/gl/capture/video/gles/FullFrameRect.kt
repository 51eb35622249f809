package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import com.tormevia.glitcheffect.glitchcamera.gl.entities.StickerPosition

/**
 * This class essentially represents a viewport-sized sprite that will be rendered with
 * a texture, usually from an external source like the camera or video decoder.
 */
class FullFrameRect(program: Texture2dProgram, pointProgram: Point2dProgram) {
    private val rectDrawable = Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE)
    var program: Texture2dProgram? = program
    var pointProgram: Point2dProgram? = pointProgram


    /**
     * Releases resources.
     * <p>
     * This must be called with the appropriate EGL context current (i.e. the one that was
     * current when the constructor was called).  If we're about to destroy the EGL context,
     * there's no value in having the caller make it current just to do this cleanup, so you
     * can pass a flag that will tell this function to skip any EGL-context-specific cleanup.
     */
    fun release(doEglCleanup: Boolean) {
        // The program is dropped even when doEglCleanup is false, so later drawFrame,
        // createTextureObject or changeProgram calls throw on the non-null assertion.
        program?.let {
            if (doEglCleanup) {
                it.release()
            }
            program = null
        }

        pointProgram?.let {
            pointProgram = null
        }
    }

    /**
     * Changes the program.  The previous program will be released.
     * <p>
     * The appropriate EGL context must be current.
     */
    fun changeProgram(program: Texture2dProgram) {
        // A current program is required here, so calling this after release() throws instead of
        // swapping programs.
        this.program!!.release()
        this.program = program
    }

    fun changeSticker(pointProgram: Point2dProgram) {
        this.pointProgram = pointProgram
    }

    fun updatePositionSticker(stickerPosition: StickerPosition) {
    }

    fun changeStickerPosition(stickerPosition: StickerPosition) {
        // This throws if release() has already cleared pointProgram.
        pointProgram!!.addSticker(stickerPosition)
    }

    fun clearSticker(stickerCount: Int) {
        pointProgram!!.clearSticker(stickerCount)
    }

    /**
     * Creates a texture object suitable for use with drawFrame().
     */
    fun createTextureObject(): Int {
        return program!!.createTextureObject()
    }

    /**
     * Draws a viewport-filling rect, texturing it with the specified texture object.
     */
    fun drawFrame(textureId: Int, progressTimeVideo: Float, texMatrix: FloatArray) {
        // Use the identity matrix for MVP so our 2x2 FULL_RECTANGLE covers the viewport.
        program!!.draw(GlUtil.IDENTITY_MATRIX, rectDrawable.vertexArray!!, 0,
            rectDrawable.vertexCount, rectDrawable.coordsPerVertex,
            rectDrawable.vertexStride,
            texMatrix, rectDrawable.texCoordArray!!, textureId, rectDrawable.texCoordStride, progressTimeVideo
        )

        // The sticker pass runs after the frame draw, so stickers land on top of the textured rect
        // and use the same identity matrix.
        pointProgram!!.draw(GlUtil.IDENTITY_MATRIX)
    }
}
