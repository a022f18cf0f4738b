/*
 * Tests helpers under Robolectric: the notification that NotificationHelper posts, NetworkUtils'
 * speed text and Wi-Fi state, and the routes that Routes adds to a VPN builder, read back through
 * ShadowVpnServiceBuilder.
 */
package com.fenratro.servicerainbow

import android.app.NotificationManager
import android.net.wifi.WifiManager
import com.fenratro.servicerainbow.service.NotificationHelper
import com.fenratro.servicerainbow.service.SocksVpnService
import com.fenratro.servicerainbow.stubs.ShadowVpnServiceBuilder
import com.fenratro.servicerainbow.utils.NetworkUtils
import com.fenratro.servicerainbow.utils.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.util.Locale

class UtilsTest : RobolectricAppTest() {

    @Test
    fun sendNotificationPostsTheGivenLayout() {
        NotificationHelper.sendNotification(app, R.layout.ad_no)
        // The helper posts under id 4, and getNotification gives null for any other id.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4)
        assertEquals(R.layout.ad_no, notification.contentView.layoutId)
    }

    @Test
    fun parseSpeedStepsUnitsBy1024InBytesOrBits() {
        val locale = Locale.getDefault()
        // US makes the decimal separator a dot, and the finally block restores the default for
        // later tests.
        Locale.setDefault(Locale.US)
        try {
            // Each unit is 1024 of the one below. 1536 bytes become 1.5 KB/s, and as bits 1536 × 8
            // = 12288, divided by 1024, gives 12.0 Kb/s. Gigabytes show two decimals.
            assertEquals(listOf("512.0 B/s", "1.5 KB/s", "12.0 Kb/s", "2.0 MB/s", "1.50 GB/s"), listOf(
                NetworkUtils.parseSpeed(512.0, false), NetworkUtils.parseSpeed(1536.0, false),
                NetworkUtils.parseSpeed(1536.0, true), NetworkUtils.parseSpeed(2.0 * 1024 * 1024, false),
                NetworkUtils.parseSpeed(1.5 * 1024 * 1024 * 1024, false)
            ))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun wifiStateFollowsTheRadio() {
        @Suppress("DEPRECATION")
        val wifi = app.getSystemService(WifiManager::class.java)
        wifi.setWifiEnabled(false)
        assertFalse(NetworkUtils.wifiState(app))
        wifi.setWifiEnabled(true)
        assertTrue(NetworkUtils.wifiState(app))
    }

    @Test
    fun chnRoutesSkipLoopbackAndOtherNamesRouteEverything() {
        val service = Robolectric.setupService(SocksVpnService::class.java)
        // Builder is an inner class of VpnService, so it needs a service instance.
        val chn = service.Builder()
        Routes.addRoutes(app, chn, "chn")
        // For "chn" every entry of simple_route except those starting with "127" is added, in
        // array order.
        val expected = app.resources.getStringArray(R.array.simple_route).filter { !it.startsWith("127") }
        assertEquals(expected, Shadow.extract<ShadowVpnServiceBuilder>(chn).routes)
        val all = service.Builder()
        Routes.addRoutes(app, all, "all")
        assertEquals(listOf("0.0.0.0/0"), Shadow.extract<ShadowVpnServiceBuilder>(all).routes)
    }
}
