/*
 * Shows a privacy policy page in a WebView under a fixed title, with a back button that pops the
 * navigation back stack.
 */
package com.fenratro.servicerainbow.ui.pr

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fenratro.servicerainbow.R

class PrivacyFragment : Fragment(R.layout.privacy) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.title).setText(R.string.privacy)
        requireView().findViewById<WebView>(R.id.webView).apply {
            // A plain WebViewClient keeps links that are followed inside this WebView instead of
            // handing them to an outside browser.
            webViewClient = WebViewClient()
            settings.apply {
                // Lets the page's viewport meta tag set the layout width.
                useWideViewPort = true
            }
        }
        requireView().findViewById<WebView>(R.id.webView).loadUrl("https://privacy.example/policy/")
    }
}
