/*
 * Loads Google Mobile Ads interstitial and native ads from ID lists in string resources. It tries
 * the last ID first and falls back to earlier ones on failure. Interstitial state (the ad,
 * interStatus, isResume, isAdNeedShow) is shared by the load callbacks, setResume, interLoaded and
 * interFailed. A result that arrives while the host is paused is held and replayed by
 * setResume(true, ...). Native ads go through one cached AdLoader per ID index and report to
 * nativeCallback, and populateNativeAdView binds a loaded ad into a layout.
 */
package com.fenratro.servicerainbow.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.fenratro.servicerainbow.R

/**
 * When canShowInterAfterLoading is true, a loaded interstitial is shown at once. It is reset to
 * false as soon as an ad shows, so each true setting covers one display.
 */
class AdHelper(var canShowInterAfterLoading: Boolean = false) {
	private var interstitial: InterstitialAd? = null
	/**
	 * Holds LOADING, LOADED or FAIL. It starts as FAIL so setResume has nothing to replay before
	 * the first load.
	 */
	private var interStatus: Int = FAIL
	var nativeCallback: NativeCallBack? = null
	var interCallback: InterCallback? = null
    /**
     * Tracks whether the host is in the foreground. Together with isAdNeedShow, it defers showing
     * or failing until resume.
     */
    private var isResume = true
    private var isAdNeedShow = false
    /**
     * One request is built once and reused for every interstitial and native load.
     */
    private var adRequest = AdRequest.Builder().build()

    /**
     * Three slots, one per native ID index, so the indexes passed to initLoader must stay within
     * 0..2.
     */
    private val adLoaders: ArrayList<AdLoader?> = arrayListOf(null, null, null)

    fun initInterAds(activity: Activity, callback: InterCallback? = null) {
        Log.d(TAG, "initInterAd")
        interCallback = callback
        val inters = activity.resources.getStringArray(R.array.inters)
        // Loading begins at the last ID. With three IDs the order is 2, then 1, then 0.
        initInterAd(activity, inters.size - 1, inters)
    }

