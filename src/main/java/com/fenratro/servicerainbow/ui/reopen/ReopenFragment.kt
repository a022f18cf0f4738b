/*
 * Waits for a native ad and an interstitial to settle before showing its content, then leaves
 * through the host NavigationActivity. AdHelper reports through the callback methods. Each
 * callback marks its ad as settled, whether it loaded or failed, and calls checkCanShowAd, which
 * acts only once both flags are true. The scroll view is shown if a native ad was kept; if not,
 * the screen is left. Closing shows a ready interstitial and leaves in onInterClosed. Resume and
 * pause are passed on to AdHelper, and both ads are released in onDestroy.
 */
package com.fenratro.servicerainbow.ui.reopen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.fenratro.servicerainbow.App
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.ad.InterCallback
import com.fenratro.servicerainbow.ad.NativeCallBack
import com.fenratro.servicerainbow.ui.common.BackListener
import com.fenratro.servicerainbow.ui.main.NavigationActivity

class ReopenFragment : Fragment(R.layout.fr_reopen), BackListener, NativeCallBack, InterCallback {

    private var nativeAd: NativeAd? = null
    /**
     * These flags mean finished, not succeeded, because the failure callbacks set them to true as
     * well.
     */
    private var nativeLoaded = false
    private var interLoaded = false
    private var adHelper = AdHelper()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // With an interstitial ready, leaving waits for onInterClosed. Otherwise the screen is
            // left at once.
            if (adHelper.isInterLoaded) {
                adHelper.canShowInterAfterLoading = true
                adHelper.showLoadedAd(requireActivity())
            } else {
                (requireActivity() as NavigationActivity).hideScreens(true)
            }
        }

        adHelper.initNative(requireActivity(), this)
        adHelper.initInterAds(requireActivity(), this)
    }

    override fun onInterLoaded() {
        interLoaded = true
        checkCanShowAd()
    }

    override fun onInterFailed() {
        interLoaded = true
        checkCanShowAd()
    }

    override fun onInterClosed() {
        (requireActivity() as NavigationActivity).hideScreens(true)

    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // Without rlAd, nativeLoaded stays false, so checkCanShowAd never acts on this path.
        if (requireView().findViewById<RelativeLayout>(R.id.rlAd) != null) {
            AdHelper.populateNativeAdView(layoutInflater, nativeAd, requireView().findViewById<RelativeLayout>(R.id.rlAd))
            this.nativeAd = nativeAd
            nativeLoaded = true
            checkCanShowAd()
        }
    }

    // Shows the screen once both ads have finished loading, or leaves when no native ad is available
    private fun checkCanShowAd() {
        if (interLoaded && nativeLoaded) {
            // nativeAd is set only in onNativeLoaded, so after a native failure this branch leaves
            // the screen.
            if (nativeAd != null) {
                if (requireView().findViewById<ScrollView>(R.id.sv) != null)
                    requireView().findViewById<ScrollView>(R.id.sv).visibility = View.VISIBLE
            } else {
                if (activity != null)
                    (requireActivity() as NavigationActivity).hideScreens(true)
            }
        }
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
        nativeLoaded = true
        checkCanShowAd()
    }

    override fun onResume() {
        super.onResume()
        App.IS_NEED_SHOW_INTERSITIAL = false
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
