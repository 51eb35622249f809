/*
 * Shared constants: bytes per float, app folder name and permission request code.
 */
package com.tormevia.glitcheffect.glitchcamera.utils

object Constants {
    const val BYTES_PER_FLOAT: Byte = 4

    object Path {
        const val FOLDER_APP: String = "GlitchCamera"
    }
    object Code{
        const val CODE_REQUEST_PERMISSION: Int = 111
    }
}
