/*
 * Turns connectivity broadcasts into calls to one of two optional callbacks. Each broadcast that
 * carries extras recomputes a three-state flag and dispatches it. An unknown state calls neither
 * callback.
 */
package com.syvabex.driverprotection.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class ConnectivityReceiver : BroadcastReceiver() {

    private var connected: Boolean? = null

    private var onDisconnectedCallback: (() -> Unit)? = null
    private var onConnectedCallback: (() -> Unit)? = null

    private fun dispatchConnectionState() =
            when (connected) {
                true -> onConnectedCallback?.invoke()
                false -> onDisconnectedCallback?.invoke()
                else -> Unit
            }

    /**
     * Returns this receiver so the setters can be chained.
     */
    fun setOnConnectedCallback(callback: () -> Unit)
            = apply { this.onConnectedCallback = callback }

    fun setOnDisconnectedCallback(callback: () -> Unit)
            = apply { this.onDisconnectedCallback = callback }

    override fun onReceive(context: Context, intent: Intent?){
        intent?.extras ?: return //ignore empty intents

        // Example: an active network in the CONNECTED state gives true. Otherwise the result is
        // false only when EXTRA_NO_CONNECTIVITY is true, and null in every other case.
        connected = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.let {
            if (it.state == NetworkInfo.State.CONNECTED) true else null
        } ?: if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
            false else null

        dispatchConnectionState()
    }
}
