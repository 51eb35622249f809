/*
 * Holds a sticker's resource string along with its scale, offset and size.
 */
package com.tormevia.glitcheffect.glitchcamera.models

class StickerModel (var resSticker : String , var scaleX : Float , var scaleY : Float ,
                    var deltaX : Float , var deltaY: Float , var scaleSize : Float)
