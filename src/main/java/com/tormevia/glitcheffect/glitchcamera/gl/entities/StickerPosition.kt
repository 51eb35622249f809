/*
 * Mutable pairing of a Point with a float size value.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.entities

class StickerPosition(var point: Point,var size: Float) {
}
