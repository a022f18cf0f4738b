/*
 * Runs a VPN whose tun interface goes to Tun2Socks, which forwards traffic to the host and port of
 * the Config in the start intent. Both start and stop go through onStartCommand: the stop action
 * or a missing Config disconnects, and otherwise connect replaces any earlier tunnel. While
 * connected, a main-thread Runnable fires once a second. It posts byte deltas as speeds, refreshes
 * the foreground notification and lowers the stored seconds left; reaching zero disconnects with
 * STATUS_TIME_IS_OVER. The status reaches the UI through ProxyProvider, and the running flag lives
 * in PreferenceProvider.
 */
package com.fenratro.servicerainbow.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor

import com.fenratro.servicerainbow.IVpnService
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.data.repositories.ProxyProvider
import com.fenratro.servicerainbow.utils.NetworkUtils
import com.fenratro.servicerainbow.utils.Routes

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import tun2socks.Tun2Socks

/**
 * Routes the device's traffic through the SOCKS proxy of the Config it is started with, counting
 * down PreferenceProvider.countSeconds while it runs; ACTION_STOP disconnects.
 */
class SocksVpnService : VpnService(), KodeinAware {

    companion object {
        const val ACTION_STOP = "com.fenratro.servicerainbow.STOP"
        const val EXTRA_CONFIG = "config"

        /**
         * The states posted through ProxyProvider.postStatusServer.
         */
        const val STATUS_STOPPED = 0
        const val STATUS_RUNNING = 1
        const val STATUS_TIME_IS_OVER = 2

        private const val NOTIFICATION_ID = 1

        fun start(context: Context, config: Config) {
            context.startService(Intent(context, SocksVpnService::class.java).putExtra(EXTRA_CONFIG, config))
        }

        fun stop(context: Context) {
            context.startService(Intent(context, SocksVpnService::class.java).setAction(ACTION_STOP))
        }
    }

    override val kodein by kodein()
    private val preferenceProvider: PreferenceProvider by instance()
    private val proxyProvider: ProxyProvider by instance()

    private val handler = Handler(Looper.getMainLooper())
    private var tunnel: ParcelFileDescriptor? = null
    private var lastRx = 0L
    private var lastTx = 0L

    private val binder = object : IVpnService.Stub() {
        // This only reports whether a tunnel is held, and closeTunnel sets it to null, so it turns
        // false on every disconnect.
        override fun isRunning(): Boolean = tunnel != null
    }

    // Once a second: speeds to the screen and the notification, one second less of the time left.
    private val tick = object : Runnable {
        override fun run() {
            val rx = TrafficStats.getTotalRxBytes()
            val tx = TrafficStats.getTotalTxBytes()
            // TrafficStats totals are device-wide and cumulative, so the change over one tick is
            // bytes per second. For example, totals of 5000 then 7500 give 2500.
            val up = (tx - lastTx).toDouble()
            val down = (rx - lastRx).toDouble()
            lastRx = rx
            lastTx = tx
            proxyProvider.postSpeed(Pair(up, down))
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                NOTIFICATION_ID, NotificationHelper.getGeneralNotification(
                    this@SocksVpnService, NetworkUtils.parseSpeed(up, false), NetworkUtils.parseSpeed(down, false)
                )
            )
            // maxOf keeps the stored count from going below zero. With 2 left, this tick stores 1
            // and reschedules; with 1 left, it stores 0 and disconnects.
            val secondsLeft = maxOf(preferenceProvider.countSeconds - 1, 0)
            preferenceProvider.countSeconds = secondsLeft
            if (secondsLeft == 0) {
                disconnect(STATUS_TIME_IS_OVER)
            } else {
                proxyProvider.postStatusServer(STATUS_RUNNING)
                // The tick is rescheduled only while time remains, so the loop stops by itself at
                // zero.
                handler.postDelayed(this, 1000L)
            }
        }
    }

    // The system binds with VpnService.SERVICE_INTERFACE and keeps VpnService's own binder.
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without the extra, gives null here, and that is handled like a
        // stop.
        val config = intent?.getSerializableExtra(EXTRA_CONFIG) as Config?
        if (intent?.action == ACTION_STOP || config == null) {
            disconnect(STATUS_STOPPED)
        } else {
            connect(config)
        }
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    private fun connect(config: Config) {
        closeTunnel()
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress("10.8.0.2", 32)
            .addDnsServer("1.1.1.1")
        Routes.addRoutes(this, builder, "all")
        // establish() gives null while the user has not agreed to the VPN.
        tunnel = builder.establish() ?: return disconnect(STATUS_STOPPED)
        // The tunnel is not null here because of the early return above.
        Tun2Socks.start(tunnel!!, config.host, config.port)
        // Baselines are taken now so that the first tick measures only the first second of
        // traffic.
        lastRx = TrafficStats.getTotalRxBytes()
        lastTx = TrafficStats.getTotalTxBytes()
        val zero = NetworkUtils.parseSpeed(0.0, false)
        // The service becomes foreground before the first tick, and the tick's notify calls then
        // update this same notification id.
        startForeground(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this, zero, zero))
        preferenceProvider.setRunning(true)
        proxyProvider.postStatusServer(STATUS_RUNNING)
        handler.postDelayed(tick, 1000L)
    }

    // Also run before a new connect, so that a second start replaces the tunnel in use.
    private fun closeTunnel() {
        // The pending tick is removed first, so it cannot count down or post statuses once the
        // tunnel is gone.
        handler.removeCallbacks(tick)
        Tun2Socks.stop()
        tunnel?.close()
        tunnel = null
    }

    private fun disconnect(status: Int) {
        closeTunnel()
        preferenceProvider.setRunning(false)
        @Suppress("DEPRECATION")
        stopForeground(true)
        // This is posted after setRunning(false), so anything that reads the preference on this
        // status sees the service as stopped.
        proxyProvider.postStatusServer(status)
        stopSelf()
    }
}
