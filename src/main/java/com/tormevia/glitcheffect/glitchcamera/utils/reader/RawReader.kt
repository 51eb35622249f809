/*
 * Reads raw text resources into strings line by line. readFragment calls that reader four times
 * and joins the results in a fixed order, base, filter, glitch and then main, with newlines
 * between the parts.
 */
package com.tormevia.glitcheffect.glitchcamera.utils.reader

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RawReader {

    fun readTFFromRes(context: Context, resId: Int): String {
        val body = StringBuilder()
        val inputStream = context.resources.openRawResource(resId)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        var nextLine: String? = bufferedReader.readLine()
        while (nextLine != null) {
            try {
                // readLine strips line endings, so each line gets a single '\n' back; \r\n endings
                // come out as \n, and text that is not empty always ends with a newline.
                body.append(nextLine)
                body.append('\n')
                nextLine = bufferedReader.readLine()
            } catch (e: IOException) {
                e.printStackTrace()
                // A failed read stops the loop, and the method returns the text gathered so far.
                break
            }

        }
        // Closing the BufferedReader also closes the reader it wraps and the resource stream.
        bufferedReader.close()
        return body.toString()
    }

    fun readFragment(context: Context, resBase: Int, resFilter: Int, resGlitch: Int, resMain: Int): String {
        // The extra "\n" adds to each part's own trailing newline, so a blank line separates the
        // parts; for example, parts "a" and "b" give "a\n\nb\n".
        return readTFFromRes(context, resBase) + "\n" +
                readTFFromRes(context, resFilter) + "\n" +
                readTFFromRes(context, resGlitch) + "\n" +
                readTFFromRes(context, resMain)
    }
}
