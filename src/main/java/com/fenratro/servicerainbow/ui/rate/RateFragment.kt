/*
 * Asks the user to rate the app. The show-rate preference is turned off as soon as the fragment is
 * created. The OK button opens the app's store listing, and both OK and skip then call
 * hideScreens(true) on the host NavigationActivity. PreferenceProvider comes from the Kodein
 * container that the kodein property gives.
 */
package com.fenratro.servicerainbow.ui.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class RateFragment : Fragment(R.layout.rate), View.OnClickListener, KodeinAware {

    companion object {

        val TAG: String = "RateFragment"
    }

    override val kodein: Kodein by kodein()
    /**
     * Resolved lazily, on first access, which happens in onCreate.
     */
    private val preferenceProvider by instance<PreferenceProvider>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before any button is tapped, so the flag is false whichever button the user
        // taps, or if they tap none.
        preferenceProvider.setNeedShowRate(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val appPackageName = requireContext().packageName
        when (view.id) {
            R.id.btnOk -> {
                // Fall back to the web store page when no market app is installed
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Reached only when no activity handles the market scheme. A failure here is
                    // not caught.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
                (requireActivity() as NavigationActivity).hideScreens(true)
            }

            R.id.tvSkip -> {
                (requireActivity() as NavigationActivity).hideScreens(true)
            }
        }
    }
}
