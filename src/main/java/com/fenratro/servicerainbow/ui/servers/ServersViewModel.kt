/*
 * Loads servers from ProxyProvider and publishes them through serversLiveData for observers.
 */
package com.fenratro.servicerainbow.ui.servers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenratro.servicerainbow.data.model.Server
import com.fenratro.servicerainbow.data.repositories.ProxyProvider
import io.reactivex.disposables.CompositeDisposable

class ServersViewModel(private val proxyProvider: ProxyProvider): ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    val serversLiveData = MutableLiveData<List<Server>>()

    fun load() {
        // postValue lets the result arrive from any thread. On error nothing is posted, so
        // observers keep the previous list. The subscription lives until onCleared disposes it.
        compositeDisposable.add(proxyProvider.getServers().subscribe({
            serversLiveData.postValue(it)
        }, { }))
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
