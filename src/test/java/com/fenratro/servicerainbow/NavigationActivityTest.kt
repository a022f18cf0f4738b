/*
 * Tests NavigationActivity's overlay rules. Show and hide requests made while paused take effect
 * only after resume. The add-time overlay ignores other show requests and a plain hideScreens
 * call, and gives way only to hideScreens(true).
 */
package com.fenratro.servicerainbow

import com.fenratro.servicerainbow.ui.after_ad.AfterInterFragment
import com.fenratro.servicerainbow.ui.bye.ByeFragment
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.main.Screens
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationActivityTest : RobolectricAppTest() {

    @Test
    fun requestsWhilePausedAreAppliedOnResume() {
        val controller = launch(NavigationActivity::class.java, NavigationActivity.newIntent(app, false))
        val main = controller.get()
        controller.pause()
        main.showOtherScreens(Screens.BYE)
        idle()
        // Nothing changes while paused, and the request waits for resume.
        assertNull(main.overlay())
        controller.resume()
        idle()
        assertTrue(main.overlay() is ByeFragment)
        controller.pause()
        main.hideScreens(true)
        idle()
        assertTrue(main.overlay() is ByeFragment)
        controller.resume()
        idle()
        assertTrue(main.overlay() is TransparentFragment)
    }

    @Test
    fun addTimeScreenStaysUntilHiddenByForce() {
        prefs.countSeconds = 0
        val main = launchMain()
        main.screen().click(R.id.btnConnect)
        // A plain hide returns false while the add-time screen is up.
        assertFalse(main.hideScreens())
        main.showOtherScreens(Screens.RATE)
        idle()
        assertTrue(main.overlay() is AfterInterFragment)
        assertTrue(main.hideScreens(true))
        idle()
        assertTrue(main.overlay() is TransparentFragment)
    }
}
