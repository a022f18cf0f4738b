// Starts the app in its host here, Robolectric, as Android does: App, then the launcher
// SplashActivity until it opens NavigationActivity with the main screen, with the backend
// replacement up. It prints what it reached. Run by README's start command.
package com.fenratro.servicerainbow.stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.system.exitProcess

object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        BackendServer.start()
        val result = JUnitCore.runClasses(Launch::class.java)
        result.failures.forEach { println(it.trace) }
        BackendServer.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Launch {
        @Test
        fun launch() {
            val app = RuntimeEnvironment.getApplication()
            Host.createProviders()
            println("Started ${app.javaClass.name}")
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splashClass = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
            val splash = Robolectric.buildActivity(splashClass, launcher).setup().get()
            println("Reached ${splash.javaClass.simpleName}: ${texts(splash.window.decorView)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Robolectric only records the activity that SplashActivity starts, unlike Android,
            // which launches it, so it is built below.
            val next: Intent = shadowOf(app).nextStartedActivity
            val navigation = Robolectric.buildActivity(NavigationActivity::class.java, next).setup().get()
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            val host = navigation.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
            val screen = host.childFragmentManager.primaryNavigationFragment!!.javaClass.simpleName
            println("Reached ${navigation.javaClass.simpleName} with the screen $screen")
            println("Texts shown: ${texts(navigation.window.decorView)}")
        }

        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
