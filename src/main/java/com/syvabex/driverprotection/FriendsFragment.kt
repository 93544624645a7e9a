/*
 * Lists the signed-in user's friends from the Firestore subcollection users/{uid}/friends, sorted
 * by name and kept live by a snapshot listener added in onStart and removed in onStop. The
 * add-friend menu item leads from an email search dialog to a result dialog, whose Add button runs
 * a transaction writing entries on both users' sides. Tapping a friend runs syncFriend, which
 * refreshes the stored name and photo before opening FriendActivity, or re-links the entry by
 * email when the friend's user document is gone. onCreateView and onViewCreated must set firestore
 * and adapter before onStart uses them.
 */
package com.syvabex.driverprotection

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Transaction
import com.syvabex.driverprotection.utils.Friend
import com.syvabex.driverprotection.utils.FriendsAdapter
import com.syvabex.driverprotection.utils.GlideUtils
import kotlinx.android.synthetic.main.fragment_friends.*

class FriendsFragment : Fragment() {

    // Assigned in onCreateView, which runs before onStart, so loadFriends can already query it.
    private lateinit var firestore: FirebaseFirestore
    // Re-read on every onStart; null means nobody is signed in, and loadFriends then leaves the
    // list empty.
    private var currentUser: FirebaseUser? = null
    private var friendsListener: ListenerRegistration? = null

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: FriendsAdapter

    override fun onStart() {
        super.onStart()

        currentUser = FirebaseAuth.getInstance().currentUser
        loadFriends()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_friends, container, false)

        setHasOptionsMenu(true)

        firestore = FirebaseFirestore.getInstance()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize members
        layoutManager = LinearLayoutManager(activity)
        // Starts with no list. A tapped friend shows the progress bar, which syncFriend hides
        // again once the friend screen opens or an error is reported.
        adapter = FriendsAdapter(null, { selectedFriend ->
            friends_progress.visibility = View.VISIBLE
            syncFriend(selectedFriend)
        })

        friends_recyclerView.apply {
            // The this@FriendsFragment qualifier is needed because inside apply the bare names
            // refer to the RecyclerView's own layoutManager and adapter.
            layoutManager = this@FriendsFragment.layoutManager
            adapter = this@FriendsFragment.adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the add-friend item is handled here; the call still goes to super for the return
        // value.
        if (item?.itemId == R.id.main_add_friend) showSearchDialog()
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Pairs with the listener added in onStart, so no snapshot reaches the list while stopped;
        // there is none when nobody was signed in at the start.
        friendsListener?.remove()
        adapter.clearListeners()
        super.onStop()
    }

    private fun loadFriends() {
        // Clearing first keeps an earlier session's friends off screen while the new snapshot
        // loads or when nobody is signed in.
        adapter.setFriends(null)
        if (currentUser == null) return

        // The limit applies before the name sort. With more than 50 entries, the 50 shown are
        // those Firestore returns in its default document-id order, not the first 50 names.
        val query = firestore.collection("users/${currentUser?.uid}/friends").limit(50)
        friendsListener = query.addSnapshotListener(EventListener<QuerySnapshot> { snapshot, exception ->

            if (exception != null) {
                // On a listener error the list keeps whatever it last showed.
                Toast.makeText(context, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
                return@EventListener
            }
            val friends = ArrayList<Friend>()

            // Each document becomes a Friend keyed by its document id; missing fields stay null,
            // and a null snapshot yields an empty list.
            snapshot?.forEach { snap ->
                friends.add(Friend(
                        snap.id,
                        snap.getString("name"),
                        snap.getString("email"),
                        snap.getString("photoUrl"),
                        snap.getBoolean("authorized")
                ))
            }
            // Null names compare as empty strings, so they sort first.
            friends.sortWith(FriendNameComparator)
            adapter.setFriends(friends)
        })
    }

    @SuppressLint("InflateParams")
    private fun showSearchDialog() {
        val dialogTitle = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
        dialogTitle.setText(R.string.main_menu_add_friend)
        dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_friend, 0, 0, 0)

        val contentView = layoutInflater.inflate(R.layout.dialog_search_friend, null)
        val searchEditText = contentView.findViewById<EditText>(R.id.dialog_search_email)

        // Without an attached context no dialog is built.
        context?.let {
            val dialog: AlertDialog = AlertDialog.Builder(it)
                    .setCustomTitle(dialogTitle)
                    .setView(contentView)
                    .setPositiveButton(R.string.dialog_button_search, { _, _ ->
                        showAddFriendDialog(searchEditText.text.toString())
                    }).create()
            // Opens the keyboard together with the dialog so the email can be typed at once.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
            // Set after show because the listener clicks the positive button, which AlertDialog
            // only builds when it is shown.
            searchEditText.setOnEditorActionListener(SearchEditorActionListener(dialog))
        }
    }

