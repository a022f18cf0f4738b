/*
 * Base for the Robolectric tests, which run the real App under RobolectricTestRunner. Before each
 * test it clears the failing ad ids, creates the manifest's providers, clears the interstitial
 * flag and makes sure the backend server is up. After each test it closes every activity that
 * launch built. Helpers drive the main looper and reach NavigationActivity's parts: overlay is the
 * fragment in fragmentContainer, and screen is the nav host's current destination in
 * fragmentContainerView.
 */
package com.fenratro.servicerainbow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.service.SocksVpnService
import com.fenratro.servicerainbow.stubs.BackendServer
import com.fenratro.servicerainbow.stubs.Host
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** Runs the app as its manifest and App's Kodein join it, with the backend replacement up. */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricAppTest {
    protected val app: App get() = RuntimeEnvironment.getApplication() as App
    /**
     * Resolved from the app's Kodein container on each access.
     */
    protected val prefs: PreferenceProvider get() = app.kodein.direct.instance()
    private val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun startHost() {
        // The set sits in a singleton object that outlives each test, so one test's failing ids
        // would otherwise carry over.
        MobileAds.failingAdUnitIds.clear()
        Host.createProviders()
        // ProcessLifecycleOwner outlives the test before, and its restart reports a stop.
        App.IS_NEED_SHOW_INTERSITIAL = false
        // start returns early when a server is already running, so one server serves all the
        // tests.
        BackendServer.start()
    }

    // Keeps ProcessLifecycleOwner's count of started activities right for the next test.
    @After
    fun closeActivities() = activities.forEach { it.close() }

    /**
     * setup takes the activity through create, start, postCreate and resume to visible.
     */
    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { activities += it }

    protected fun launchMain(running: Boolean = false): NavigationActivity =
        launch(NavigationActivity::class.java, NavigationActivity.newIntent(app, running)).get()

    protected fun startVpn(): ServiceController<SocksVpnService> = Robolectric.buildService(
        SocksVpnService::class.java, Intent().putExtra(SocksVpnService.EXTRA_CONFIG, Config("1", "localhost", 1080))
    ).create().startCommand(0, 1)

    /**
     * Other started services are dropped on the way, and first throws NoSuchElementException when
     * the queue runs out without a VPN intent.
     */
    protected fun nextVpnIntent(): Intent = generateSequence { shadowOf(app).nextStartedService }
        .first { it.component?.className == SocksVpnService::class.java.name }

    /**
     * Runs the main-looper tasks that fall due while the paused clock moves on by millis.
     */
    protected fun idle(millis: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    protected fun waitUntil(condition: () -> Boolean) {
        // Real time is measured because the awaited work may run on other threads. The sleep lets
        // that work progress, and idle runs the callbacks it posts. After 20 s the check fails
        // with "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
        idle()
    }

    protected fun NavigationActivity.overlay(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /**
     * Both lookups throw NullPointerException when there is no nav host or no current destination.
     */
    protected fun NavigationActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!.childFragmentManager.primaryNavigationFragment!!

    protected fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }

    protected fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    protected fun Fragment.visibility(id: Int) = requireView().findViewById<View>(id).visibility
}
