/*
 * Shows connection progress as a percentage and a circular bar, fed by ConnectViewModel's progress
 * stream. Loading starts at once when the launch argument is true, or later when the
 * activity-scoped SharedViewModel asks for a launch. The first update swaps the off icon for the
 * progress views, and a value of 100 tells the shared model that connecting has ended.
 */
package com.fenratro.servicerainbow.ui.connect

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.fenratro.servicerainbow.Constans
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.model.Progress
import com.fenratro.servicerainbow.ui.common.BackListener
import com.fenratro.servicerainbow.ui.main.SharedViewModel

import me.tankery.lib.circularseekbar.CircularSeekBar

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class ConnectFragment : Fragment(R.layout.fr_connect), BackListener, KodeinAware {

    companion object {
        val TAG: String = "ConnectFragment"
    }

    override val kodein by kodein()
    private val factory: ConnectViewModelFactory by instance()
    private lateinit var connectViewModel: ConnectViewModel
    private lateinit var sharedViewModel: SharedViewModel
    /**
     * Once canLaunch is true, later launch requests are ignored, so load runs at most once from
     * that path.
     */
    private var canLaunch = false
    private var isLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        connectViewModel = ViewModelProviders.of(this, factory).get(ConnectViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)

        // requireArguments throws if the fragment has no arguments, so the launch flag must be
        // supplied.
        canLaunch = requireArguments().getBoolean(Constans.KEY_LAUNCH)
        isLaunched = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are bound to viewLifecycleOwner, which exists here because the view has
        // already been created.
        initObservers()
        if (canLaunch) {
            connectViewModel.load()
        }
    }

    private fun initObservers() {
        connectViewModel.progressLiveData.observe(
            viewLifecycleOwner,
            Observer {
                // isLaunched flips on the first update, so the visibility swap happens only once
                // per fragment instance.
                if (!isLaunched) {
                    requireView().findViewById<ImageView>(R.id.ivOff).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvPercent).visibility = View.VISIBLE
                    requireView().findViewById<CircularSeekBar>(R.id.circularSeekBar).visibility =
                        View.VISIBLE
                    isLaunched = true
                }
                // For a value of 42 this builds "42%", and only the "%" is drawn at 20dp because
                // the span runs from startFrom to the end.
                val str = SpannableStringBuilder()
                str.append(it.value.toString())
                val startFrom = str.length
                str.append("%")
                str.setSpan(
                    AbsoluteSizeSpan(20, true),
                    startFrom,
                    str.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                requireView().findViewById<TextView>(R.id.tvPercent).text = str
                requireView().findViewById<CircularSeekBar>(R.id.circularSeekBar).progress =
                    it.value.toFloat()
                requireView().findViewById<TextView>(R.id.tvStage).setText(it.stage)
                // Only an exact 100 ends the wait, and the view model's error path also posts 100,
                // so a failure ends it too.
                if (it.value == 100) {
                    sharedViewModel.timeConnectingEndedLiveData.value = true
                }
            })

        sharedViewModel.needLaunchConnectingLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true && !canLaunch) {
                canLaunch = true
                connectViewModel.load()
                // Resetting the flag to null stops the request from firing again when an observer
                // is attached later.
                sharedViewModel.needLaunchConnectingLiveData.value = null
            }
        })
    }
}
