/*
 * Holds Boolean LiveData signals; NavigationActivity sets only needLoadReward, to true, when its
 * dialog reports a reward.
 */
package com.fenratro.servicerainbow.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {

    val needLaunchConnectingLiveData = MutableLiveData<Boolean>()
    val timeConnectingEndedLiveData = MutableLiveData<Boolean>()
    val needUpdateProxy = MutableLiveData<Boolean>()

    val needShowAd = MutableLiveData<Boolean>()
    var needLoadReward = MutableLiveData<Boolean>()
}
