/*
 * Names a glitch effect with its resource id and thumbnail string.
 */
package com.tormevia.glitcheffect.glitchcamera.models

class GlitchModel (var glitchName: String , var glitchRes: Int, var glitchThumb: String)
