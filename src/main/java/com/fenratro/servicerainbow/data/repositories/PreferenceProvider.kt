package com.fenratro.servicerainbow.data.repositories

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.orhanobut.hawk.Hawk
import com.fenratro.servicerainbow.Constans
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
        get() = sp.getInt(Constans.KEY_AMOUNT_LAUNCH, 0)
        set(amount) = sp.edit().putInt(Constans.KEY_AMOUNT_LAUNCH, amount).apply()

    /**
     * Defaults to 900 seconds (15 * 60) when no value has been saved.
     */
    var countSeconds: Int
        get() = sp.getInt(Constans.KEY_COUNT_SECONDS, 15 * 60)
        set(seconds) = sp.edit().putInt(Constans.KEY_COUNT_SECONDS, seconds).apply()

    var adsStatus: Int
        get() = sp.getInt("adsStatus", 1)
        set(status) = sp.edit().putInt("adsStatus", status).apply()

    fun isRunning(): Boolean = sp.getBoolean(Constans.KEY_RUNNING, false)

    fun setRunning(running: Boolean) = sp.edit().putBoolean(Constans.KEY_RUNNING, running).apply()

    /**
     * The default is non-null and putString is only given a non-null String here, so the !! cannot
     * throw for values written through setProxyId.
     */
    fun getProxyId(): String = sp.getString(Constans.KEY_PROXY_ID, "")!!

    fun setProxyId(id: String) = sp.edit().putString(Constans.KEY_PROXY_ID, id).apply()

    fun getServer(): Server? = Hawk.get<Server?>(Constans.KEY_SERVER, null)

    fun setServer(server: Server?) {
        Hawk.put(Constans.KEY_SERVER, server)
    }

    fun isNeedShowRate(): Boolean = sp.getBoolean(Constans.KEY_RATE, true)

    fun setNeedShowRate(show: Boolean) = sp.edit().putBoolean(Constans.KEY_RATE, show).apply()

    var interType: Int
        get() = sp.getInt(Constans.KEY_INTER_TYPE, INTER_DEFAULT)
        set(type) = sp.edit().putInt(Constans.KEY_INTER_TYPE, type).apply()

    var nativeType: Int
        get() = sp.getInt(Constans.KEY_NATIVE_TYPE, NATIVE_DEFAULT)
        set(type) = sp.edit().putInt(Constans.KEY_NATIVE_TYPE, type).apply()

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
