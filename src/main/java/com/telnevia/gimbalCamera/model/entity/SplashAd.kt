/*
 * Holds an image path and a link for a splash ad, both empty by default.
 */
package com.telnevia.gimbalCamera.model.entity

class SplashAd() {
    var imgPath = ""
    var link = ""
}
