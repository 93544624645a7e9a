/*
 * Lets the keyboard's search action submit the search dialog by clicking its positive button; only
 * that action is consumed, and other actions fall through to default handling.
 */
package com.syvabex.driverprotection

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class SearchEditorActionListener(private val dialog: AlertDialog) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            true
        } else {
            false
        }
    }
}
