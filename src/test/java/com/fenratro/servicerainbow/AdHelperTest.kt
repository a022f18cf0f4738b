/*
 * Robolectric tests of AdHelper's ad-unit fallback and pause handling. Adding unit ids to
 * MobileAds.failingAdUnitIds makes loads of those ids fail. A single object implements both
 * callback interfaces and records every call as a string in events, so each test compares the
 * exact order of callbacks.
 */
package com.fenratro.servicerainbow

import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.ad.InterCallback
import com.fenratro.servicerainbow.ad.NativeCallBack
import com.fenratro.servicerainbow.ui.transparent.TransparentActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdHelperTest : RobolectricAppTest() {
    private val events = mutableListOf<String>()
    private val callback = object : InterCallback, NativeCallBack {
        override fun onInterLoaded() { events += "loaded" }
        override fun onInterFailed() { events += "failed" }
        override fun onInterClosed() { events += "closed" }
        override fun onInterShowed() { events += "showed" }
        // The headline is recorded because the native test expects it to equal the unit id that
        // loaded.
        override fun onNativeLoaded(nativeAd: NativeAd) { events += "native ${nativeAd.headline}" }
        override fun onNativeFailed() { events += "native failed" }
    }

    private fun load(helper: AdHelper): List<String> {
        // Events are cleared on each load, so every call returns only its own callbacks.
        events.clear()
        helper.initInterAds(launch(TransparentActivity::class.java).get(), callback)
        idle()
        return events.toList()
    }

    @Test
    fun interstitialFallsBackFromLastIdToFirstBeforeFailing() {
        val inters = app.resources.getStringArray(R.array.inters)
        // With ids 2 and 1 failing, only id 0 is left, so a success means the helper kept trying
        // down to the first id.
        MobileAds.failingAdUnitIds += listOf(inters[2], inters[1])
        val helper = AdHelper()
        assertEquals(listOf("loaded"), load(helper))
        assertTrue(helper.isInterLoaded)
        MobileAds.failingAdUnitIds += inters[0]
        // Without auto-show a failure is reported as loaded; with it, as closed and failed.
        val failed = AdHelper()
        assertEquals(listOf("loaded"), load(failed))
        assertFalse(failed.isInterLoaded)
        assertEquals(listOf("closed", "failed"), load(AdHelper(true)))
    }

    @Test
    fun nativeFallsBackFromLastIdToFirstBeforeFailing() {
        val nativs = app.resources.getStringArray(R.array.nativs)
        MobileAds.failingAdUnitIds += nativs[2]
        val activity = launch(TransparentActivity::class.java).get()
        AdHelper().initNative(activity, callback)
        idle()
        // The first helper skipped the failing id 2 and loaded id 1. With all ids failing, the
        // second helper reports native failed.
        MobileAds.failingAdUnitIds += nativs.toList()
        AdHelper().initNative(activity, callback)
        idle()
        assertEquals(listOf("native ${nativs[1]}", "native failed"), events)
    }

    @Test
    fun loadWhilePausedIsShownOnResume() {
        val activity = launch(TransparentActivity::class.java).get()
        val helper = AdHelper(true)
        // Loading while paused holds the result back, and no callback fires until setResume(true).
        helper.setResume(false, activity)
        helper.initInterAds(activity, callback)
        idle()
        assertEquals(emptyList<String>(), events)
        helper.setResume(true, activity)
        idle()
        assertEquals(listOf("loaded", "showed", "closed"), events)
    }
}
