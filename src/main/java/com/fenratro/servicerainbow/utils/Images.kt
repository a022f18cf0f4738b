/*
 * Loads a PNG from the app's assets into an ImageView via Picasso, appending ".png" to the given
 * name.
 */
package com.fenratro.servicerainbow.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

object Images {

    fun loadFromAsset(imageView: ImageView, file: String) {
        Picasso.get()
            .load("file:///android_asset/$file.png")
            .into(imageView)
    }

}
