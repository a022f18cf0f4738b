/*
 * Settings screen with a back button, a privacy page link, a store rating link, a feedback email,
 * a share action and a native ad in rlAd. All click handlers are wired in onViewCreated, and each
 * time that runs it asks adHelper for a new native ad. The callback shows the ad only if the view
 * still exists. nativeAd holds the ad currently on screen, and onDestroy releases it together with
 * the helper.
 */
package com.fenratro.servicerainbow.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.nativead.NativeAd
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.ad.NativeCallBack

class SettingsFragment : Fragment(R.layout.setting) {

    /**
     * Created once per fragment instance and released in onDestroy, so the same helper serves
     * every view the fragment creates.
     */
    private var adHelper = AdHelper()
    /**
     * Null until the first ad is populated into rlAd; afterwards always the ad now on screen.
     */
    private var nativeAd: NativeAd? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            findNavController().popBackStack()
        }
        view.findViewById<TextView>(R.id.title).setText(R.string.sett)
        view.findViewById<TextView>(R.id.tvOpenPrivacy).setOnClickListener {
            findNavController()
                .navigate(R.id.action_settingsFragment_to_privacyFragment)
        }
        view.findViewById<TextView>(R.id.tvRate).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The market: scheme is tried first; if no app handles it, startActivity throws
            // ActivityNotFoundException and the same intent is re-sent with the https store page.
            try {
                val link = "market://details?id=${requireActivity().packageName}"
                intent.data = Uri.parse(link)
                startActivity(intent)
            } catch (exc: ActivityNotFoundException) {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${requireActivity().packageName}")
                startActivity(intent)
            }
        }
        view.findViewById<TextView>(R.id.tvEmail).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            // Address and subject are encoded so reserved characters in either string cannot break
            // the mailto URI; ACTION_SENDTO with a mailto URI offers only apps that handle that
            // scheme.
            intent.data = Uri.parse("mailto:" + Uri.encode(getString(R.string.sett_email_send_to))
                    + "?subject=" + Uri.encode(getString(R.string.app_name)))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    requireContext(), getString(R.string.sett_email_app_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        view.findViewById<TextView>(R.id.tvShare).setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // sett_share_text receives the app name as its first argument and the package name
                // as its second, so the string must contain two matching placeholders.
                val emailBody = String.format(
                    getString(R.string.sett_share_text),
                    getString(R.string.app_name), requireActivity().packageName
                )
                putExtra(Intent.EXTRA_TEXT, emailBody)
                type = "text/plain"
            }
            startActivity(sendIntent)
        }
        // A new ad request is made on every view creation, so after a back-stack return an older
        // ad may still be held when the new one arrives.
        adHelper.initNative(requireActivity(), object : NativeCallBack {
            override fun onNativeLoaded(nativeAd: NativeAd) {
                super.onNativeLoaded(nativeAd)
                // The ad can arrive after the view is destroyed; if rlAd is missing the ad is
                // destroyed at once so it is never held unshown.
                if (this@SettingsFragment.view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
                    AdHelper.populateNativeAdView(
                        layoutInflater,
                        nativeAd, requireView().findViewById(R.id.rlAd)
                    )
                    // Kept only when displayed, so onDestroy releases exactly the ad that was
                    // populated; the ad of an earlier view is released here.
                    this@SettingsFragment.nativeAd?.destroy()
                    this@SettingsFragment.nativeAd = nativeAd
                } else {
                    nativeAd.destroy()
                }
            }

            override fun onNativeFailed() {
                super.onNativeFailed()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs once per fragment instance, so only the last populated ad remains to release
        // here; ads of earlier views were destroyed when replaced.
        nativeAd?.destroy()
        adHelper.destroy()
    }

}
