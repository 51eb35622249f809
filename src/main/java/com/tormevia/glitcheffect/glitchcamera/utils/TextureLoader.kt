/*
 * Creates OpenGL ES 2.0 textures from decoded bitmaps and returns their GL names for the caller to
 * bind and sample. loadCubeMap builds two cube maps from two sets of six drawable resources,
 * loadTexture builds one mipmapped 2D texture from an asset path, and loadTextures builds one
 * mipmapped 2D texture per file in an asset folder. Every method makes GL calls, so it has to run
 * on a thread with a current GL context. loadCubeMap and loadTexture recycle their bitmaps once
 * the pixels have been uploaded, because texImage2D copies the pixels into GL.
 */
package com.tormevia.glitcheffect.glitchcamera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils

import com.tormevia.glitcheffect.glitchcamera.utils.reader.AssetReader

object TextureLoader {
    /**
     * Returns two names: index 0 holds the cube map built from cubeResources and index 1 the one
     * built from cubeResourcesBlend. Each array needs at least six entries, read as faces -X, +X,
     * -Y, +Y, -Z, +Z.
     */
    @Suppress("DEPRECATION")
    fun loadCubeMap(context: Context, cubeResources: IntArray, cubeResourcesBlend: IntArray): IntArray {
        val textureHandle = IntArray(2)

        // Both names come from one call, so a single array carries both results back to the
        // caller.
        GLES20.glGenTextures(2, textureHandle, 0)

        // GL never hands out 0 as a texture name, so 0 means generation failed, and the
        // zero-filled array is returned unchanged.
        if (textureHandle[0] == 0) {
            return textureHandle
        }

        val options = BitmapFactory.Options()
        // Keeps each bitmap at its file's pixel size instead of scaling it for screen density, so
        // the face sizes match the source images.
        options.inScaled = false

        val cubeBitmaps = arrayOfNulls<Bitmap>(6)

        for (i in 0..5) {
            cubeBitmaps[i] = BitmapFactory.decodeResource(context.resources, cubeResources[i], options)

            // decodeResource returns null when a resource can't be decoded, and the method then
            // stops before anything is uploaded.
            if (cubeBitmaps[i] == null) {
                GLES20.glDeleteTextures(1, textureHandle, 0)
                return textureHandle
            }
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureHandle[0])

        // These are non-mipmap filters, so the cube map is complete without a mipmap chain, and
        // none is generated.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // Index i of the resource array decides which face it fills, so reordering the array swaps
        // faces.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, cubeBitmaps[0], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, cubeBitmaps[1], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, cubeBitmaps[2], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, cubeBitmaps[3], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, cubeBitmaps[4], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, cubeBitmaps[5], 0)

        // Unbinding stops later GL calls made elsewhere from changing this cube map.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0)

        val cubeBitmapsBlend = arrayOfNulls<Bitmap>(6)

        for (i in 0..5) {
            cubeBitmapsBlend[i] = BitmapFactory.decodeResource(context.resources, cubeResourcesBlend[i], options)

            if (cubeBitmapsBlend[i] == null) {
                GLES20.glDeleteTextures(1, textureHandle, 0)
                return textureHandle
            }
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureHandle[1])

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, cubeBitmapsBlend[0], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, cubeBitmapsBlend[1], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, cubeBitmapsBlend[2], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, cubeBitmapsBlend[3], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, cubeBitmapsBlend[4], 0)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, cubeBitmapsBlend[5], 0)

        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0)

        // Bitmaps are freed only after both cube maps have been uploaded.
        for (bitmap in cubeBitmaps)
            bitmap?.recycle()
        for (bitmap in cubeBitmapsBlend)
            bitmap?.recycle()

        return textureHandle
    }

    /**
     * Returns one texture name, or 0 if GL could not generate one. The !! below throws
     * NullPointerException if the bitmap read from the asset is null.
     */
    @Suppress("DEPRECATION")
    fun loadTexture(context: Context, assetsUrl: String): Int {
        val textureHandle = IntArray(1)

        GLES20.glGenTextures(1, textureHandle, 0)

        if (textureHandle[0] == 0) {
            return 0
        }

        val bm = AssetReader.getBitmapFromAsset(context, assetsUrl)

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0])

        // A mipmap min filter needs the full mipmap chain, which glGenerateMipmap builds below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0)
        // Recycling here is fine because level 0 has already been copied, and GL builds the
        // mipmaps from its own copy.
        bm!!.recycle()

        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        return textureHandle[0]
    }

    /**
     * Builds one texture per file, with index i matching the i-th name returned by assets.list.
     * The folder must hold at least one file, because the check below reads textureHandle[0].
     */
    fun loadTextures(context: Context, assetsFolder: String): IntArray {
        val fileNames: Array<String> = context.assets.list(assetsFolder)!!
        val textureHandle = IntArray(fileNames.size)

        GLES20.glGenTextures(fileNames.size, textureHandle, 0)

        if (textureHandle[0] == 0) {
            return textureHandle
        }

        for ((i, filename) in fileNames.withIndex()) {
            // Each file is addressed as folder/filename, relative to the assets root.
            val bm = AssetReader.getBitmapFromAsset(context, "$assetsFolder/$filename")

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[i])

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0)

            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[i])
        }

        return textureHandle
    }
}
