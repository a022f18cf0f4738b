/*
 * Builds only NavigationViewModel, passing both providers to its constructor; any class that is
 * not a supertype of NavigationViewModel throws IllegalArgumentException.
 */
package com.fenratro.servicerainbow.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenratro.servicerainbow.data.repositories.PreferenceProvider
import com.fenratro.servicerainbow.data.repositories.ProxyProvider

class MainViewModelFactory(
    private val proxyProvider: ProxyProvider,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel::class.java yields a
        // NavigationViewModel.
        return if (modelClass.isAssignableFrom(NavigationViewModel::class.java)) {
            NavigationViewModel(proxyProvider, preferenceProvider) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