    @SuppressLint("InflateParams")
    private fun showAddFriendDialog(email: String) {

        // Empty placeholder captured by the Add button's lambda and filled in when the lookup
        // returns; its id stays null until then, and the lambda checks for that.
        val friend = Friend()
        val dialogTitle = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
        dialogTitle.setText(R.string.main_menu_add_friend)
        dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_friend, 0, 0, 0)

        val contentView = layoutInflater.inflate(R.layout.dialog_search_friend_result, null) as ViewGroup

        context?.let {
            val dialog: AlertDialog = AlertDialog.Builder(it)
                    .setCustomTitle(dialogTitle)
                    .setView(contentView)
                    .setPositiveButton(R.string.dialog_button_add, { _, _ ->
                        if ((friend.id ?: "").isNotEmpty())
                            showFriendResult(friend)
                        else
                            Toast.makeText(context, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, null)
                    .create()
            dialog.show()

            val addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // Stays disabled until a matching user has been loaded into friend.
            addButton.isEnabled = false
            val closeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)

            // Children are read by position, so the layout must keep the progress bar, message and
            // result group in this order.
            val progressBar = contentView.getChildAt(0)
            val messageView = contentView.getChildAt(1) as TextView
            val resultLayout = contentView.getChildAt(2) as ViewGroup

            // Fetch user information
            firestore.collection("users").whereEqualTo("email", email).limit(1)
                    .get()
                    .addOnCompleteListener(OnCompleteListener<QuerySnapshot> { task ->
                        if (task.isSuccessful) {
                            // An unsuccessful task does nothing here; the failure listener added
                            // below handles it on the same task.
                            val result = task.result

                            // No match: the email exactly as typed appears in the not-found text,
                            // Add is removed and Cancel becomes Close.
                            if (result == null || result.isEmpty) {
                                progressBar.visibility = View.GONE
                                messageView.text = getString(R.string.main_dialog_could_not_find, email)
                                messageView.visibility = View.VISIBLE
                                addButton.visibility = View.GONE
                                closeButton.setText(R.string.dialog_button_close)
                            } else {
                                progressBar.visibility = View.GONE
                                val photoView = resultLayout.getChildAt(0) as ImageView
                                val nameView = resultLayout.getChildAt(1) as TextView
                                val emailView = resultLayout.getChildAt(2) as TextView

                                // With limit(1), only the first matching user is taken.
                                val snapshot = result.documents[0]
                                friend.id = snapshot.id
                                friend.name = snapshot.getString("name")
                                friend.email = snapshot.getString("email")
                                friend.photoUrl = snapshot.getString("photoUrl")
                                nameView.text = friend.name
                                emailView.text = getString(R.string.main_dialog_confirm_add, friend.email)

                                // If the fragment has left its activity, this returns before the
                                // result group is shown or Add is enabled, leaving a blank dialog
                                // with Add disabled.
                                val hostActivity = activity ?: return@OnCompleteListener
                                GlideUtils.requestManager(hostActivity)
                                        .loadString(friend.photoUrl)
                                        .setPlaceholder(R.drawable.ic_generic_photo)
                                        .circleCrop()
                                        .into(photoView)

                                resultLayout.visibility = View.VISIBLE
                                addButton.isEnabled = true
                            }
                        }
                    })
                    .addOnFailureListener(AddFriendErrorListener(progressBar, messageView, addButton, closeButton))
        }
    }

