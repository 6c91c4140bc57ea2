package com.lorrenia.quasato.web

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams
import org.json.JSONObject

/**
 * A web page in a fragment: a navigation bar (back, title) over a WebView that loads the url
 * argument. The page reaches the handlers added by [addJsHandler] (JsBridgeHandlers' set) through
 * the script object [BRIDGE_NAME]: `QuasatoBridge.call(method, json, callbackId)`; a handler's
 * answer comes back through `window.onBridgeResult(callbackId, success, payload)`.
 */
class WebFragment : BaseFragment() {

    companion object {
        const val BRIDGE_NAME = "QuasatoBridge"
        private const val KEY_URL = "key_url"

        fun newInstance(url: String): WebFragment {
            val fragment = WebFragment()
            fragment.arguments = Bundle().apply { putString(KEY_URL, url) }
            return fragment
        }
    }

    private val handlers = HashMap<String, JsonMethodHandler>()

    private lateinit var webView: WebView
    private lateinit var navigation: View
    private lateinit var titleView: TextView
    private lateinit var backView: ImageView
    private var loadingDialog: LoadingDialog? = null

    fun addJsHandler(name: String, handler: JsonMethodHandler) {
        handlers[name] = handler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigation = view.findViewById(R.id.web_navigation)
        titleView = view.findViewById(R.id.web_title)
        backView = view.findViewById(R.id.web_back)
        webView = view.findViewById(R.id.web_view)
        backView.setOnClickListener { handleBackPressed() }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open in this page, not in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleView.text = title
            }
        }
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        JsBridgeHandlers.register(this)
        webView.loadUrl(arguments?.getString(KEY_URL) ?: "")
    }

    /**
     * Goes back in the page's history; with none left, closes the screen. Either way the key is
     * used up.
     */
    fun handleBackPressed(): Boolean {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            activity?.finish()
        }
        return true
    }

    fun getWebTitle(): String = titleView.text?.toString() ?: ""

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setNavigationColor(color: String) {
        navigation.setBackgroundColor(Color.parseColor(color))
    }

    fun setNavigationTextColor(color: String) {
        val value = Color.parseColor(color)
        titleView.setTextColor(value)
        backView.setColorFilter(value)
    }

    fun showNavigation(show: Boolean) {
        navigation.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showLoadingDialog(show: Boolean) {
        if (show) {
            val dialog = loadingDialog ?: LoadingDialog(requireContext()).also { loadingDialog = it }
            dialog.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    /** textColorIsDark: the status bar draws its text and icons dark (for a light page). */
    fun setStatusBarStyle(textColorIsDark: Boolean) {
        StatusBarUtils.setLightStatusBar(activity?.window, textColorIsDark)
    }

    fun showShareSheet(data: WebShareData) {
        val params = ShareParams(title = data.title, link = data.link, imageUrl = data.imageUrl, content = data.content)
        ShareHelper4.showShareSheet(params, ShareHelper2.getShareChannels())
    }

    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        webView.removeJavascriptInterface(BRIDGE_NAME)
        JsBridgeHandlers.dispose()
        webView.destroy()
        super.onDestroyView()
    }

    /** Runs a handler on the main thread and answers the page. */
    private fun dispatch(method: String?, json: String?, callbackId: String?) {
        if (!isLoadedOrigin()) {
            return
        }
        val handler = handlers[method]
        if (handler == null) {
            reply(callbackId, false, JSONObject.quote("no handler: $method"))
            return
        }
        val callback = object : JsonMethodHandler.ResultCallback() {
            override fun onSuccess(json: String?) {
                reply(callbackId, true, if (json.isNullOrEmpty()) "null" else json)
            }

            override fun onFailure(reason: String?) {
                reply(callbackId, false, JSONObject.quote(reason ?: ""))
            }
        }
        try {
            handler.handle(json, callback)
        } catch (e: Exception) {
            callback.onFailure(e.message)
        }
    }

    /** True when the page shown has the same scheme, host and port as the url argument. */
    private fun isLoadedOrigin(): Boolean {
        val expected = Uri.parse(arguments?.getString(KEY_URL) ?: return false)
        val current = Uri.parse(webView.url ?: return false)
        return expected.scheme == current.scheme && expected.host == current.host && expected.port == current.port
    }

    private fun reply(callbackId: String?, success: Boolean, payload: String) {
        if (callbackId.isNullOrEmpty() || !isAdded) {
            return
        }
        webView.post {
            webView.evaluateJavascript("window.onBridgeResult && window.onBridgeResult(${JSONObject.quote(callbackId)}, $success, $payload)", null)
        }
    }

    private inner class Bridge {
        /** Called by the page on a WebView thread; the handler runs on the main thread. */
        @JavascriptInterface
        fun call(method: String?, json: String?, callbackId: String?) {
            webView.post { dispatch(method, json, callbackId) }
        }
    }
}
