/*
 * Reports a failed add-friend transaction in the result dialog: it reopens the dialog if the user
 * already dismissed it, then swaps the spinner for the error text with an error icon drawn above
 * it.
 */
package com.syvabex.driverprotection

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener

internal class AddFriendFailureListener(private val dialog: AlertDialog,
                                        private val messageView: TextView,
                                        private val progressBar: View) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (!dialog.isShowing) dialog.show()
        messageView.setText(R.string.main_dialog_error)
        messageView.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_error_48, 0, 0)
        progressBar.visibility = View.GONE
        messageView.visibility = View.VISIBLE
    }
}
