/*
 * Shows the signed-in Firebase user's photo, display name and email, lets the name be edited and
 * saved, and lets the account be deleted. onCreate fills the screen from the FirebaseAuth current
 * user and records its name as originalName. Back and up navigation compare the normalized field
 * against originalName and offer a save dialog when they differ. Saving updates the Auth profile
 * first and only then writes the name to the Firestore users document. Deletion runs only after a
 * confirm dialog.
 */
package com.syvabex.driverprotection

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.syvabex.driverprotection.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_user.*

class UserActivity : AppCompatActivity() {

  // Set in showUserInfo; the safe calls below do nothing while it is null.
  private var user: FirebaseUser? = null
  // The last name known to be saved; hasNameChanged compares against it, and it takes a new value
  // only once the Auth profile update succeeds.
  private var originalName: String = ""

  // Disables the field while saving, updates the Auth display name, then on success mirrors it
  // into Firestore. finishAfter is true from the save dialog and false from the save menu item,
  // and the screen closes only after the requests settle.
  private fun updateUserName(finishAfter: Boolean) {
    user_name_edittext.isEnabled = false

    //show progressbar
    user_progressbar.visibility = View.VISIBLE


    //update userName
    val newName = user_name_edittext.text.toString()

    val profileUpdates = UserProfileChangeRequest.Builder()
        .setDisplayName(newName)
        .build()

    user?.updateProfile(profileUpdates)
        ?.addOnCompleteListener { task ->
          if (task.isSuccessful) {
            //update userName in database
            originalName = newName
            // The user's document in the users collection, keyed by the Auth uid.
            val documentUrl = "users/${user?.uid}"
            val documentReference = FirebaseFirestore.getInstance().document(documentUrl)
            // The field is re-enabled, the progress bar hidden and finishAfter honoured whether the
            // Firestore write succeeds or fails; a failure is told.
            documentReference.update("name", newName)
                .addOnCompleteListener {
                  if (!it.isSuccessful)
                    Toast.makeText(this, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
                  user_name_edittext.isEnabled = true
                  user_progressbar.visibility = View.GONE

                  //return to previous activity
                  if (finishAfter) finish()
                }

          } else {
            Toast.makeText(this, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
            user_name_edittext.isEnabled = true
            user_progressbar.visibility = View.GONE

            //return to previous activity
            if (finishAfter) finish()
          }
        }


  }

  private fun showUserInfo() {
    //get user info
    user = FirebaseAuth.getInstance().currentUser
    // Without a signed-in user there is nothing to show, so the screen closes before any view is
    // filled.
    if (user == null) {
      finish()
      return
    } else originalName = user?.displayName ?: ""

    //photo
    GlideUtils.requestManager(this)
        .loadUri(user?.photoUrl)
        .setPlaceholder(R.drawable.ic_generic_photo)
        .centerCrop()
        .into(user_photo_imageview)

    //imie
    user_name_edittext.setText(originalName)

    //email
    user_email_value.text = user?.email

  }

  // Trims the name and collapses whitespace runs, so '  Ann   Lee ' becomes 'Ann Lee'. It writes
  // the cleaned text back into the field so that the value later saved matches, then reports
  // whether it differs from originalName.
  private fun hasNameChanged(): Boolean {
    var newName = user_name_edittext.text.toString()
    newName = newName.trim().replace("\\s+".toRegex(), " ")

    user_name_edittext.setText(newName)
    return originalName != newName
  }

  @SuppressLint("InflateParams")
  private fun showSaveDialog() {
    val titleTextView = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
    titleTextView.setText(R.string.dialog_save_title)

    // Save stores the name and then closes the screen; No discards the edit and closes.
    AlertDialog.Builder(this)
        .setCustomTitle(titleTextView)
        .setMessage(R.string.dialog_save_message)
        .setPositiveButton(R.string.dialog_button_save) { _, _ -> updateUserName(true) }
        .setNegativeButton(R.string.dialog_button_no) { _, _ -> finish() }
        .create().show()
  }

  // Deletes the Firebase Auth account. The progress bar shown by the delete dialog is hidden on
  // either outcome, and the screen stays open on failure.
  private fun performAccountDeletion() {
    user?.delete()
        ?.addOnCompleteListener { taskUser ->
          user_progressbar.visibility = View.GONE

          if (taskUser.isSuccessful) {
            //show message
            Toast.makeText(this, R.string.user_toast_account_deleted, Toast.LENGTH_SHORT).show()

            //return to previous activity
            finish()
          } else {
            //show message
            Toast.makeText(this, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()

          }
        }
  }

  override fun onBackPressed() {
    // Asks to save only when the normalized name differs; otherwise leaves directly.
    if (hasNameChanged()) showSaveDialog()
    else finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user)

    showUserInfo()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_user, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // The up button behaves like back and consumes the event.
    if (item?.itemId == android.R.id.home) {
      if (hasNameChanged()) showSaveDialog()
      else finish()
      return true

    } else if (item?.itemId == R.id.action_save) {
      // Saving from the menu keeps the screen open; with an unchanged name nothing happens.
      if (hasNameChanged()) updateUserName(false)
    }
    return super.onOptionsItemSelected(item)
  }

  @SuppressLint("InflateParams")
  fun showDeleteAccountDialog(view: View) {
    val titleTextView = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
    titleTextView.setText(R.string.user_delete_account)

    AlertDialog.Builder(this)
        .setCustomTitle(titleTextView)
        .setMessage(R.string.user_dialog_delete_message)
        .setPositiveButton(R.string.dialog_button_delete) { _, _ ->
          user_progressbar.visibility = View.VISIBLE
          performAccountDeletion()
        }
        .setNegativeButton(R.string.dialog_button_no, null)
        .create().show()
  }
}
