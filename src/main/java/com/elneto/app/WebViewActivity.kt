/*
 * Hosts one web page. The title and url arrive as extras written by createIntent, and onCreate
 * reads them back. The WebView loads the url inside the activity.
 */
package com.elneto.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.elneto.app.utiles.Log
import com.google.android.gms.analytics.GoogleAnalytics

/**
 * Shows a web page inside the app: the title in the toolbar, the url in a WebView that follows
 * its redirects itself.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setSupportActionBar(findViewById<Toolbar>(R.id.tool_bar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing title extra leaves a null title.
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)

        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView, rather than handing it
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up acts as back, so it closes the page rather than stepping back through the
            // WebView's history.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (!Log.debug) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this)
        }
    }

    companion object {
        /**
         * These keys are private, so callers build the intent through createIntent.
         */
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun createIntent(context: Context, title: String, url: String): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
    }
}
