package com.fenratro.servicerainbow

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Recursively applies the same enabled state to this view and every descendant, so a whole subtree
 * can be locked at once.
 */
fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) children.forEach { child -> child.setAllEnabled(enabled) }
}
