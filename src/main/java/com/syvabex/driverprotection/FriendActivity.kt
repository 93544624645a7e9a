/*
 * Shows one friend's screen: a toolbar with the friend's name and photo, a bottom navigation that
 * swaps three fragments in one container, and optional banner and interstitial ads. The Friend
 * comes in through the intent in onCreate, and the first onResume with a signed-in user shows the
 * location tab. A tab switch stores its item id in selectedItemId. When an interstitial is shown,
 * its close callback uses that id to finish the switch. Ads load only after the friend's Firestore
 * connection document is read, and failed loads retry through one shared Handler that onDestroy
 * clears.
 */
package com.syvabex.driverprotection

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.syvabex.driverprotection.utils.Friend
import com.syvabex.driverprotection.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_friend.*
import kotlinx.android.synthetic.main.activity_friend.view.*

class FriendActivity : AppCompatActivity() {
   // Set from the intent extra in onCreate; reading it before then throws, since it is lateinit.
   lateinit var friend: Friend

   private var user: FirebaseUser? = null
   var locationRequested = false
   // Lets only the first onResume show the location tab, so coming back to the screen keeps the
   // tab the user chose.
   private var initialized = false
   private var interstitialAd: InterstitialAd? = null
   // Last tapped navigation id, read later by the interstitial's onAdClosed; its start value 0
   // matches no branch of showFragment.
   private var selectedItemId = 0
   // Created with the activity, so its delayed retries run on the main thread until onDestroy
   // removes them.
   private val handler: Handler = Handler()

   // Sets the title and builds a new fragment for the given navigation id; it returns false for
   // any other id, and the navigation listener passes that false back, which leaves the item
   // unselected.
   private fun showFragment(id: Int): Boolean {
      val fragment: Fragment
      when (id) {
         R.id.bottom_navigation_location -> {
            setTitle(R.string.bottom_navigation_location)
            fragment = LocationFragment()
         }
         R.id.bottom_navigation_history -> {
            setTitle(R.string.bottom_navigation_history)
            fragment = HistoryFragment()
         }
         R.id.bottom_navigation_log -> {
            setTitle(R.string.bottom_navigation_profile)
            fragment = ProfileFragment()
         }
         else -> return false
      }

      supportFragmentManager.beginTransaction().replace(R.id.friend_frame_container, fragment).commit()
      return true
   }

   private fun loadBannerAd() {
      // The banner is made visible before the request, so the space is taken even while loading.
      adView.visibility = View.VISIBLE

      val adRequest = AdRequest.Builder()
         .addTestDevice("257A4325D845A239844EB9C8F8076086")
         .addTestDevice("8E687BEE6B58AEB654E591FD9F8F169A")
         .addTestDevice("D54D6D5DE7DB1CA6B578B5FBF85C834F").build()

      adView.loadAd(adRequest)

      adView.setAdListener(object : AdListener() {
         override fun onAdFailedToLoad(errorCode: Int) {
            // Retries after 10000 ms (10 s) and keeps doing so on every failure until a load
            // succeeds or onDestroy clears the handler.
            handler.postDelayed({ loadBannerAd() }, 10000)
         }
      })
   }

   private fun loadInterstitialAd() {
      // Each call builds a new ad object and drops the reference to the previous one.
      interstitialAd = InterstitialAd(this)
      interstitialAd?.setAdUnitId(getString(R.string.interstitial_friend_ad_unit_id))

      val adRequest = AdRequest.Builder()
         .addTestDevice("257A4325D845A239844EB9C8F8076086")
         .addTestDevice("8E687BEE6B58AEB654E591FD9F8F169A")
         .addTestDevice("D54D6D5DE7DB1CA6B578B5FBF85C834F").build()

      interstitialAd?.loadAd(adRequest)

      interstitialAd?.setAdListener(object : AdListener() {
         override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            handler.postDelayed({ loadInterstitialAd() }, 10000)
         }

         override fun onAdClosed() {
            super.onAdClosed()
            // Finishes the tab switch that the navigation listener put off while the ad was
            // showing.
            showFragment(selectedItemId)
         }

         override fun onAdOpened() {
            super.onAdOpened()
            // Starts loading the next ad at once; until that load finishes, isLoaded is false, so
            // tab taps switch straight away.
            loadInterstitialAd()
         }
      })
   }

   @SuppressLint("inflateParams")
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_friend)
      setSupportActionBar(toolbar)

      locationRequested = false

      // Throws if the extra is missing or is not a Friend.
      friend = intent.getSerializableExtra("friend") as Friend

      val photoResource = R.drawable.ic_generic_photo

      toolbar.map_toolbar_name.text = friend.name
      GlideUtils.requestManager(this)
         .loadString(friend.photoUrl).setPlaceholder(photoResource).fitCenter()
         .into(toolbar.map_toolbar_photo)

      map_toolbar_photo_group.setOnClickListener {
         finish()
      }

      bottomNavigation.setOnNavigationItemSelectedListener { item ->
         selectedItemId = item.itemId
         // A ready interstitial is shown first; its listener then switches the fragment
         if (interstitialAd?.isLoaded == true) {
            // show() returns Unit when the ad object exists, so the elvis branch runs only when
            // interstitialAd is null; true accepts the tap even though the fragment changes later.
            interstitialAd?.show() ?: showFragment(selectedItemId)
            true
         } else {
            showFragment(selectedItemId)
         }
      }

      // Ads load only when the value read for "premium" equals false, and only while this screen
      // is not destroyed. A null or any other value leaves both ads unloaded.
      FirebaseFirestore.getInstance().document("users/" + friend.id + "/data/connection").get()
         .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
            override fun onSuccess(snapshot: DocumentSnapshot) {
               if (snapshot.get("premium") == false && lifecycle.currentState != Lifecycle.State.DESTROYED) {
                  runOnUiThread {
                     loadBannerAd()
                     loadInterstitialAd()
                  }
               }
            }
         })
   }

   override fun onCreateOptionsMenu(menu: Menu?): Boolean {
      menuInflater.inflate(R.menu.menu_friend, menu)
      return true
   }

   override fun onDestroy() {
      // Drops pending ad retries so none fires after the views are gone.
      handler.removeCallbacksAndMessages(null)
      super.onDestroy()
   }

   override fun onOptionsItemSelected(item: MenuItem?): Boolean {
      return super.onOptionsItemSelected(item)
   }

   override fun onResume() {
      super.onResume()

      user = FirebaseAuth.getInstance().currentUser
      // With no signed-in user the screen closes at once, before any fragment is shown.
      if (user == null) {
         finish()
      } else {
         if (!initialized) {
            showFragment(R.id.bottom_navigation_location)
            initialized = true
         }
      }
   }
}
