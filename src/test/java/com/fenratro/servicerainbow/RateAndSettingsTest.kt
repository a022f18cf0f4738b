/*
 * Tests the rate prompt, the settings screen and the privacy page on a running NavigationActivity,
 * and reads which links the app opens from the starts that Robolectric records. Before each test
 * the package manager knows only a browser for https, and install adds an app for another scheme.
 * So whether the market or the web link is opened depends on the apps registered so far. rate
 * shows the RATE screen, clicks one button and returns the link that the app started.
 */
package com.fenratro.servicerainbow

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import androidx.navigation.fragment.findNavController
import com.fenratro.servicerainbow.ui.SettingsFragment
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.main.Screens
import com.fenratro.servicerainbow.ui.pr.PrivacyFragment
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RateAndSettingsTest : RobolectricAppTest() {
    private val market = "market://details?id=com.fenratro.servicerainbow"
    private val web = "https://play.google.com/store/apps/details?id=com.fenratro.servicerainbow"

    // Only a browser answers, until a test installs a store app.
    private fun install(name: String, scheme: String) {
        // The filter makes the component answer ACTION_VIEW for this scheme, and CATEGORY_DEFAULT
        // is required because an implicit startActivity only matches filters that carry it.
        val component = ComponentName(name, "Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Before
    fun installBrowser() {
        // With this on, Robolectric throws ActivityNotFoundException for an intent that no
        // registered activity answers, instead of only recording the start.
        shadowOf(app).checkActivities(true)
        install("browser", "https")
    }

    private fun rate(main: NavigationActivity, button: Int): String? {
        main.showOtherScreens(Screens.RATE)
        idle()
        main.overlay()!!.click(button)
        assertTrue(main.overlay() is TransparentFragment)
        // nextStartedActivity takes the oldest recorded start off the queue, and gives null when
        // the button started nothing.
        return shadowOf(app).nextStartedActivity?.dataString
    }

    @Test
    fun rateOpensWebPageWithoutStoreThenStoreAndSkipsAndIsNotAskedAgain() {
        val main = launchMain()
        assertEquals(web, rate(main, R.id.btnOk))
        // Rating once turns the prompt off in the preferences, but rate still shows the screen
        // because it calls showOtherScreens directly.
        assertFalse(prefs.isNeedShowRate())
        install("store", "market")
        assertEquals(market, rate(main, R.id.btnOk))
        assertNull(rate(main, R.id.tvSkip))
    }

    @Test
    fun settingsOpenRateEmailShareAndPrivacy() {
        val main = launchMain()
        main.screen().click(R.id.ivSettings)
        val settings = main.screen() as SettingsFragment
        assertEquals(app.getString(R.string.sett), settings.text(R.id.title))
        settings.click(R.id.tvRate)
        assertEquals(web, shadowOf(app).nextStartedActivity.dataString)
        settings.click(R.id.tvEmail)
        // No app answers the email intent here, and the app reports that with this toast.
        assertEquals(app.getString(R.string.sett_email_app_not_found), ShadowToast.getTextOfLatestToast())
        // Nothing is registered for ACTION_SEND, so the check is turned off to have the share
        // recorded instead of thrown.
        shadowOf(app).checkActivities(false)
        settings.click(R.id.tvShare)
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Try Service Rainbow, a free VPN: $web", share.getStringExtra(Intent.EXTRA_TEXT))
        settings.click(R.id.tvOpenPrivacy)
        assertTrue(main.screen() is PrivacyFragment)
    }

    // The ad is answered only after the looper runs, when the settings view is already gone.
    @Test
    fun settingsAdArrivingAfterPrivacyOpenedIsDropped() {
        val main = launchMain()
        val host = main.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
        // The test navigates and clicks through the views directly, not through click, because
        // click's idle would run the looper and deliver the ad while the settings view still
        // exists.
        host.findNavController().navigate(R.id.action_vpnFragment_to_settingsFragment)
        host.childFragmentManager.executePendingTransactions()
        main.screen().requireView().findViewById<View>(R.id.tvOpenPrivacy).performClick()
        host.childFragmentManager.executePendingTransactions()
        // Only now does the posted ad answer run, and the test requires that the privacy screen is
        // still shown after it.
        idle()
        assertTrue(main.screen() is PrivacyFragment)
    }

    @Test
    fun privacyLoadsItsPageAndBackReturns() {
        val main = launchMain()
        main.screen().click(R.id.ivSettings)
        main.screen().click(R.id.tvOpenPrivacy)
        val privacy = main.screen()
        assertEquals(app.getString(R.string.privacy), privacy.text(R.id.title))
        assertEquals("https://privacy.example/policy/",
            shadowOf(privacy.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        privacy.click(R.id.back)
        assertTrue(main.screen() is SettingsFragment)
    }
}
