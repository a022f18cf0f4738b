/*
 * Interstitial events from AdHelper. Every method defaults to doing nothing.
 */
package com.fenratro.servicerainbow.ad

interface InterCallback {
    fun onInterClosed() {}
    fun onInterLoaded() {}
    fun onInterClicked() {}
    fun onInterFailed() {}
    fun onInterShowed() {}
}
