// Stand-in for Firebase Analytics, which is not served: it records nothing.
package com.google.firebase.analytics.ktx

import com.google.firebase.ktx.Firebase

class FirebaseAnalytics internal constructor()

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
