/*
 * Loads app assets: one file decoded into a bitmap, every file in a folder decoded into a list, or
 * just the folder-prefixed paths of a folder's files.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

object AssetReader {

    fun getBitmapFromAsset(context: Context, nameFile: String): Bitmap? {
        val assetManager = context.assets
        var bitmap: Bitmap? = null
        try {
            // A missing asset is swallowed and gives null; the stream is closed once decoded.
            bitmap = assetManager.open(nameFile).use { BitmapFactory.decodeStream(it) }
        } catch (ignored: IOException) {
        }

        return bitmap
    }

    @Throws(IOException::class)
    fun getListBitmapFromAsset(context: Context, folder: String): ArrayList<Bitmap> {
        val arrayList =
                ArrayList<Bitmap>()
        // Bitmaps follow the order in which AssetManager lists the folder. Any entry that fails to
        // open or decode becomes null, and the !! then throws.
        for (aListAsset in context.assets.list(folder)!!)
            arrayList.add(getBitmapFromAsset(context, "$folder/$aListAsset")!!)

        return arrayList
    }

    @Throws(IOException::class)
    fun getListAssets(context: Context, folder: String): List<String> {
        val arrayList =
                ArrayList<String>()
        // Each path is folder/name, so folder "fx" with file "a.png" gives "fx/a.png", the form
        // getBitmapFromAsset accepts.
        for (aListAsset in context.assets.list(folder)!!)
            arrayList.add("$folder/$aListAsset")
        return arrayList
    }
}
