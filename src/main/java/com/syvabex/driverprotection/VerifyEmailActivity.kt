/*
 * Handles email verification for the current Firebase user. It shows the address the mail went to
 * and lets the user resend it at most once per ten minutes, recheck the status, or sign out. Each
 * onStart and each refresh tap reloads the Firebase user, and once the user reports verified,
 * MainActivity restarts as a fresh task. The last successful send time is kept in the last_values
 * preferences, so the wait survives restarts.
 */
package com.syvabex.driverprotection

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import android.widget.Toast
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.android.synthetic.main.activity_verify_email.*

class VerifyEmailActivity : AppCompatActivity() {

  // Private preferences file last_values; holds last_email_resend_time in epoch milliseconds.
  private lateinit var mPrefs: SharedPreferences
  private var user: FirebaseUser? = null

  private fun showDialogByIds(@StringRes titleId: Int, @StringRes messageId: Int) {
    showDialog(getString(titleId), getString(messageId))
  }

  @SuppressLint("InflateParams")
  private fun showDialog(title: String, message: String) {
    val titleTextView = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
    titleTextView.text = title

    AlertDialog.Builder(this)
        .setCustomTitle(titleTextView)
        .setMessage(message)
        .setPositiveButton(R.string.dialog_button_ok, null)
        .create().show()
  }


  // Starts an asynchronous status check and re-enables resend at once, without waiting for the
  // reload.
  private fun refreshState() {
    checkEmailVerified()
    resendButton.isEnabled = true
  }

  private fun checkEmailVerified() {
    // reload fetches the account again, so isEmailVerified reflects a link clicked in the mail;
    // nothing happens on failure or while the account is still unverified.
    user?.reload()?.addOnSuccessListener {
      if (user?.isEmailVerified == true) {
        //open MainActivity in a new task
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task drops this screen from the back stack, so back cannot return to it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
      }
    }
  }

  private fun resendEmailIfAllowed() {
    //do not send too often: wait for 10min (600000ms) since last sending
    val lastSentTimeMs = mPrefs.getLong("last_email_resend_time", 0)
    val nowMs = System.currentTimeMillis()
    // The stored time is 0 before any send, so the first request passes. A send at T blocks a tap
    // at T+300000, since 300000 is not above 600000, and allows one at T+600001.
    if (nowMs - lastSentTimeMs > 600000) {
      user?.sendEmailVerification()
          ?.addOnSuccessListener {
            // The time is stored only on success, so a failed send does not start the wait.
            mPrefs.edit().putLong("last_email_resend_time", nowMs).apply()
            showDialogByIds(R.string.verify_dialog_email_title, R.string.verify_dialog_email_sent)
          }
          ?.addOnFailureListener {
            resendButton.isEnabled = true
            Toast.makeText(this, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
          }
    } else {
      // The resend button stays disabled here until the next refreshState.
      showDialogByIds(R.string.verify_dialog_email_title, R.string.verify_dialog_email_not_sent)
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_verify_email)

    mPrefs = getSharedPreferences("last_values", Context.MODE_PRIVATE)
    user = FirebaseAuth.getInstance().currentUser
    // The address is empty when no user is signed in.
    emailSentTextView.text = getString(R.string.verify_email_sent, user?.email ?: "")

    resendButton.setOnClickListener {
      // The button stays disabled until refreshState runs again, from onStart or the refresh
      // button, or until a send fails.
      it.isEnabled = false
      resendEmailIfAllowed()
    }

    refreshButton.setOnClickListener {
      refreshState()
    }

    changeButton.setOnClickListener {
      // After sign-out succeeds, MainActivity starts in a fresh task that replaces this screen; on
      // failure nothing changes.
      AuthUI.getInstance()
          .signOut(this)
          .addOnCompleteListener { task ->
            if (task.isSuccessful) {
              val intent = Intent(this, MainActivity::class.java)
              intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
              startActivity(intent)
            }
          }
    }
  }

  override fun onStart() {
    super.onStart()

    // Runs on each return to the screen, so a verification done in a mail app is noticed on coming
    // back.
    refreshState()
  }
}
