/*
 * Lets ViewModelProvider create ServersViewModel with this factory's ProxyProvider.
 * isAssignableFrom also accepts ViewModel or any supertype of ServersViewModel, and those requests
 * get a ServersViewModel as well.
 */
package com.fenratro.servicerainbow.ui.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenratro.servicerainbow.data.repositories.ProxyProvider

/**
 * Builds only ServersViewModel; any other ViewModel class throws IllegalArgumentException.
 */
class ServersViewModelFactory(private val proxyProvider: ProxyProvider) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(ServersViewModel::class.java)) {
            // The cast is unchecked, and it holds because only ServersViewModel or one of its
            // supertypes reaches this branch.
            ServersViewModel(proxyProvider) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
