/*
 * Hosts the navigation graph plus a separate container for overlay screens. showOtherScreens and
 * hideScreens change that container only while the activity is resumed; otherwise they store the
 * request for onResume to replay. A native ad passed to showNativeInAfterInterFragment is kept so
 * a current or later AfterInterFragment can show it.
 */
package com.fenratro.servicerainbow.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.google.android.gms.ads.nativead.NativeAd
import com.fenratro.servicerainbow.App
import com.fenratro.servicerainbow.Constans
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ui.after_ad.AfterInterFragment
import com.fenratro.servicerainbow.ui.bye.ByeExitFragment
import com.fenratro.servicerainbow.ui.bye.ByeFragment
import com.fenratro.servicerainbow.ui.common.BackListener
import com.fenratro.servicerainbow.ui.connect.ConnectFragment
import com.fenratro.servicerainbow.ui.rate.RateFragment
import com.fenratro.servicerainbow.ui.reopen.ReopenFragment
import com.fenratro.servicerainbow.ui.transparent.TransparentFragment
import com.fenratro.servicerainbow.ui.vpn.VpnFragment

class NavigationActivity : AppCompatActivity(), AfterInterFragment.OnDialogListener {

    companion object {
        const val KEY_RUNNING = "running"
        fun newIntent(context: Context, isServiceRunning: Boolean): Intent {
            return Intent(context, NavigationActivity::class.java).also {
                it.putExtra(KEY_RUNNING, isServiceRunning)
            }
        }
    }

    private lateinit var navController: NavController
    private lateinit var sharedViewModel: SharedViewModel

    /**
     * Stays true when the extra is absent or when the activity is recreated, because the intent is
     * read only on first creation.
     */
    private var isServiceRunning = true
    /**
     * Set in onResume and cleared in onPause; no overlay transaction is committed while it is
     * false, so requests made then are deferred.
     */
    private var isResume = false

    /**
     * Pending work replayed once by onResume; screen and extra keep only the last deferred
     * showOtherScreens call, so earlier deferred requests are overwritten.
     */
    private var isNeedRemoveFragment = false
    private var isNeedUpdateFragment = false
    private var screen: Screens? = null
    private var extra: Any? = null
    /**
     * Owned by the activity: destroyed when a newer ad replaces it and in onDestroy.
     */
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)

        sharedViewModel = ViewModelProviders.of(this).get(SharedViewModel::class.java)

        if (savedInstanceState == null) {
            isServiceRunning = intent.getBooleanExtra(KEY_RUNNING, true)
        }

        navController = Navigation.findNavController(this, R.id.fragmentContainerView)
        val bundle = Bundle().apply {
            putBoolean(VpnFragment.KEY_RUNNING, isServiceRunning)
        }

        navController.setGraph(R.navigation.nav_graph, bundle)
    }

    override fun onResume() {
        super.onResume()

        isResume = true

        // The global flag is consumed: it is cleared after one check, so the reopen screen appears
        // once each time it is set.
        if (App.IS_NEED_SHOW_INTERSITIAL) {
            showOtherScreens(Screens.REOPEN)
        }
        App.IS_NEED_SHOW_INTERSITIAL = false

        // Replays run after the reopen check and each replaces the container content, so a later
        // step overrides an earlier one.
        if (isNeedRemoveFragment) {
            isNeedRemoveFragment = false
            hideScreens(true)
        }
        if (isNeedUpdateFragment) {
            isNeedUpdateFragment = false
            showOtherScreens(screen!!, extra)
        }
    }



    override fun onPause() {
        super.onPause()
        isResume = false
    }

    fun openEmpty(v: View) {}

    /**
     * While resumed, the new overlay goes in only if hideScreens allows it, so with an
     * AfterInterFragment showing the request is dropped; while paused the call is stored instead.
     */
    fun showOtherScreens(screen: Screens, extra: Any? = null) {
        if (isResume) {
            if (hideScreens()) {
                val fragment: Fragment =
                    when (screen) {
                        // For CONNECT, extra must be a Boolean and is passed as the launch
                        // argument.
                        Screens.CONNECT -> ConnectFragment().apply { arguments = bundleOf(Constans.KEY_LAUNCH to extra as Boolean) }
                        Screens.AFTER_INTER -> AfterInterFragment().also {
                            // Gets an ad that arrived before this fragment was created; later ads
                            // reach it through showNativeInAfterInterFragment.
                            nativeAd?.let { nativeAd -> it.fillNative(nativeAd) }
                        }
                        Screens.RATE -> RateFragment()
                        Screens.REOPEN -> ReopenFragment()
                        Screens.BYE -> ByeFragment()
                        Screens.BYE_EXIT -> ByeExitFragment()
                    }
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
                    .commit()
            }
        } else {
            this.screen = screen
            this.extra = extra
            isNeedUpdateFragment = true
        }
    }

    fun showNativeInAfterInterFragment(nativeAd: NativeAd) {
        // The earlier ad is released; a showing AfterInterFragment is given the new one below.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd

        supportFragmentManager.findFragmentById(R.id.fragmentContainer).apply {
            if (this is AfterInterFragment) {
                this.fillNative(nativeAd)
            }
        }
    }

    /**
     * Returns false only when an AfterInterFragment is showing and isForce is false; otherwise
     * returns true, even when the swap to TransparentFragment is deferred until onResume.
     */
    fun hideScreens(isForce: Boolean = false): Boolean {
        supportFragmentManager.findFragmentById(R.id.fragmentContainer).apply {
            if (this is AfterInterFragment && isForce.not()) {
                return false
            }
        }
        if (isResume) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, TransparentFragment()).commit()
        } else {
            isNeedRemoveFragment = true
        }
        return true
    }

    override fun onReward() {
        sharedViewModel.needLoadReward.value = true
    }

    /**
     * A BackListener overlay makes this return without navigating or closing. Otherwise the start
     * destination requests the BYE screen, and any other destination pops one back-stack entry.
     */
    override fun onBackPressed() {
        supportFragmentManager.findFragmentById(R.id.fragmentContainer).apply {
            if (this is BackListener) {
                return
            }
        }
        with(navController) {
            val startDestination = graph.startDestination
            val currentDestinationId = currentDestination?.id
            if (startDestination == currentDestinationId) {
                showOtherScreens(Screens.BYE)
            } else {
                popBackStack()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }
}
