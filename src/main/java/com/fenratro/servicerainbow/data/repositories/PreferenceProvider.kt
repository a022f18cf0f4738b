package com.fenratro.servicerainbow.data.repositories

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.orhanobut.hawk.Hawk
import com.fenratro.servicerainbow.data.model.Server

/**
 * Wraps default SharedPreferences for simple values and Hawk for the stored Server object; each
 * getter returns its default when the key was never written.
 */
class PreferenceProvider(context: Context) {

    init {
        // Hawk must be initialised before getServer or setServer run, so it happens on
        // construction.
        Hawk.init(context).build()
    }

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var amountLaunch: Int
        get() = sp.getInt("amount_launch", 0)
        set(amount) = sp.edit().putInt("amount_launch", amount).apply()

    /**
     * Defaults to 900 seconds (15 * 60) when no value has been saved.
     */
    var countSeconds: Int
        get() = sp.getInt("count_seconds", 15 * 60)
        set(seconds) = sp.edit().putInt("count_seconds", seconds).apply()

    var adsStatus: Int
        get() = sp.getInt("adsStatus", 1)
        set(status) = sp.edit().putInt("adsStatus", status).apply()

    fun isRunning(): Boolean = sp.getBoolean("running", false)

    fun setRunning(running: Boolean) = sp.edit().putBoolean("running", running).apply()

    /**
     * The default is non-null and putString is only given a non-null String here, so the !! cannot
     * throw for values written through setProxyId.
     */
    fun getProxyId(): String = sp.getString("proxy_id", "")!!

    fun setProxyId(id: String) = sp.edit().putString("proxy_id", id).apply()

    fun getServer(): Server? = Hawk.get<Server?>("server", null)

    fun setServer(server: Server?) {
        Hawk.put("server", server)
    }

    fun isNeedShowRate(): Boolean = sp.getBoolean("rate", true)

    fun setNeedShowRate(show: Boolean) = sp.edit().putBoolean("rate", show).apply()

    var interType: Int
        get() = sp.getInt("inter_type", INTER_DEFAULT)
        set(type) = sp.edit().putInt("inter_type", type).apply()

    var nativeType: Int
        get() = sp.getInt("native_type", NATIVE_DEFAULT)
        set(type) = sp.edit().putInt("native_type", type).apply()

    /**
     * Both ad type getters fall back to the DEFAULT value (1) when unset.
     */
    companion object {
        const val INTER_DISABLED = 0
        const val INTER_DEFAULT = 1
        const val INTER_NO_CLICK = 2
        const val NATIVE_DISABLED = 0
        const val NATIVE_DEFAULT = 1
        const val NATIVE_NO_CLICK = 2
    }
}
