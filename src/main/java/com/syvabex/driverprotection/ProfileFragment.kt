/*
 * Shows the friend held by the hosting FriendActivity (photo, name, email, and the email again in
 * the toolbar) and lets the user remove that friendship. The remove button opens a confirmation
 * dialog. Confirming deletes the friendship documents in one Firestore batch and shows a progress
 * bar. When the batch completes, it either finishes the activity or shows an error and hides the
 * progress bar. The friend field is set in onCreateView and read later by removeFriend.
 */
package com.syvabex.driverprotection

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.syvabex.driverprotection.utils.Friend
import com.syvabex.driverprotection.utils.GlideUtils

class ProfileFragment : Fragment() {

    /**
     * Set from the host activity in onCreateView and null before that; the name, email, photo and
     * document paths all read it through ?. calls.
     */
    private var friend: Friend? = null

    @SuppressLint("inflateParams")
    private fun showRemoveFriendDialog() {

        val inflater = layoutInflater

        // A dialog has no parent view, so the title is inflated with a null root, which the
        // SuppressLint annotation covers.
        val title = inflater
                .inflate(R.layout.dialog_custom_title, null) as TextView
        title.setText(R.string.profile_remove_friend)

        // The context is null once the fragment is detached, and then no dialog is shown.
        val context = context
        if (context == null)
            return

        // The positive button starts the removal and shows the progress bar. The negative button
        // has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setMessage(R.string.profile_dialog_remove_message)
                .setPositiveButton(R.string.dialog_button_remove
                ) { _, _ ->
                    removeFriend()
                    view!!.findViewById<ProgressBar>(R.id.profile_progress)
                            .visibility = View.VISIBLE
                }
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create()
                .show()
    }

    private fun removeFriend() {

        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser

        val db = FirebaseFirestore.getInstance()
        // A batch applies both deletes together or neither of them, so a link cannot be left in
        // only one direction.
        val batch = db.batch()

        // Example: if the friend id equals the current uid, both paths name this same document, so
        // only this delete is added.
        batch.delete(db.document("users/${currentUser?.uid}/friends/${friend?.id}"))
        // remove the reverse link too, unless the friend is the current user
        if (currentUser?.uid != friend?.id) {
            batch.delete(db.document("users/${friend?.id}/friends/${currentUser?.uid}"))
        }

        // On success the hosting activity is finished, so the progress bar shown from the dialog
        // is only hidden again on failure. The host is kept, because the user may leave this
        // fragment before the batch completes.
        val host = activity
        batch.commit()
                .addOnCompleteListener(object : com.google.android.gms.tasks.OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            Toast.makeText(host, R.string.profile_removed, Toast.LENGTH_SHORT).show()
                            host?.finish()
                        } else {
                            Toast.makeText(host, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
                            // The fragment view may already be destroyed when the batch fails; the
                            // ?. calls then skip hiding the bar.
                            view?.findViewById<ProgressBar>(R.id.profile_progress)?.visibility = View.INVISIBLE
                        }
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile, group, false)

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

        // Throws a ClassCastException unless the host is a FriendActivity.
        val context = activity as FriendActivity
        friend = context.friend

        // The toolbar's last-seen text view is reused here to show the friend's email.
        activity?.findViewById<Toolbar>(R.id.toolbar)
                ?.findViewById<TextView>(R.id.map_toolbar_last_seen)
                ?.text = friend?.email

        GlideUtils.requestManager(context)
                .loadString(friend?.photoUrl)
                .fitCenter()
                .into(view.findViewById<ImageView>(R.id.profile_photo))

        view.findViewById<TextView>(R.id.profile_name).text = friend?.name
        view.findViewById<TextView>(R.id.profile_email).text = friend?.email

        view.findViewById<Button>(R.id.profile_remove)
                .setOnClickListener { showRemoveFriendDialog() }

        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Hides the update item while this profile is shown.
        menu?.findItem(R.id.menu_friend_update)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
    }
}
