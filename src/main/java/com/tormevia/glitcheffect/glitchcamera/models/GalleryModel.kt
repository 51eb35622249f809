/*
 * Holds one gallery file's path, its media type, and whether it is selected.
 */
package com.tormevia.glitcheffect.glitchcamera.models

class GalleryModel(var path : String , var type : Int , var isChoose : Boolean = false ) {

    object GalleryType {
        const val TYPE_IMAGE : Int = 0
        const val TYPE_VIDEO : Int = 1
    }
}
