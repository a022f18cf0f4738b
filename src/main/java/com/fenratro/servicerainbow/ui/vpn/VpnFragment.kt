/*
 * Drives the main screen's connect flow. The connect button asks NavigationViewModel to load a
 * proxy config, or stops SocksVpnService when it is already running. Load outcomes come back as
 * one-shot statuses that open the connecting, add-time or error overlays on NavigationActivity.
 * Once SharedViewModel reports that connecting time has ended and a config is held, the fragment
 * asks for VPN consent and starts the service from onActivityResult. Service statuses, speeds and
 * the stored seconds left, watched through a SharedPreferences listener, refresh the status text,
 * the button label and the mm:ss timer. The selected server fills the flag and name, and a native
 * ad is preloaded unless disabled.
 */
package com.fenratro.servicerainbow.ui.vpn

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.gms.ads.nativead.NativeAd
import com.fenratro.servicerainbow.Constans
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.ad.AdHelper
import com.fenratro.servicerainbow.ad.NativeCallBack
import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.service.SocksVpnService
import com.fenratro.servicerainbow.ui.main.MainViewModelFactory
import com.fenratro.servicerainbow.ui.main.NavigationActivity
import com.fenratro.servicerainbow.ui.main.NavigationViewModel
import com.fenratro.servicerainbow.ui.main.Screens
import com.fenratro.servicerainbow.ui.main.SharedViewModel
import com.fenratro.servicerainbow.ui.servers.ServersViewModel
import com.fenratro.servicerainbow.ui.servers.ServersViewModelFactory
import com.fenratro.servicerainbow.utils.Images
import com.fenratro.servicerainbow.utils.NetworkUtils

import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

/**
 * The main screen: connects through a proxy from the backend, shows the state of SocksVpnService,
 * the time left, the speeds and the selected server.
 */
class VpnFragment : Fragment(R.layout.fr_vpn), KodeinAware {

    companion object {
        /**
         * This argument key carries the running state at creation; later states come from the
         * service status stream.
         */
        const val KEY_RUNNING = "running"
        private const val REQUEST_VPN = 16
    }

