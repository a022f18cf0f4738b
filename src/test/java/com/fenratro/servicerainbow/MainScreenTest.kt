/*
 * End-to-end Robolectric tests of the main screen with SocksVpnService. They cover a connect that
 * goes through consent to a running service, an error answer from the backend, a disconnect tap,
 * and time running out. The service is built with Robolectric and given the next VPN intent by
 * hand. The Tun2Socks proxy and tunnel fields then show what the service passed in.
 */
package com.fenratro.servicerainbow

import android.app.Activity
import android.app.Notification
import com.fenratro.servicerainbow.data.model.Server
import com.fenratro.servicerainbow.service.SocksVpnService
import com.fenratro.servicerainbow.ui.after_ad.AfterInterFragment
import com.fenratro.servicerainbow.ui.rate.RateFragment
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tun2socks.Tun2Socks

class MainScreenTest : RobolectricAppTest() {

    @Test
    fun connectTapEndsWithServiceRunningAndTimeCountingDown() {
        val main = launchMain()
        val vpn = main.screen()
        vpn.click(R.id.btnConnect)
        // The test waits for the consent request, then answers it with RESULT_OK as the user
        // would.
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        val service = Robolectric.buildService(SocksVpnService::class.java, nextVpnIntent()).create().startCommand(0, 1).get()
        idle()
        assertEquals("localhost:1080", Tun2Socks.proxy)
        assertTrue(prefs.isRunning())
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.notif_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.connected), vpn.text(R.id.tvStatus))
        // The rate overlay comes from the success branch of onActivityResult when a rating is due.
        assertTrue(main.overlay() is RateFragment)
        idle(1000)
        // One tick takes one second off, so 14:59 means the count started at 900.
        assertEquals("14:59", vpn.text(R.id.tvTime))
    }

    @Test
    fun errorAnswerToastsAndHidesOverlay() {
        // The backend has no proxy for locale xx, so the config load fails.
        prefs.setServer(Server("xx", "0", 5, 4, true))
        val main = launchMain()
        main.screen().click(R.id.btnConnect)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertTrue(main.overlay() is TransparentFragment)
    }

    @Test
    fun disconnectTapStopsService() {
        val service = startVpn()
        val main = launchMain(running = true)
        assertEquals(app.getString(R.string.disconnect), main.screen().text(R.id.btnConnect))
        main.screen().click(R.id.btnConnect)
        // The stop intent from the tap is delivered to the running service by hand.
        service.withIntent(nextVpnIntent()).startCommand(0, 2)
        idle()
        assertFalse(prefs.isRunning())
        assertNull(Tun2Socks.tunnel)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(app.getString(R.string.disconnected), main.screen().text(R.id.tvStatus))
    }

    @Test
    fun timeRunningOutDisconnectsAndShowsAddTime() {
        prefs.countSeconds = 2
        val main = launchMain(running = true)
        startVpn()
        // Two ticks go from 2 to 1 and then from 1 to 0. That disconnects with STATUS_TIME_IS_OVER
        // and opens the add-time overlay.
        idle(2000)
        assertEquals(0, prefs.countSeconds)
        assertFalse(prefs.isRunning())
        assertTrue(main.overlay() is AfterInterFragment)
    }
}
