/*
 * Lets ViewModelProvider create ConnectViewModel with this factory's ProxyProvider.
 * isAssignableFrom also accepts ViewModel or any supertype of ConnectViewModel, and those requests
 * get a ConnectViewModel as well.
 */
package com.fenratro.servicerainbow.ui.connect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenratro.servicerainbow.data.repositories.ProxyProvider

/**
 * Builds only ConnectViewModel; any other ViewModel class throws IllegalArgumentException.
 */
class ConnectViewModelFactory(private val proxyProvider: ProxyProvider) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(ConnectViewModel::class.java)) {
            // The cast is unchecked, and it holds because only ConnectViewModel or one of its
            // supertypes reaches this branch.
            ConnectViewModel(proxyProvider) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
