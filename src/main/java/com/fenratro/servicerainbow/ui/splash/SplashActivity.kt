/*
 * Shows a splash screen, counts launches and binds to SocksVpnService if it is already running.
 * After a one-second delay it fetches remote config, then opens NavigationActivity with whether
 * the VPN is running. Ad settings from remote config reach PreferenceProvider only when the fetch
 * succeeds, but navigation happens either way. If the activity is not resumed when navigation is
 * due, isNeedLaunchNext defers it, and onResume carries it out.
 */
package com.fenratro.servicerainbow.ui.splash

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.fenratro.servicerainbow.App
import com.fenratro.servicerainbow.IVpnService
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.service.SocksVpnService
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SplashActivity : AppCompatActivity(), KodeinAware {

    override val kodein by kodein()
    private val preferenceProvider by instance<PreferenceProvider>()
    /**
     * isResume is true between onResume and onPause. isNeedLaunchNext records a launch that was
     * requested while the activity was not resumed.
     */
    private var isResume = false
    private var isNeedLaunchNext = false
    private var vpnService: IVpnService? = null
    private val remoteConfig = Firebase.remoteConfig
    /**
     * vpnService is set through the AIDL stub when the bind connects and is cleared again on
     * disconnect.
     */
    private val connection = object: ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            vpnService = IVpnService.Stub.asInterface(service)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        preferenceProvider.amountLaunch = preferenceProvider.amountLaunch + 1
        App.IS_NEED_SHOW_INTERSITIAL = false

        // Binding starts right after this is posted, so when launchActivity reads isRunning the
        // connection may already be there. If it is not, the VPN is reported as not running.
        Handler(Looper.myLooper()!!).postDelayed({
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Each remote Long is narrowed with toInt. A failed fetch leaves the stored
                    // values unchanged.
                    preferenceProvider.interType = remoteConfig.getLong("inter_status").toInt()
                    preferenceProvider.nativeType = remoteConfig.getLong("native_status").toInt()
                    preferenceProvider.adsStatus = remoteConfig.getLong("adsStatus").toInt()
                }
                launchActivity()
            }
        }, 1000L)

        createBinder()
    }

    private fun createBinder() {
        if (vpnService == null) {
            // Flag 0 binds without creating the service, so vpnService stays null unless it is
            // already running.
            bindService(Intent(this, SocksVpnService::class.java), connection, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
    }

    private fun isRunning(): Boolean {
        // A null binder, because the service is not running or not yet connected, yields false.
        return vpnService?.isRunning() ?: false
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch keeps onDestroy from failing if unbinding throws.
        try {
            unbindService(connection)
            vpnService = null
        } catch (ignored: Exception) {}
    }

    private fun launchActivity() {
        // Navigation starts only while resumed; otherwise it waits for onResume. finish removes
        // the splash from the back stack.
        if (isResume) {
            startActivity(NavigationActivity.newIntent(this, isRunning()))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

}
