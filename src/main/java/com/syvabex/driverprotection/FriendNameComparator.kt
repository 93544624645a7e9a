/*
 * Orders friends by name, case-sensitively; a null name counts as empty and sorts first.
 */
package com.syvabex.driverprotection

import com.syvabex.driverprotection.utils.Friend

internal object FriendNameComparator : Comparator<Friend> {
    override fun compare(first: Friend, second: Friend) = (first.name ?: "").compareTo(second.name ?: "")
}
