package com.fenratro.servicerainbow.ui.transparent

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.fenratro.servicerainbow.R

/**
 * A translucent screen laid over a shown interstitial, so that the ad can't be clicked; back
 * closes it.
 */
class TransparentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is all this activity sets, and no click handler is added here.
        setContentView(R.layout.ad_no)
    }
}
