package com.tormevia.glitcheffect.glitchcamera.gl.entities

/**
 *位置选择
 */
class Location(x: Float, y: Float)
