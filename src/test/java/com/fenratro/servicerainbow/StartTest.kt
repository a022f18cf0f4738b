/*
 * Tests starting the app. The splash counts the launch, copies the remote config values into the
 * preferences and opens NavigationActivity on the VPN screen. Back on the main screen brings up
 * the bye dialog, whose stay and close return and whose go-out finishes. Coming back from the
 * background shows the reopen ad screen until it is closed.
 */
package com.fenratro.servicerainbow

import android.view.View
import com.fenratro.servicerainbow.ui.bye.ByeExitFragment
import com.fenratro.servicerainbow.ui.bye.ByeFragment
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.reopen.ReopenFragment
import com.fenratro.servicerainbow.ui.splash.SplashActivity
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import com.fenratro.servicerainbow.ui.vpn.VpnFragment
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : RobolectricAppTest() {

    @Test
    fun splashCountsLaunchStoresRemoteConfigAndOpensMainScreen() {
        Firebase.remoteConfig.setDefaultsAsync(mapOf("inter_status" to 2L, "native_status" to 0L, "adsStatus" to 3L))
        val splash = launch(SplashActivity::class.java).get()
        assertEquals(1, prefs.amountLaunch)
        // The values and the finishing are checked only after the clock has run 1100 ms, so the
        // splash's delayed work has time to run.
        idle(1100)
        assertEquals(listOf(2, 0, 3), listOf(prefs.interType, prefs.nativeType, prefs.adsStatus))
        assertTrue(splash.isFinishing)
        // Robolectric only records the activity that the splash started, so the test builds it
        // from that intent.
        val main = launch(NavigationActivity::class.java, shadowOf(app).nextStartedActivity).get()
        assertTrue(main.screen() is VpnFragment)
    }

    @Test
    fun backAtStartShowsByeWhereStayAndCloseReturnAndGoOutFinishes() {
        val main = launchMain()
        main.onBackPressed()
        idle()
        val bye = main.overlay() as ByeFragment
        main.onBackPressed()
        idle()
        // A second back press leaves the same bye instance in place instead of closing it.
        assertSame(bye, main.overlay())
        bye.click(R.id.tvStay)
        assertTrue(main.overlay() is TransparentFragment)
        main.onBackPressed()
        idle()
        main.overlay()!!.click(R.id.ivClose)
        assertTrue(main.overlay() is TransparentFragment)
        main.onBackPressed()
        idle()
        main.overlay()!!.click(R.id.tvGoOut)
        assertTrue(main.overlay() is ByeExitFragment)
        assertTrue(main.isFinishing)
    }

    @Test
    fun returnFromBackgroundShowsAdScreenUntilClosed() {
        val controller = launch(NavigationActivity::class.java, NavigationActivity.newIntent(app, false))
        // ProcessLifecycleOwner reports the app stopped only after a short delay once the last
        // activity stops, so 1000 ms lets it register the trip to the background.
        controller.pause().stop()
        idle(1000)
        controller.restart().resume()
        idle()
        val reopen = controller.get().overlay() as ReopenFragment
        assertEquals(View.VISIBLE, reopen.visibility(R.id.sv))
        reopen.click(R.id.ivClose)
        assertTrue(controller.get().overlay() is TransparentFragment)
    }
}
