/*
 * Relays updates from ProxyProvider.getProgress into progressLiveData, which ConnectFragment
 * observes.
 */
package com.fenratro.servicerainbow.ui.connect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenratro.servicerainbow.R
import com.fenratro.servicerainbow.data.model.Progress
import com.fenratro.servicerainbow.data.repositories.ProxyProvider

import io.reactivex.disposables.CompositeDisposable

class ConnectViewModel(private val proxyProvider: ProxyProvider) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val progressLiveData = MutableLiveData<Progress>()

    fun load() {
        // postValue lets emissions arrive from any thread, and each call to load adds a new
        // subscription.
        compositeDisposable.add(proxyProvider.getProgress().subscribe({
            progressLiveData.postValue(it)
        }, {
            // Any error becomes a final 100% update, so the screen still completes.
            progressLiveData.postValue(Progress(100, R.string.conn_detecting))
        }))
    }

    /**
     * Disposing ends every subscription when the model is cleared.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
