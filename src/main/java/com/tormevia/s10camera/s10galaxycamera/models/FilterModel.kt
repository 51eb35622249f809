/*
 * Holds one filter's name, an Int resource and a thumbnail string, all of which can be changed
 * after construction.
 */
package com.tormevia.s10camera.s10galaxycamera.models

class FilterModel (var filterName: String , var filterRes: Int, var filterThumb: String)
