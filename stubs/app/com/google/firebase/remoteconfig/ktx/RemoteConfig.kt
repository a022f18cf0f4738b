// Stand-in for Firebase Remote Config, which is not served and has no server here: fetchAndActivate
// succeeds with the values that it holds, none unless a test's own call puts some through
// setDefaultsAsync, so getLong gives 0 for an absent key, as Firebase does.
package com.google.firebase.remoteconfig.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig internal constructor() {
    private val values = HashMap<String, Any>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        values.putAll(defaults)
        return Tasks.forResult(null)
    }

    /**
     * Always true here; Firebase gives true only when fetched values were newly activated.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    fun getLong(key: String): Long = (values[key] as Number?)?.toLong() ?: 0L
}

private val instance = FirebaseRemoteConfig()

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = instance

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
