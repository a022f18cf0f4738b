/*
 * Native ad load results from AdHelper. Both methods default to doing nothing.
 */
package com.fenratro.servicerainbow.ad

import com.google.android.gms.ads.nativead.NativeAd

interface NativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd) {}
    fun onNativeFailed() {}
}