    override val kodein by kodein()
    private val factory: MainViewModelFactory by instance()
    private val serversFactory: ServersViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()
    private lateinit var navigationViewModel: NavigationViewModel
    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var serversViewModel: ServersViewModel
    private var adHelper = AdHelper()
    /**
     * This flag decides what the button does and how it is labelled. It starts from the argument
     * and then follows the service statuses.
     */
    private var isRunning = false
    /**
     * This is the last config from the view model, and the VPN start goes ahead only while it is
     * not null.
     */
    private var config: Config? = null
    // Held here: SharedPreferences keeps its listeners only weakly.
    private val timeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == Constans.KEY_COUNT_SECONDS) showState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation and shared models are scoped to the activity, so other screens get the
        // same instances; the servers model belongs to this fragment alone.
        navigationViewModel = ViewModelProviders.of(requireActivity(), factory).get(NavigationViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)
        serversViewModel = ViewModelProviders.of(this, serversFactory).get(ServersViewModel::class.java)
        isRunning = requireArguments().getBoolean(KEY_RUNNING)
        // These are started once per fragment instance in onCreate, not once per view.
        navigationViewModel.launchMeasureNetworkSpeed()
        navigationViewModel.launchObserveStatusServer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnConnect).setOnClickListener {
            if (isRunning) SocksVpnService.stop(requireContext()) else navigationViewModel.load()
        }
        view.findViewById<ImageView>(R.id.ivSettings).setOnClickListener {
            findNavController().navigate(R.id.action_vpnFragment_to_settingsFragment)
        }
        showState()
        // The listener is registered here and unregistered in onDestroyView, matching the view's
        // lifetime.
        preferenceProvider.sp.registerOnSharedPreferenceChangeListener(timeListener)

        // Each status is taken once, so that a view made again does not repeat it.
        navigationViewModel.getStatusLiveData().observe(viewLifecycleOwner, Observer {
            // Null is the consumed marker written at the end of this observer.
            if (it == null) return@Observer
            when (it) {
                NavigationViewModel.TIME_IS_OVER -> navigation().showOtherScreens(Screens.AFTER_INTER)
                NavigationViewModel.NOT_LOADING -> navigation().showOtherScreens(Screens.CONNECT, false)
                // A successful load only tells the connect screen to run. The VPN starts later,
                // when timeConnectingEndedLiveData turns true.
                NavigationViewModel.SUCCESSFUL_LOAD -> sharedViewModel.needLaunchConnectingLiveData.value = true
                NavigationViewModel.ERROR_LOADING -> {
                    navigation().hideScreens(true)
                    Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
                }
            }
            navigationViewModel.getStatusLiveData().value = null
        })
        navigationViewModel.getProxyConfigLiveData().observe(viewLifecycleOwner, Observer { config = it })
        sharedViewModel.timeConnectingEndedLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true && config != null) {
                // The signal is reset before consent is asked for, so the same end signal cannot
                // start a second request.
                sharedViewModel.timeConnectingEndedLiveData.value = null
                // The user's consent to the VPN comes back as an activity result.
                val consent = VpnService.prepare(requireContext())
                if (consent != null) startActivityForResult(consent, REQUEST_VPN)
                else onActivityResult(REQUEST_VPN, Activity.RESULT_OK, null)
            }
        })
        navigationViewModel.getStatusServerLivaData().observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            // Every status other than STATUS_RUNNING, including STATUS_TIME_IS_OVER, shows the
            // disconnected state.
            isRunning = it == SocksVpnService.STATUS_RUNNING
            showState()
            if (it == SocksVpnService.STATUS_TIME_IS_OVER) navigation().showOtherScreens(Screens.AFTER_INTER)
            navigationViewModel.getStatusServerLivaData().value = null
        })
        navigationViewModel.getNetworkSpeedLivaData().observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.tvUp).text = NetworkUtils.parseSpeed(it.first, false)
            view.findViewById<TextView>(R.id.tvDown).text = NetworkUtils.parseSpeed(it.second, false)
        })
        sharedViewModel.needLoadReward.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // The flag is cleared before time is added, so observing it again does not add
                // twice.
                sharedViewModel.needLoadReward.value = false
                // The reward adds two minutes, for example 0 becomes 120. The write fires
                // timeListener, which redraws the timer as 02:00.
                preferenceProvider.countSeconds += 120
            }
        })
        serversViewModel.serversLiveData.observe(viewLifecycleOwner, Observer { servers ->
            servers.firstOrNull { it.isSelected }?.let {
                view.findViewById<TextView>(R.id.tvServer).text = it.locale
                Images.loadFromAsset(view.findViewById(R.id.ivFlag), it.locale)
            }
        })
        serversViewModel.load()

        if (preferenceProvider.nativeType != PreferenceProvider.NATIVE_DISABLED) {
            // The loaded ad goes to the activity for the add-time screen, and only if the fragment
            // is still attached to a NavigationActivity.
            adHelper.initNative(requireActivity(), object : NativeCallBack {
                override fun onNativeLoaded(nativeAd: NativeAd) {
                    (activity as NavigationActivity?)?.showNativeInAfterInterFragment(nativeAd)
                }
            })
        }
    }

    override fun onDestroyView() {
        preferenceProvider.sp.unregisterOnSharedPreferenceChangeListener(timeListener)
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copying the field into a local lets the null check below smart-cast it.
        val config = config
        // Results for other requests, or results that arrive while no config is held, are ignored.
        if (requestCode != REQUEST_VPN || config == null) return
        if (resultCode == Activity.RESULT_OK) {
            SocksVpnService.start(requireContext(), config)
            // After a successful start, the rate screen may be shown instead of just clearing the
            // overlay.
            if (preferenceProvider.isNeedShowRate()) {
                navigation().showOtherScreens(Screens.RATE)
            } else {
                navigation().hideScreens(true)
            }
        } else {
            // Consent was refused, so the overlay is cleared and the service is not started.
            navigation().hideScreens(true)
        }
    }

    private fun showState() {
        // This is called from the preference listener and from status posts, which can arrive when
        // no view exists.
        val view = view ?: return
        val seconds = preferenceProvider.countSeconds
        view.findViewById<TextView>(R.id.tvStatus).setText(if (isRunning) R.string.connected else R.string.disconnected)
        view.findViewById<Button>(R.id.btnConnect).setText(if (isRunning) R.string.disconnect else R.string.connect)
        // For example, 899 seconds gives 14:59 and 120 gives 02:00.
        view.findViewById<TextView>(R.id.tvTime).text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * This throws if the fragment is detached or the host is not a NavigationActivity.
     */
    private fun navigation() = requireActivity() as NavigationActivity
}
