package com.syvabex.driverprotection.utils

/**
 * Connection data class
 */
data class ShareConnection(
        var isOnline: Boolean = false,
        var isPremium: Boolean = false,
        var premiumTime: com.google.firebase.i? = null,
        var availableTime: com.google.firebase.i? = null
)
