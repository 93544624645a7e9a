package com.syvabex.driverprotection.utils

/**
 * Connection data class
 */
data class UserStatus(
        var isOnline: Boolean = false,
        var isPremium: Boolean = false,
        var premiumTime: com.google.firebase.Timestamp? = null,
        var availableTime: com.google.firebase.Timestamp? = null
)
