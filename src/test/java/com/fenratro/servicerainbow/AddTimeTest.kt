/*
 * Robolectric tests of the add-time screen. With countSeconds at zero, tapping connect opens
 * AfterInterFragment, and tapping llAddTime there should add 120 seconds, either through a shown
 * interstitial or, when interstitials are disabled, after a wait. The tests cover the no-click
 * mode that starts TransparentActivity, recreating the activity while a reward or a failed load is
 * pending, and a failed load that shows a toast and brings the buttons back.
 */
package com.fenratro.servicerainbow

import android.view.View
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.ui.after_ad.AfterInterFragment
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.transparent.TransparentActivity
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class AddTimeTest : RobolectricAppTest() {

    // With no time left, connect shows the add-time screen.
    private fun addTimeController(): ActivityController<NavigationActivity> {
        // With no seconds left, the connect tap opens the add-time overlay instead of connecting.
        prefs.countSeconds = 0
        return launch(NavigationActivity::class.java, NavigationActivity.newIntent(app, false))
            .also { it.get().screen().click(R.id.btnConnect) }
    }

    private fun addTime(): Pair<NavigationActivity, AfterInterFragment> =
        addTimeController().get().let { it to it.overlay() as AfterInterFragment }

    @Test
    fun shownInterstitialGives120Seconds() {
        val (main, screen) = addTime()
        screen.click(R.id.llAddTime)
        assertEquals(120, prefs.countSeconds)
        assertTrue(main.overlay() is TransparentFragment)
        // The main screen's timer follows the preference, so 120 seconds shows as 02:00.
        assertEquals("02:00", main.screen().text(R.id.tvTime))
    }

    @Test
    fun interNoClickCoversShownInterstitialWithTransparentActivity() {
        prefs.interType = PreferenceProvider.INTER_NO_CLICK
        val (main, screen) = addTime()
        screen.click(R.id.llAddTime)
        // The clock is advanced so that pending posted work runs before the started activity is
        // read.
        idle(100)
        assertEquals(120, prefs.countSeconds)
        assertEquals(TransparentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.overlay() is TransparentFragment)
    }

    @Test
    fun rewardWithoutAdGives120Seconds() {
        prefs.interType = PreferenceProvider.INTER_DISABLED
        val (main, screen) = addTime()
        screen.click(R.id.llAddTime)
        idle(1000)
        assertEquals(120, prefs.countSeconds)
        assertEquals("02:00", main.screen().text(R.id.tvTime))
    }

    // The screen is rotated within the second that the reward waits.
    @Test
    fun rewardWithoutAdWaitingWhenActivityIsRecreatedDoesNotCrash() {
        prefs.interType = PreferenceProvider.INTER_DISABLED
        val controller = addTimeController()
        controller.get().overlay()!!.click(R.id.llAddTime)
        // The activity is recreated while the reward is still pending. The test passes if the late
        // result does not crash and the add-time overlay is back.
        controller.recreate()
        idle(1000)
        assertTrue(controller.get().overlay() is AfterInterFragment)
    }

    @Test
    fun failedLoadAfterActivityIsRecreatedDoesNotCrash() {
        MobileAds.failingAdUnitIds += app.resources.getStringArray(R.array.inters)
        val controller = addTimeController()
        controller.get().overlay()!!.requireView().findViewById<View>(R.id.llAddTime).performClick()
        // The activity is recreated before idle, so the failed load completes against the new
        // activity.
        controller.recreate()
        idle()
        assertTrue(controller.get().overlay() is AfterInterFragment)
    }

    @Test
    fun failedLoadToastsAndBringsButtonsBack() {
        MobileAds.failingAdUnitIds += app.resources.getStringArray(R.array.inters)
        val (_, screen) = addTime()
        screen.click(R.id.llAddTime)
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        // A failed load grants no time.
        assertEquals(0, prefs.countSeconds)
        // The add-time and later buttons come back, and the loading animation is INVISIBLE rather
        // than GONE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            listOf(R.id.llAddTime, R.id.tvGetLater, R.id.lavLoad).map { screen.visibility(it) })
    }
}
