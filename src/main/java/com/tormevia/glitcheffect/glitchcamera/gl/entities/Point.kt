package com.tormevia.glitcheffect.glitchcamera.gl.entities

/**
 * A position in model space.
 */
class Point(var x: Float, var y: Float, var z: Float)
