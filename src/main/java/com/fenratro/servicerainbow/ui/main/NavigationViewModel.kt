/*
 * Loads the proxy config, network speed and server status from ProxyProvider and republishes each
 * result through its own MutableLiveData. Every subscription goes into one CompositeDisposable,
 * which onCleared disposes, so results stop arriving once the view model is cleared.
 */
package com.fenratro.servicerainbow.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenratro.servicerainbow.data.model.Config
import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.data.repositories.ProxyProvider

import io.reactivex.disposables.CompositeDisposable

class NavigationViewModel(
    private val proxyProvider: ProxyProvider,
    private val preferenceProvider: PreferenceProvider
) : ViewModel() {
    companion object {
        const val NOT_LOADING = 0
        const val ERROR_LOADING = 1
        const val SUCCESSFUL_LOAD = 3
        const val TIME_IS_OVER = 4
    }

    private val compositeDisposable = CompositeDisposable()

    private val statusLiveData: MutableLiveData<Int> = MutableLiveData()
    fun getStatusLiveData(): MutableLiveData<Int> = statusLiveData

    private val proxyConfigLiveData: MutableLiveData<Config> = MutableLiveData()
    fun getProxyConfigLiveData(): MutableLiveData<Config> = proxyConfigLiveData

    private val networkSpeedLivaData: MutableLiveData<Pair<Double, Double>> = MutableLiveData()
    fun getNetworkSpeedLivaData(): MutableLiveData<Pair<Double, Double>> = networkSpeedLivaData

    private val statusServerLivaData: MutableLiveData<Int> = MutableLiveData(null)

    fun getStatusServerLivaData(): MutableLiveData<Int> = statusServerLivaData

    fun load() {
        // Zero remaining seconds from preferences short-circuits: TIME_IS_OVER is posted and no
        // request is made.
        if (preferenceProvider.countSeconds == 0) {
            statusLiveData.postValue(TIME_IS_OVER)
        } else {
            // postValue delivers only the latest pending value, so a fast result can replace
            // NOT_LOADING before observers see it.
            statusLiveData.postValue(NOT_LOADING)

            compositeDisposable.add(proxyProvider.getProxyConfig("")
                .subscribe({
                    proxyConfigLiveData.postValue(it)
                    statusLiveData.postValue(SUCCESSFUL_LOAD)
                }, {
                    statusLiveData.postValue(ERROR_LOADING)
                }))
        }
    }

    fun launchMeasureNetworkSpeed() {
        compositeDisposable.add(proxyProvider.getSpeed()
            .subscribe({
                networkSpeedLivaData.postValue(it)
            }, {

            }))
    }

    fun launchObserveStatusServer() {
        compositeDisposable.add(proxyProvider.getStatusServer()
            .subscribe({
                statusServerLivaData.postValue(it)
            }, {

            }))
    }

    /**
     * Disposing cancels every running subscription; later launch calls add to a disposed
     * container, which disposes each new subscription at once.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
