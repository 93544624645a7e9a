/*
 * Reports a completed add-friend transaction in the result dialog: it reopens the dialog if the
 * user dismissed it meanwhile, then replaces the spinner with the added message and a done icon
 * drawn above the text.
 */
package com.syvabex.driverprotection

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener

internal class AddFriendSuccessListener(private val dialog: AlertDialog,
                                        private val messageView: TextView,
                                        private val progressBar: View) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        if (!dialog.isShowing) dialog.show()
        messageView.setText(R.string.main_dialog_added)
        messageView.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_done_48, 0, 0)
        progressBar.visibility = View.GONE
        messageView.visibility = View.VISIBLE
    }
}
