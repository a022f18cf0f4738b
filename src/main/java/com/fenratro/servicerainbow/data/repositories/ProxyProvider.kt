package com.fenratro.servicerainbow.data.repositories

import android.content.Context

import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.model.Progress
import com.fenratro.servicerainbow.data.model.Server
import com.fenratro.servicerainbow.data.network.NetService

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProxyProvider(
    private var context: Context,
    private val netService: NetService,
    private val preferenceProvider: PreferenceProvider
) {

    companion object {
        val TAG = "ProxyProvider"
    }

    private val servers = ArrayList<Server>()
    private var statusServerEmitter: FlowableEmitter<Int>? = null
    private var networkSpeedEmitter: FlowableEmitter<Pair<Double, Double>>? = null

    init {
        // A stored server with an id above 100 is cleared, so getServers below falls back to the
        // "all" entry.
        preferenceProvider.getServer()?.let {
            if (it.id > 100) {
                preferenceProvider.setServer(null)
            }
        }
        // Fills the in-memory list at construction, which also sets a stored server if none
        // exists.
        getServers().subscribe()
    }

    /**
     * Only the most recent subscriber's emitter is kept; an earlier subscriber stops receiving
     * postStatusServer values.
     */
    fun getStatusServer(): Flowable<Int> {
        return Flowable.create<Int>({
            statusServerEmitter = it
        }, BackpressureStrategy.LATEST).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Dropped silently when nothing has subscribed yet.
     */
    fun postStatusServer(status: Int) {
        statusServerEmitter?.onNext(status)
    }

    fun getProxyConfig(id: String): Single<Config> {
        // With no stored server the locale sent is "all".
        val locale = preferenceProvider.getServer()?.locale ?: "all"
        return netService.getProxyConfig(id, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getServers(): Single<ArrayList<Server>> {
        // The list is built once; later calls return the same cached ArrayList instance.
        return (if (servers.isEmpty()) {
            Single.fromCallable {
                // One build at a time: the build started in init and one asked for meanwhile
                // both clear and fill the shared list.
                synchronized(servers) {
                    servers.clear()
                    val list = ArrayList<Server>()
                    val any = Server("all", "0", 0, 4, false)
                    list.add(any)
                    preferenceProvider.getServer()?.let {
                        // Replaces the stored server with the matching list entry and marks it
                        // selected, so the selection survives a reload.
                        list.forEach { server ->
                            if (server.id == it.id) {
                                preferenceProvider.setServer(server)
                                server.isSelected = true
                            }
                        }
                    }
                    // With no stored match, the first entry becomes the stored and selected server.
                    if (preferenceProvider.getServer() == null) {
                        preferenceProvider.setServer(list[0])
                        list[0].isSelected = true
                    }
                    servers.addAll(list)
                    servers
                }
            }
        } else Single.fromCallable { servers })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getProgress(): Flowable<Progress> {
        return Flowable.create<Progress>({ emitter ->
            Thread {
                // Emits 101 steps 70 ms apart, about 7 seconds in all: 0..40 finding, 41..65
                // checking, 66..100 detecting.
                for (i in 0..100) {
                    val message = when (i) {
                        in 0..40 -> R.string.conn_finding
                        in 41 until 66 -> R.string.conn_checking
                        else -> R.string.conn_detecting
                    }
                    emitter.onNext(Progress(i, message))
                    Thread.sleep(70L)
                }
                emitter.onComplete()
            }.start()
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * As with status, only the latest subscriber gets values; DROP discards speeds the consumer
     * cannot keep up with.
     */
    fun getSpeed(): Flowable<Pair<Double, Double>> {
        return Flowable.create<Pair<Double, Double>>({
            networkSpeedEmitter = it
        }, BackpressureStrategy.DROP)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun postSpeed(speed: Pair<Double, Double>) {
        networkSpeedEmitter?.onNext(speed)
    }
}
