/*
 * Supplies data for eleven stickers kept under the folders sticker/cat/00 to sticker/cat/10.
 * getListThumbSticker lists one file path from each folder, and getStickerModel picks a
 * StickerModel from one of three fixed tables according to the screen flags. The thumbnail list
 * and all three tables share the indexes 0 to 10, so any sticker added or removed has to change
 * all four together.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.generate

import android.content.Context
import android.util.Log

import com.tormevia.glitcheffect.glitchcamera.models.StickerModel

import java.util.ArrayList

object StickerGenerate {

    /**
     * For each folder, takes the first file that assets.list returns. For example, i = 3 formats
     * as "03" and gives "sticker/cat/03/<first file>". A folder that lists no files makes
     * list!![0] throw.
     */
    fun getListThumbSticker(context: Context): List<String> {
        val assets = context.assets
        val res = ArrayList<String>()
        for (i in 0..10) {
            var name = String.format("%02d", i)
            name = "sticker/cat/$name"
            val list = assets.list(name)
            res.add("$name/${list!![0]}")
        }
        return res
    }

    /**
     * Used when the device is neither a tablet nor a low screen. Entry 00 has the same values in
     * all three tables.
     */
    private val STICKER_CAT: ArrayList<StickerModel> = arrayListOf(
        StickerModel("sticker/cat/00", 1.0f, 1.0f, 0.0f, 0.0f, 1.0f),
        StickerModel("sticker/cat/01", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/02", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/03", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/04", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/05", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/06", 1.1f, 1.9f, -0.02f, 0.05f, 1.45f),
        StickerModel("sticker/cat/07", 1.1f, 1.9f, -0.02f, 0.05f, 1.2f),
        StickerModel("sticker/cat/08", 1.1f, 1.9f, -0.02f, 0.11f, 1.5f),
        StickerModel("sticker/cat/09", 1.1f, 1.9f, -0.02f, 0.02f, 1.7f),
        StickerModel("sticker/cat/10", 1.1f, 1.9f, -0.02f, 0.0f, 1.0f)
    )

    /**
     * Used whenever isTablet is true, whatever the value of isLowScreen.
     */
    private val STICKER_CAT_SW600DP: ArrayList<StickerModel> = arrayListOf(
        StickerModel("sticker/cat/00", 1.0f, 1.0f, 0.0f, 0.0f, 1.0f),
        StickerModel("sticker/cat/01", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/02", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/03", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/04", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/05", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/06", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/07", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/08", 1.0f, 0.8f, 0.0f, 0.3f, 0.7f),
        StickerModel("sticker/cat/09", 1.0f, 0.8f, 0.0f, 0.0f, 0.7f),
        StickerModel("sticker/cat/10", 1.0f, 0.8f, 0.0f, -0.02f, 0.5f)
    )

    /**
     * Used only when isTablet is false and isLowScreen is true.
     */
    private val STICKER_CAT_LOW_SCREEN: ArrayList<StickerModel> = arrayListOf(
        StickerModel("sticker/cat/00", 1.0f, 1.0f, 0.0f, 0.0f, 1.0f),
        StickerModel("sticker/cat/01", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/02", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/03", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/04", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/05", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/06", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/07", 1.0f, 1.0f, -0.05f, 0.05f, 1.0f),
        StickerModel("sticker/cat/08", 1.0f, 1.0f, -0.05f, 0.11f, 1.0f),
        StickerModel("sticker/cat/09", 1.0f, 1.0f, -0.05f, 0.02f, 1.0f),
        StickerModel("sticker/cat/10", 1.0f, 1.0f, -0.05f, 0.0f, 1.0f)
    )

    /**
     * Chooses the table from the two flags and returns the entry held in that table. indexSticker
     * must be in 0..10, or the list lookup throws IndexOutOfBoundsException.
     */
    fun getStickerModel(indexSticker: Int, isTablet: Boolean, isLowScreen: Boolean) : StickerModel {
        Log.e("BOOL_CHECK", "$isTablet $isLowScreen")
        return if (!isTablet && !isLowScreen)
            STICKER_CAT[indexSticker]
        else if (!isTablet && isLowScreen)
            STICKER_CAT_LOW_SCREEN[indexSticker]
        else
            STICKER_CAT_SW600DP[indexSticker]
    }
}
