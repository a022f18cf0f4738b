/*
 * Formats a byte rate as a readable speed string and reports whether Wi-Fi is enabled.
 */
package com.fenratro.servicerainbow.utils

import android.content.Context
import android.net.wifi.WifiManager
import java.util.Locale

object NetworkUtils {

    private const val B = 1L
    private const val KB = 1024L
    private const val MB = KB * 1024L
    private const val GB = MB * 1024L

    /**
     * Multiplying by 8 converts to bits, units step by 1024, and a lowercase b marks bits.
     * Example: 1536.0 with inBits false gives "1.5 KB/s", and with inBits true 12288 bits gives
     * "12.0 Kb/s". The decimal separator follows the device locale.
     */
    fun parseSpeed(bytes: Double, inBits: Boolean): String {
        var speed = bytes
        if (inBits) {
            speed *= 8
        }
        val value: String = if (speed < KB) {
            String.format(
                Locale.getDefault(),
                "%.1f " + (if (!inBits) "B" else "b") + "/s",
                speed
            )
        } else if (speed < MB) {
            String.format(
                Locale.getDefault(),
                "%.1f K" + (if (!inBits) "B" else "b") + "/s",
                speed / KB
            )
        } else if (speed < GB) {
            String.format(
                Locale.getDefault(),
                "%.1f M" + (if (!inBits) "B" else "b") + "/s",
                speed / MB
            )
        } else {
            // Only the gigabyte range is shown with two decimals.
            String.format(
                Locale.getDefault(),
                "%.2f G" + (if (!inBits) "B" else "b") + "/s",
                speed / GB
            )
        }
        return value
    }

    /**
     * True when the Wi-Fi radio is switched on, whether or not it is connected.
     */
    fun wifiState(context: Context): Boolean {
        val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiMgr.isWifiEnabled
    }

}
