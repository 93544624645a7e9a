/*
 * Handles a failed email lookup in the add-friend dialog: it hides the spinner, shows the generic
 * error text, removes the Add button and relabels the remaining button Close, so the user can only
 * dismiss.
 */
package com.syvabex.driverprotection

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener

internal class AddFriendErrorListener(private val progressBar: View,
                                      private val messageView: TextView,
                                      private val addButton: Button,
                                      private val closeButton: Button) : OnFailureListener {
    override fun onFailure(e: Exception) {
        progressBar.visibility = View.GONE
        messageView.setText(R.string.main_dialog_error)
        messageView.visibility = View.VISIBLE
        addButton.visibility = View.GONE
        closeButton.setText(R.string.dialog_button_close)
    }
}
