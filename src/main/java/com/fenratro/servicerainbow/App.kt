/*
 * Sets up process-wide services when the application starts: a lazily built dependency graph,
 * metrics and analytics, remote config, ads, and a per-process WebView data directory. The Kodein
 * bindings are singletons, so ProxyProvider and the view-model factories share one
 * PreferenceProvider and one NetService. A process lifecycle observer updates two companion flags
 * as the app moves between foreground and background. A View extension sets the enabled state
 * across a whole view tree.
 */
package com.fenratro.servicerainbow

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.data.network.NetService
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.data.repositories.ProxyProvider
import com.fenratro.servicerainbow.ui.connect.ConnectViewModelFactory
import com.fenratro.servicerainbow.ui.main.MainViewModelFactory
import com.fenratro.servicerainbow.ui.servers.ServersViewModelFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class App : Application(), KodeinAware {

    /**
     * Kodein.lazy builds the graph only on first retrieval, so a binding used before its
     * declaration, such as NetService inside ProxyProvider, still resolves.
     */
    override val kodein = Kodein.lazy {
        import(androidXModule(this@App))

        bind<PreferenceProvider>() with singleton {
            PreferenceProvider(instance<Context>())
        }

        bind<ProxyProvider>() with singleton {
            ProxyProvider(instance<Context>(), instance<NetService>(), instance<PreferenceProvider>())
        }

        bind<NetService>() with singleton {
            NetService(instance<Context>())
        }

        bind() from singleton {
            MainViewModelFactory(
                instance<ProxyProvider>(),
                instance<PreferenceProvider>()
            )
        }

        bind() from singleton {
            ServersViewModelFactory(instance<ProxyProvider>())
        }

        bind() from singleton {
            ConnectViewModelFactory(instance<ProxyProvider>())
        }


    }

    /**
     * One helper instance per Application, reachable from any code holding the App.
     */
    var adHelper = AdHelper()

    override fun onCreate() {
        super.onCreate()
        activateMetrics()

        FirebaseApp.initializeApp(this)
        Firebase.analytics

        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // 60*15 = 900 seconds, so remote config fetches at most once every fifteen minutes.
            minimumFetchIntervalInSeconds = 60*15
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())

        // On Android P and later, secondary processes get a WebView data directory suffix named
        // after the process, while the main process, whose name equals packageName, keeps the
        // default. Any Throwable thrown here is ignored, so startup carries on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName: String? = getProcessName(this)
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName!!)
                }
            }
        } catch (e: Throwable) {
        }

        MobileAds.initialize(this) { }
    }

    companion object {
        var APP_IS_IN_FOREGROUND: Boolean = false
        /**
         * Set true on every ON_STOP, together with clearing the foreground flag.
         */
        var IS_NEED_SHOW_INTERSITIAL: Boolean = false
    }

    /**
     * Activates metrics with the key from R.string.yandex and turns on automatic activity tracking
     * for this Application.
     */
    fun activateMetrics() {
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Matches the current pid against the running app processes. The result is null when the
        // context is null or no entry matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    // mini Observer
    class ApplicationObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            APP_IS_IN_FOREGROUND = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            APP_IS_IN_FOREGROUND = false
            IS_NEED_SHOW_INTERSITIAL = true
        }
    }


}

/**
 * Recurses depth-first through ViewGroups, so disabling a layout also disables every nested view.
 */
fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) children.forEach { child -> child.setAllEnabled(enabled) }
}