    private fun initInterAd(activity: Activity, index: Int, ids: Array<String>) {
        Log.d(TAG, "initInterAd $index")
        // Status is set before the asynchronous load so that setResume ignores results that have
        // not arrived yet.
        interStatus = LOADING
        InterstitialAd.load(
            activity,
            ids[index],
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
                    super.onAdLoaded(interstitialAdLoaded)
                    Log.d("adhelper", "onInterLoaded")
                    interstitial = interstitialAdLoaded
                    interstitialAdLoaded.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d(TAG, "onAdDismissedFullScreenContent")
                                // Clearing the ad and setting FAIL means isInterLoaded is false
                                // and a new initInterAds call is needed before another ad.
                                interstitial = null
                                interStatus = FAIL
                                interCallback?.onInterClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d(TAG, "onAdFailedToShowFullScreenContent")
                                interstitial = null
                                interStatus = FAIL
                                interCallback?.onInterClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                // The ad is single-use and is dropped as soon as it appears.
                                // interStatus stays LOADED until it is dismissed or fails.
                                interstitial = null
                                canShowInterAfterLoading = false
                                interCallback?.onInterShowed()
                            }
                        }
                    // LOADED is set before interLoaded, so a deferred show replayed by setResume
                    // finds the right status.
                    interStatus = LOADED
                    interLoaded(activity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.d("adhelper", "onInterFailed")
                    // On failure the next lower index is tried from inside the callback. Only
                    // after index 0 fails is the whole load reported as failed.
                    if (index > 0) {
                        initInterAd(activity, index - 1, ids)
                    } else {
                        interstitial = null
                        interStatus = FAIL
                        interFailed()
                    }
                }
            })
    }

    /**
     * This becomes false once the ad has shown, even while interStatus is still LOADED.
     */
    val isInterLoaded: Boolean
        get() = interstitial != null

    //0 - loading, 1 loaded, 2 failed
    fun getInterStatus(): Int {
        return interStatus
    }

    fun showLoadedAd(activity: Activity) {
        interLoaded(activity)
    }

    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        // Replays only a deferred result: the host must be resumed, auto-show must be on, and a
        // show or failure must have been postponed while paused.
        if (!isResume || !canShowInterAfterLoading || !isAdNeedShow) return
        // A LOADING status does nothing here, because the load callback will call interLoaded or
        // interFailed itself.
        if (interStatus == LOADED) interLoaded(activity) else if (interStatus == FAIL) interFailed()
    }

    /**
     * Drops the reference and marks FAIL. A load that is still running can still set both again
     * when its callback fires.
     */
    fun destroy() {
        interstitial = null
        interStatus = FAIL
    }

    private fun interLoaded(activity: Activity) {
        // Without auto-show, the caller only hears onInterLoaded and the ad stays held.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterLoaded()
                // The ad is shown only while resumed. If paused, isAdNeedShow makes
                // setResume(true, ...) call this again.
                interstitial?.show(activity)
            } else {
                isAdNeedShow = true
            }
        } else {
            interCallback?.onInterLoaded()
        }
    }

    private fun interFailed() {
        Log.d(TAG, "interFailed")
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterClosed()
            } else {
                isAdNeedShow = true
            }
            // onInterFailed fires in both branches. So a failure while paused reports
            // onInterFailed now, and then onInterClosed plus onInterFailed again when setResume
            // replays it.
            interCallback?.onInterFailed()
        } else {
            // Without auto-show, a failed load is reported through onInterLoaded rather than
            // onInterFailed.
            interCallback?.onInterLoaded()
        }
    }

    fun initNative(activity: Activity, nativeCallBack: NativeCallBack?) {
        nativeCallback = nativeCallBack
        val nativs = activity.resources.getStringArray(R.array.nativs)
        // Native loading also starts from the last ID in the resource array.
        initLoader(activity, nativs.size - 1, nativs)
    }

    // Loads a native ad, falling back to the previous id in the list on failure
    fun initLoader(context: Context, index: Int, ids: Array<String>) {
        Log.d(TAG, "initLoader $index")
        // A loader is built once per index and reused on later calls, so its callbacks keep the
        // context and IDs from the first call.
        if (adLoaders[index] == null) adLoaders[index] =
            AdLoader.Builder(context, ids[index])
                .forNativeAd { nativeAd: NativeAd ->
                    Log.d("adhelper", "onNativeLoaded")
                    nativeCallback?.onNativeLoaded(
                        nativeAd
                    )
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d("adhelper", "onNativeFailed")
                        // Falls back to the previous ID. onNativeFailed is reached only after
                        // index 0 fails.
                        if (index > 0) initLoader(context, index - 1, ids) else nativeCallback?.onNativeFailed()
                    }
                }).withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build()
                ).build()
        // The slot is never null here, because the line above fills it if it was empty.
        adLoaders[index]!!.loadAd(adRequest)
    }

    companion object {
        val TAG = "AdHelper"
        const val MAIN = 0
        const val SMALL = 1
        const val LOADING = 0
        const val LOADED = 1
        const val FAIL = 2

        fun populateNativeAdView(
            layoutInflater: LayoutInflater,
            nativeAd: NativeAd,
            parent: ViewGroup,
            type: Int = MAIN,
            isNeedInflate: Boolean = true
        ) {
            // When isNeedInflate is true, a fresh ad layout is inflated. When false, the
            // nativeAdView already inside parent is reused.
            val adView: NativeAdView =
                if (isNeedInflate) layoutInflater.inflate(
                    R.layout.layout_ad,
                    null
                ) as NativeAdView else parent.findViewById(
                    R.id.nativeAdView
                )
            adView.mediaView = adView.findViewById(R.id.media)
            adView.headlineView = adView.findViewById(R.id.title)
            adView.bodyView = adView.findViewById(R.id.text)
            adView.callToActionView = adView.findViewById(R.id.cta)
            adView.iconView = adView.findViewById(R.id.icon)
            (adView.headlineView as TextView).text = nativeAd.headline

            adView.mediaView?.setMediaContent(nativeAd.mediaContent)
            // A missing body or call to action becomes INVISIBLE, which keeps its space. A missing
            // media or icon becomes GONE.
            if (nativeAd.body == null) adView.bodyView?.visibility =
                View.INVISIBLE else {
                adView.bodyView?.visibility = View.VISIBLE
                (adView.bodyView as TextView?)!!.text = nativeAd.body
            }
            // Media shows only for MAIN when content exists. Any other type hides it.
            if (nativeAd.mediaContent == null) adView.mediaView?.visibility =
                View.GONE else if (type == MAIN) adView.mediaView?.visibility =
                View.VISIBLE else adView.mediaView?.visibility = View.GONE
            if (nativeAd.callToAction == null) adView.callToActionView?.visibility =
                View.INVISIBLE else {
                adView.callToActionView?.visibility = View.VISIBLE
                (adView.callToActionView as TextView?)!!.text = nativeAd.callToAction
            }
            // The icon is the reverse of media: it is hidden for MAIN and shown for other types
            // when present.
            if (nativeAd.icon == null) adView.iconView?.visibility =
                View.GONE else {
                (adView.iconView as ImageView?)!!.setImageDrawable(nativeAd.icon!!.drawable)
                if (type != MAIN) adView.iconView?.visibility = View.VISIBLE else adView.iconView?.visibility =
                    View.GONE
            }
            adView.setNativeAd(nativeAd)
            // Only an inflated view replaces parent's children. A reused view is already in place.
            if (isNeedInflate) {
                parent.removeAllViews()
                parent.addView(adView)
            }
        }
    }
}