    // Refreshes a tapped friend from users/{id} and opens FriendActivity. When that document is
    // gone, it re-links the friend by email and calls itself again with the new id. The paths hide
    // friends_progress either directly or through openFriendActivity.
    private fun syncFriend(friend: Friend) {

        firestore.document("users/${friend.id}").get().addOnCompleteListener(OnCompleteListener<DocumentSnapshot> { userRefTask ->

            if (userRefTask.isSuccessful) {
                val userSnapshot = userRefTask.result

                if (userSnapshot != null && userSnapshot.exists()) {
                    val updatedName = userSnapshot.getString("name")
                    val updatedPhoto = userSnapshot.getString("photoUrl")

                    val values = HashMap<String, Any>()
                    // Only non-null values that differ are copied, both into the update map and
                    // into friend, so the opened screen sees them too.
                    if (updatedName != null && updatedName != friend.name) {
                        values["name"] = updatedName
                        friend.name = updatedName
                    }
                    if (updatedPhoto != null && updatedPhoto != friend.photoUrl) {
                        values["photoUrl"] = updatedPhoto
                        friend.photoUrl = updatedPhoto
                    }
                    // Writes only when the name or photo actually changed, e.g. a new photoUrl
                    // alone gives a one-field update; the entry's other fields stay.
                    if (values.size > 0)
                        // The update is not awaited; the screen opens whatever its outcome.
                        firestore.document("users/${currentUser?.uid}/friends/${friend.id}").update(values)

                    openFriendActivity(friend)
                } else {
                    // The friend's user document is gone: look the account up by email,
                    // link it under its current id and drop the stale entry
                    val updatedFriend = friend.withId("")
                    firestore.collection("users").whereEqualTo("email", friend.email).limit(1)
                            .get()
                            .continueWithTask(Continuation<QuerySnapshot, Task<Void>> { userTask ->
                                val userResult = userTask.result

                                if (userResult != null && !userResult.isEmpty) {
                                    updatedFriend.id = userResult.documents[0].id
                                    authorizeFriend(updatedFriend)
                                } else
                                    throw Exception(getString(R.string.main_dialog_friend_account_not_found))
                            })
                            .continueWithTask(Continuation<Void, Task<Void>> { task ->
                                val e = task.exception
                                // Entries under the stale id are deleted only after the new link
                                // was written; an earlier error is passed on unchanged.
                                if (e != null) throw e else removeFriend(friend)
                            })
                            .addOnSuccessListener(OnSuccessListener<Void> { syncFriend(updatedFriend) })
                            .addOnFailureListener(OnFailureListener { e ->
                                if (e.message == getString(R.string.main_dialog_friend_account_not_found))
                                    // Account not found: offer to remove the stale entry instead
                                    // of showing a toast.
                                    showFriendInfo(friend)
                                else
                                    Toast.makeText(context, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()

                                friends_progress.visibility = View.GONE
                            })
                }

            } else {
                friends_progress.visibility = View.GONE
                Toast.makeText(context, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun authorizeFriend(friend: Friend): Task<Void> {

        val myFriendRef = firestore.document("users/${currentUser?.uid}/friends/${friend.id}")
        val theirFriendRef = firestore.document("users/${friend.id}/friends/${currentUser?.uid}")
        return firestore.runTransaction(Transaction.Function<Void> { transaction ->

            if (currentUser?.uid == friend.id) {
                transaction[myFriendRef] = hashMapOf(
                        "authorize" to true,
                        "authorized" to true,
                        "selected" to true,
                        "timestamp" to FieldValue.serverTimestamp(),
                        "name" to friend.name,
                        "email" to friend.email,
                        "photoUrl" to friend.photoUrl
                )
            } else {
                // Firestore transactions need every read before any write, so both existence
                // checks come first.
                val myFriendExists = transaction[myFriendRef].exists()
                val theirFriendExists = transaction[theirFriendRef].exists()

                // A new entry starts with authorized false; an existing one only gets authorize
                // and selected set, keeping its other fields.
                if (!myFriendExists)
                    transaction[myFriendRef] = hashMapOf(
                            "authorize" to true,
                            "authorized" to false,
                            "selected" to true,
                            "timestamp" to FieldValue.serverTimestamp(),
                            "name" to friend.name,
                            "email" to friend.email,
                            "photoUrl" to friend.photoUrl
                    ) else transaction.update(myFriendRef, "authorize", true, "selected", true)

                if (theirFriendExists)
                    transaction.update(theirFriendRef, "authorized", true)
                else transaction[theirFriendRef] = hashMapOf(
                        "authorize" to false,
                        "authorized" to true,
                        "selected" to null,
                        "timestamp" to FieldValue.serverTimestamp(),
                        "name" to currentUser?.displayName,
                        "email" to currentUser?.email,
                        "photoUrl" to (currentUser?.photoUrl?.toString() ?: "")
                )
            }
            // Transaction.Function<Void> needs a return value, and null is the only Void.
            null
        })
    }

    // Deletes both sides of a friendship in one batch, so neither entry goes without the other;
    // for a self entry only one delete is queued.
    private fun removeFriend(friend: Friend): Task<Void> {
        val batch = firestore.batch()
        val friendRef = firestore.document("users/${currentUser?.uid}/friends/${friend.id}")
        batch.delete(friendRef)
        if (currentUser?.uid != friend.id) {
            val ref = firestore.document("users/${friend.id}/friends/${currentUser?.uid}")
            batch.delete(ref)
        }
        return batch.commit()
    }

    // Passes friend under the key "friend" and hides the progress bar shown when the item was
    // tapped.
    private fun openFriendActivity(friend: Friend) {
        val intent = Intent(activity, FriendActivity::class.java)
        intent.putExtra("friend", friend)
        startActivity(intent)
        friends_progress.visibility = View.GONE
    }

    // Dialogs

    @SuppressLint("inflateParams")
    private fun showFriendInfo(friend: Friend) {
        // Shown when a friend's account cannot be found by email; Remove starts removeFriend
        // without observing its result.
        val dialogTitle = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
        dialogTitle.setText(R.string.main_dialog_friend_info_title)
        val contentView = layoutInflater.inflate(R.layout.dialog_friend_not_found, null)

        context?.let {
            val dialog = AlertDialog.Builder(it)
                    .setCustomTitle(dialogTitle)
                    .setView(contentView)
                    .setPositiveButton(R.string.dialog_button_remove, { _, _ -> removeFriend(friend) })
                    .setNegativeButton(R.string.dialog_button_close, null)
                    .create()
            dialog.show()
        }
    }

    @SuppressLint("InflateParams")
    private fun showFriendResult(friend: Friend) {
        // The dialog opens with its progress bar before authorizeFriend runs; the success and
        // failure listeners then swap it for the outcome message, reopening the dialog if it was
        // closed meanwhile.
        val dialogTitle = layoutInflater.inflate(R.layout.dialog_custom_title, null) as TextView
        dialogTitle.setText(R.string.main_menu_add_friend)
        dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_friend, 0, 0, 0)
        val contentView = layoutInflater.inflate(R.layout.dialog_friend_result, null) as ViewGroup

        context?.let {
            val dialog: AlertDialog = AlertDialog.Builder(it)
                    .setCustomTitle(dialogTitle)
                    .setView(contentView)
                    .setPositiveButton(R.string.dialog_button_close, null)
                    .create()
            dialog.show()

            // Children are read by position: the progress bar first, the message second.
            val progressBar = contentView.getChildAt(0)
            val messageView = contentView.getChildAt(1) as TextView

            authorizeFriend(friend)
                    .addOnSuccessListener(AddFriendSuccessListener(dialog, messageView, progressBar))
                    .addOnFailureListener(AddFriendFailureListener(dialog, messageView, progressBar))
        }

    }
}
