/*
 * Fetches one proxy Config from the backend over a blocking HttpURLConnection, wrapped in an
 * RxJava Single so the request runs only when subscribed, on whatever scheduler the caller
 * chooses. The id and locale are URL-encoded into the query. Any non-200 answer, missing JSON
 * field or I/O error reaches the subscriber as an error rather than a Config.
 */
package com.fenratro.servicerainbow.data.network

import android.content.Context
import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.model.Config
import io.reactivex.Single
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the app's backend (R.string.backend_url) for a proxy of the given locale, "all" for any.
 */
class NetService(private val context: Context) {

    fun getProxyConfig(id: String, locale: String): Single<Config> = Single.fromCallable {
        val url = URL(
            context.getString(R.string.backend_url) + "proxy?id=" + URLEncoder.encode(id, "UTF-8") +
                    "&locale=" + URLEncoder.encode(locale, "UTF-8")
        )
        val connection = url.openConnection() as HttpURLConnection
        try {
            // The status is checked before the body is read, and the code goes into the
            // IOException message.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Backend answered ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            Config(json.getString("id"), json.getString("host"), json.getInt("port"))
        } finally {
            // This runs on success and on failure, so each call releases its connection.
            connection.disconnect()
        }
    }
}
