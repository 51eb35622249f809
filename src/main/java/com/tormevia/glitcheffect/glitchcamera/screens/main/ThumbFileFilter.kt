/*
 * Accepts only regular files, so directories drop out of any filtered listing.
 */
package com.tormevia.glitcheffect.glitchcamera.screens.main

import java.io.File
import java.io.FileFilter

internal object ThumbFileFilter : FileFilter {

    override fun accept(file: File): Boolean {
        return file.isFile
    }
}
