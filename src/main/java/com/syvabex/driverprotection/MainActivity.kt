/*
 * Acts as the entry screen: on each resume it checks the network, then the sign-in state, and
 * sends the user to sign-in, e-mail verification or the friends list. When offline it hides the
 * content, shows a warning and registers a receiver that repeats the check once a connection
 * appears. onPause unregisters that receiver. The sign-in result comes back in onActivityResult,
 * which sends a verification e-mail for new unverified accounts and stores the send time in
 * preferences. onCreate sets up ads, Firestore settings and preferences before any of this runs.
 */
package com.syvabex.driverprotection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.syvabex.driverprotection.utils.ConnectivityReceiver
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Arrays

class MainActivity : AppCompatActivity() {
   companion object {
      /**
       * Matches the FirebaseUI sign-in result in onActivityResult.
       */
      const val RC_SIGN_IN = 251
   }

   /**
    * Preferences file "last_values"; here it only gets "last_email_resend_time" in milliseconds.
    */
   private lateinit var mPrefs: SharedPreferences

   private lateinit var mFirestore: FirebaseFirestore
   private var user: FirebaseUser? = null
   /**
    * Non-null only while waiting for a connection.
    */
   private var connectivityReceiver: ConnectivityReceiver? = null

   private fun showFragment(fragment: Fragment) {
      supportFragmentManager.beginTransaction().replace(R.id.main_frame_container, fragment).commit()
   }

   private fun checkAuthState() {
      user = FirebaseAuth.getInstance().currentUser
      if (user == null) {
         startSignIn()
      } else if (user != null && user?.isEmailVerified == false) {
         openVerifyEmail()
      } else {
         // The friends list is added only when no fragment is attached, so repeated resumes keep
         // the existing one.
         with(supportFragmentManager.fragments) {
            if (size == 0) {
               showFragment(FriendsFragment())
            }
         }
      }

      // Runs after every branch, including while the sign-in screen is being started.
      main_frame_container.visibility = View.VISIBLE
      main_internet_warning.visibility = View.GONE
   }

   private fun startSignIn() {
      val providers = Arrays.asList(
         AuthUI.IdpConfig.EmailBuilder().build(),
         AuthUI.IdpConfig.GoogleBuilder().build()
      )
      // The same URL serves as both terms and privacy links; the result returns with RC_SIGN_IN.
      startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setLogo(R.drawable.ic_logo_128)
         .setTheme(R.style.LoginTheme).setTosAndPrivacyPolicyUrls(
            getString(R.string.privacy_policy_url),
            getString(R.string.privacy_policy_url)
         ).setIsSmartLockEnabled(true, true).build(), RC_SIGN_IN
      )
   }

   /**
    * After a successful sign-out the sign-in flow starts again; a failed sign-out leaves the
    * screen as it is.
    */
   private fun signOut() {
      AuthUI.getInstance().signOut(this)
         .addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
               if (task.isSuccessful) {
                  startSignIn()
               }
            }
         })
   }

   private fun openVerifyEmail() {
      val intent = Intent(this, VerifyEmailActivity::class.java)
      // CLEAR_TASK with NEW_TASK removes this activity from the task, so Back does not return
      // here.
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
   }

   private fun isNetworkConnected(): Boolean {
      val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val activeNetwork = cm.activeNetworkInfo

      // A null active network counts as offline.
      return activeNetwork != null && activeNetwork.isConnected
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      if (requestCode == RC_SIGN_IN) {
         val response = IdpResponse.fromResultIntent(data)

         // On any result other than OK without an error, nothing happens here; onResume then runs
         // checkAuthState, which starts sign-in again while no user exists.
         if (resultCode == Activity.RESULT_OK) {
            user = FirebaseAuth.getInstance().currentUser
            val firebaseUser = user ?: return

            val userMetadata = firebaseUser.metadata

            // Freshly created account that is not yet verified: the verification e-mail goes out
            if (userMetadata != null && userMetadata.lastSignInTimestamp == userMetadata.creationTimestamp && firebaseUser.isEmailVerified == false) {
               firebaseUser.sendEmailVerification().addOnSuccessListener(object : OnSuccessListener<Void> {
                  override fun onSuccess(task: Void?) {
                     val lastTime = System.currentTimeMillis()
                     // Saves when the e-mail was sent, e.g. 1700000000000 ms.
                     mPrefs.edit().putLong("last_email_resend_time", lastTime).apply()
                  }
               })
            }

            // Unverified users are sent to verification by the checkAuthState call in the onResume
            // that follows.
            if (firebaseUser.isEmailVerified == true) showFragment(FriendsFragment())
         } else if (response?.error != null) {
            Toast.makeText(this, R.string.toast_error_occurred, Toast.LENGTH_SHORT).show()
            finish()
         }
      }
   }


   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_main)

      MobileAds.initialize(this, getString(R.string.admob_app_id))

      mFirestore = FirebaseFirestore.getInstance()

      // Firestore rejects new settings once the instance has been used, for example when this
      // activity is created again in the same process; the exception is printed and the earlier
      // settings stay.
      try {
         val settings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).setTimestampsInSnapshotsEnabled(true).build()
         mFirestore.firestoreSettings = settings
      } catch (e: IllegalStateException) {
         e.printStackTrace()
      }

      mPrefs = getSharedPreferences("last_values", MODE_PRIVATE)
   }

   override fun onCreateOptionsMenu(menu: Menu?): Boolean {
      menuInflater.inflate(R.menu.menu_main, menu)
      return true
   }

   override fun onOptionsItemSelected(item: MenuItem?): Boolean {
      when (item?.itemId) {
         R.id.main_sign_out -> signOut()
         R.id.main_edit_account -> startActivity(Intent(this, UserActivity::class.java))
      }
      // The base result is returned even for items handled above.
      return super.onOptionsItemSelected(item)
   }

   override fun onPause() {
      connectivityReceiver?.let { unregisterReceiver(it) }
      connectivityReceiver = null
      super.onPause()
   }

   override fun onResume() {
      super.onResume()

      if (isNetworkConnected()) {
         checkAuthState()
      } else {
         // The callback unregisters itself after the first connection and clears the field, so
         // onPause does not unregister it a second time.
         connectivityReceiver = ConnectivityReceiver().setOnConnectedCallback {
            checkAuthState()

            unregisterReceiver(connectivityReceiver)
            connectivityReceiver = null
         }
         registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

         // These stay this way until checkAuthState swaps them back.
         main_frame_container.visibility = View.GONE
         main_internet_warning.visibility = View.VISIBLE
      }
   }
}
