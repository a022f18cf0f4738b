/*
 * Screen that offers extra time in exchange for watching an interstitial, with an optional native
 * ad. Tapping llAddTime hides both buttons and shows a loader. It then either grants the reward
 * after a delay or asks adHelper for an interstitial, with this fragment as the InterCallback. A
 * shown interstitial adds 120 to countSeconds and closes the screens through NavigationActivity; a
 * failed one restores the buttons. The host activity must implement OnDialogListener, which
 * onAttach checks. A native ad may be handed in through fillNative before the view exists and is
 * filled once onViewCreated runs.
 */
package com.fenratro.servicerainbow.ui.after_ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.ad.InterCallback
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.setAllEnabled
import com.fenratro.servicerainbow.ui.common.BackListener
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.transparent.TransparentActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class AfterInterFragment : Fragment(R.layout.fr_after_inter), BackListener,
    InterCallback, KodeinAware {

    companion object {
        val TAG = "AfterInterFragment"
    }

    override val kodein: Kodein by kodein()
    private val preferenceProvider: PreferenceProvider by instance()
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private var listener: OnDialogListener? = null

    private var adHelper = AdHelper(true)
    /**
     * Kept so that an ad passed to fillNative before the view existed can still be shown from
     * onViewCreated.
     */
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvGetLater).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<View>(R.id.llAddTime).setOnClickListener {
            loadRewardInter()
        }
        // Fills an ad that arrived through fillNative while no view was available.
        nativeAd?.apply {
            fillNative(this)
        }

    }

    override fun onResume() {
        super.onResume()
        // Tells the helper whether the screen is in the foreground, so an interstitial is shown
        // only while resumed.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    private fun loadRewardInter() {
        // Hiding both buttons blocks a second request while one is pending. The loader stays until
        // onInterShowed, onInterFailed or the delayed reward closes or restores the screen.
        requireView().findViewById<View>(R.id.llAddTime).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.lavLoad).visibility = View.VISIBLE
        // INTER_DISABLED grants the reward after a one second delay with no ad; other values load
        // an interstitial.
        if (preferenceProvider.interType == PreferenceProvider.INTER_DISABLED) {
            // Posted on the looper of the click thread. After the one-second delay, listener is
            // null if the fragment has detached, so onReward is skipped; isAdded keeps
            // onBackPressed from calling requireActivity with no activity.
            Handler(Looper.myLooper()!!).postDelayed({
                listener?.onReward()
                if (isAdded) onBackPressed()
            }, 1000)
        } else {
            adHelper.initInterAds(requireActivity(), this)
        }

    }

    override fun onInterShowed() {
        super.onInterShowed()
        // Credit is given when the ad is shown, not when it is closed; for example, 30 becomes
        // 150. The INTER_DISABLED path does not touch countSeconds here and calls
        // listener.onReward instead.
        preferenceProvider.countSeconds += 120
        // For INTER_NO_CLICK TransparentActivity is started after a 50 ms delay, then the screens
        // are hidden.
        if (preferenceProvider.interType == PreferenceProvider.INTER_NO_CLICK) {
            Handler(Looper.myLooper()!!).postDelayed({
                startActivity(Intent(requireContext(), TransparentActivity::class.java))
                onBackPressed()
            }, 50)
        } else {
            onBackPressed()
        }
    }

    override fun onInterFailed() {
        super.onInterFailed()
        // A load that fails after the fragment left its activity has no screen to restore.
        if (!isAdded) return
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        // Shows the buttons again and hides the loader so the user can retry or leave.
        if (requireView().findViewById<View>(R.id.llAddTime) != null) {
            requireView().findViewById<View>(R.id.llAddTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.lavLoad).visibility = View.INVISIBLE
        }
    }

    /**
     * The ad is stored even when there is no view yet, so onViewCreated can populate it later.
     */
    fun fillNative(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        if (view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
            // AdHelper.MAIN selects the layout variant used for this screen.
            AdHelper.populateNativeAdView(
                LayoutInflater.from(requireContext()),
                nativeAd, requireView().findViewById(R.id.rlAd), AdHelper.MAIN
            )
            // NATIVE_NO_CLICK shows the ad with every child view disabled, so it cannot be clicked.
            if (preferenceProvider.nativeType == PreferenceProvider.NATIVE_NO_CLICK) {
                requireView().findViewById<RelativeLayout>(R.id.rlAd).setAllEnabled(false)
            }
        }
    }

    override fun onBackPressed() {
        (requireActivity() as NavigationActivity).hideScreens(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than leaving listener null until a reward is due.
        if (context !is OnDialogListener) {
            throw RuntimeException("$context must implement OnDialogListener")
        } else {
            this.listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    /**
     * Implemented by the host activity; in this file it is called only on the INTER_DISABLED path.
     */
    interface OnDialogListener {
        fun onReward()
    }

}
