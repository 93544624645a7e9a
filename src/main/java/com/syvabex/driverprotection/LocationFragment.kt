/*
 * Shows a friend's live location and online state on a Google map, fed by two Firestore snapshot
 * listeners on the friend's connection and location documents. onCreateView reads the friend id
 * from the hosting FriendActivity and starts the map. It may also write a location request, after
 * which an 8-second timeout flags the friend as not responding unless an existing location
 * snapshot cancels it first. The connection listener turns the friend's UserStatus into an online
 * or offline state. The location listener moves the marker, the accuracy circle and the camera,
 * and fills the info panel and the activity's toolbar. The location listener needs the map, so it
 * is registered by whichever of onMapReady and onStart runs once the map exists; onStop removes
 * both listeners.
 */
package com.syvabex.driverprotection

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.FieldValue
import com.syvabex.driverprotection.utils.AddressLauncher
import com.syvabex.driverprotection.utils.UserStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class LocationFragment : Fragment(), OnMapReadyCallback {

    /**
     * Assigned in onCreateView, before onStart or any request uses it.
     */
    private lateinit var firestore: FirebaseFirestore
    /**
     * Stays null until onMapReady, and subscribeLocation registers nothing while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * The marker and the circle are created on the first usable location snapshot and then moved
     * in place on later ones.
     */
    private var locationMarker: Marker? = null
    private var accuracyCircle: Circle? = null
    /**
     * Reset to null in onStop so the next onStart can register again through subscribeLocation.
     */
    private var locationListener: ListenerRegistration? = null
    private var connectionListener: ListenerRegistration? = null
    /**
     * Computed by updateStatus and read by the timeout and by the location listener to choose
     * between states 1, 0 and -1.
     */
    private var friendOnline = false
    /**
     * The last status read from the connection document, kept so the menu action can re-check it
     * without a new snapshot.
     */
    private var friendStatus: UserStatus? = null
    private lateinit var timeoutRunnable: Runnable
    /**
     * True from the start of a request until an existing location snapshot with a location is
     * handled or the write fails. While it is true, the menu action sends no further request.
     */
    private var requestPending = false
    // 1 = online, 0 = online but not responding, -1 = offline; 10 until the first update
    private var status = 10
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment, so the
     * timeout runs on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Empty until onCreateView, so every document path built from it must be used after that
     * point.
     */
    private var friendId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_location, container, false)

        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are not called for
        // this fragment.
        setHasOptionsMenu(true)

        // The cast throws if the fragment is hosted by any activity other than FriendActivity.
        val rootActivity: FriendActivity = activity as FriendActivity

        this.friendId = rootActivity.friend.id

        val mapView = rootView.findViewById<MapView>(R.id.location_map)
        // The MapView is not tied to the lifecycle on its own, so this fragment forwards onCreate
        // here and onResume, onPause, onLowMemory and onDestroy in the matching callbacks.
        mapView.onCreate(savedInstanceState)
        mapView.onResume()
        try {
            // Any failure here is only printed, and the code goes on to request the map.
            MapsInitializer.initialize(rootActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // onMapReady is called later with the map, which then lets subscribeLocation register the
        // location listener.
        mapView.getMapAsync(this)

        firestore = FirebaseFirestore.getInstance()

        // Runs 8 seconds after a successful request write unless an existing location snapshot
        // removes it first. When the friend is online, it writes not_responding to the location
        // document, and the location listener's next snapshot then shows state 0. The progress bar
        // is hidden in both cases.
        timeoutRunnable = Runnable {
            if (friendOnline)
                firestore.document("users/$friendId/data/location").update("not_responding", true)

            rootView.findViewById<ProgressBar>(R.id.location_progressbar).visibility = View.GONE
        }

        // The locationRequested flag on the activity limits this automatic request to one per activity;
        // later requests come from the menu item.
        if (!rootActivity.locationRequested) {
            this.requestLocation()
            rootActivity.locationRequested = true
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        subscribeLocation()
        // The connection listener needs no map, so it is always registered here. It replaces the
        // registration that onStop removed.
        connectionListener = firestore.document("users/$friendId/data/connection").addSnapshotListener(ConnectionEvent())
    }

    /**
     * Called both after the map becomes ready and from onStart(). The null check keeps the two paths
     * from registering a second listener, and the map check defers subscribing until a map exists.
     */
    private fun subscribeLocation() {
        if (locationListener == null) {
            googleMap?.let {
                locationListener = firestore.document("users/$friendId/data/location").addSnapshotListener(
                    LocationEvent(
                        it
                    )
                )
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Shows the update action whenever this fragment's menu is prepared.
        menu?.findItem(R.id.menu_friend_update)?.isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Overwrites the friend's request document with the requester's uid, responded set to false
     * and a server-side timestamp. The uid is null when no user is signed in.
     */
    private fun requestLocation() {
        requestPending = true
        val data = HashMap<String, Any?>()
        data["requestedBy"] = FirebaseAuth.getInstance().currentUser?.uid
        data["responded"] = false
        data["requestTime"] = FieldValue.serverTimestamp()
        firestore.document("users/$friendId/requests/location").set(data)
            .addOnCompleteListener {
                if (it.isSuccessful)
                    // Arms the timeout only once the write has succeeded. requestPending stays
                    // true until a location snapshot clears it.
                    handler.postDelayed(timeoutRunnable, 8000)
                else {
                    // A failed write clears the pending flag and hides the spinner, so the menu
                    // can try again at once.
                    requestPending = false
                    view?.findViewById<ProgressBar>(R.id.location_progressbar)?.visibility = View.GONE
                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_friend_update -> {
                // Re-checks the cached status with forceView. With forceView, the only possible
                // change is an online, non-premium friend whose premium time has passed being
                // marked offline; every other case returns early.
                updateStatus(friendStatus, true)
                // A request is sent only in state 1. States 0, -1 and the initial 10 show no
                // spinner and send nothing.
                if (!requestPending && status == 1) {
                    view?.findViewById<ProgressBar>(R.id.location_progressbar)?.visibility =
                        View.VISIBLE
                    requestLocation()
                }
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.location_map)?.onResume()
    }

    override fun onPause() {
        view?.findViewById<MapView>(R.id.location_map)?.onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.location_map)?.onLowMemory()
    }

    // The map view and the request timeout, which writes through this view, go with the view.
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.location_map)?.onDestroy()
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // onStop has already removed both listeners and set locationListener to null, so this
        // mostly calls remove on connectionListener again.
        locationListener?.remove()
        connectionListener?.remove()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        connectionListener?.remove()
        locationListener?.remove()
        // Only locationListener is cleared, because subscribeLocation tests it for null;
        // connectionListener is simply reassigned in onStart.
        locationListener = null
    }

    /**
     * Today gives friend_today with H:mm. If adding one day makes the time fall today, it gives
     * friend_yesterday. Older times use "d MMM, H:mm" within the current calendar year and also
     * show the year otherwise.
     */
    private fun formatLastSeen(date: Date): String {
        val timeFormat: SimpleDateFormat = SimpleDateFormat("H:mm", Locale.getDefault())
        return if (DateUtils.isToday(date.time))
            getString(R.string.friend_today, timeFormat.format(date))
        else if (DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS))
            getString(R.string.friend_yesterday, timeFormat.format(date))
        else {
            val cal: Calendar = Calendar.getInstance()
            val compare: Calendar = Calendar.getInstance()
            compare.time = date
            val sameYear = cal.get(Calendar.YEAR) == compare.get(Calendar.YEAR)
            // Reuses the formatter with a new pattern; the sameYear test compares calendar years
            // only, not distance in time.
            timeFormat.applyPattern(if (sameYear) "d MMM, H:mm" else "d MMM yyyy, H:mm")
            timeFormat.format(date)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        subscribeLocation()
    }

    private fun updateStatusView(status: Int) {
        // Skips repeated states. Starting status at 10 makes sure the first real state of 1, 0 or
        // -1 is always drawn.
        if (this.status == status)
            return
        // The new state is stored before styling. Each branch returns early, with the rest
        // unstyled, when the fragment has no context.
        this.status = status
        when (status) {
            1 -> {
                view?.findViewById<ConstraintLayout>(R.id.location_info_group)?.setBackgroundColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.colorLight_overlay
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setText(
                    R.string.friend_online
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setTextColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.onlineColor
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)
                    ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_indicator, 0)
            }

            -1 -> {
                view?.findViewById<ConstraintLayout>(R.id.location_info_group)?.setBackgroundColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.offlineColor_overlay
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setText(
                    R.string.friend_offline
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setTextColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.offlineColor
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)
                    ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_indicator, 0)
            }

            // Not responding keeps the online background but uses the warning colour and icon.
            0 -> {
                view?.findViewById<ConstraintLayout>(R.id.location_info_group)?.setBackgroundColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.colorLight_overlay
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setText(
                    R.string.friend_online_not_responding
                )
                view?.findViewById<TextView>(R.id.location_status_textview)?.setTextColor(
                    ContextCompat.getColor(
                        (context ?: return),
                        R.color.onlineWarningColor
                    )
                )
                view?.findViewById<TextView>(R.id.location_status_textview)
                    ?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.online_warning_indicator,
                        0
                    )
            }
        }
    }

    private fun updateStatus(friendStatus: UserStatus?, forceView: Boolean) {
        // Inside let, return exits updateStatus itself and leaves friendOnline and the view
        // unchanged. A missing premiumTime counts as 0, so currentTime < premiumTime is then
        // false. Example: online, not premium, premiumTime in the past gives false.
        friendOnline = friendStatus?.let {
            val currentTime: Long = System.currentTimeMillis()
            val premiumTime: Long = it.premiumTime?.toDate()?.time ?: 0L
            // With forceView, the method returns early when the friend is offline, is premium, or
            // is still within premium time.
            if (forceView && ((currentTime < premiumTime) || !it.isOnline || it.isPremium))
                return
            it.isOnline && (it.isPremium || (currentTime < premiumTime))
        } ?: false
        // updateStatus only ever gives 1 or -1. State 0 comes only from a location snapshot.
        updateStatusView(
            if (friendOnline)
                1 else
                -1
        )
    }

    private inner class ConnectionEvent : EventListener<DocumentSnapshot> {

        override fun onEvent(documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            if (e == null && documentSnapshot != null) {
                // A snapshot of a missing document maps to null here, which updateStatus treats as
                // offline.
                friendStatus = documentSnapshot.toObject(UserStatus::class.java)
                updateStatus(friendStatus, false)
            } else
                updateStatus(null, false)
        }
    }

    private inner class LocationEvent(val map: GoogleMap) : EventListener<DocumentSnapshot> {

        override fun onEvent(documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            if (e != null || documentSnapshot == null) {
                return
            }
            // A snapshot that arrives without a view, or without the progress bar in it, is
            // dropped entirely. Otherwise the spinner is hidden even when the document does not
            // exist.
            view?.let {
                if (it.findViewById<ProgressBar>(R.id.location_progressbar) == null)
                    return

                it.findViewById<ProgressBar>(R.id.location_progressbar).visibility = View.GONE
            } ?: return
            if (documentSnapshot.exists()) {
                // Only an existing document cancels the timeout.
                handler.removeCallbacks(timeoutRunnable)

                // A document without a location field stops here, after the timeout is cancelled
                // and before requestPending is cleared.
                val location: GeoPoint = documentSnapshot.getGeoPoint("location") ?: return
                val friendPost = LatLng(location.latitude, location.longitude)
                val lastUpdate = documentSnapshot.getTimestamp("timestamp")?.toDate()
                // Missing fields fall back to zero or false. A zero bearing then counts as not
                // moving when choosing the icon.
                val accuracy = documentSnapshot.getDouble("accuracy") ?: 0.0
                val bearing = documentSnapshot.getDouble("bearing") ?: 0.0
                val speed = documentSnapshot.getLong("speed") ?: 0L
                val speedUnit = documentSnapshot.getString("speed_unit")
                val withRider = documentSnapshot.getBoolean("with_rider") ?: false
                val notResponding = documentSnapshot.getBoolean("not_responding") ?: false

                // Draw a circle around the user's marker with a radius in meters based on the accuracy of their location.
                if (accuracyCircle == null)
                    accuracyCircle = googleMap?.addCircle(
                        CircleOptions().center(friendPost).radius(accuracy)
                            .strokeColor(Color.argb(128, 15, 65, 197)).fillColor(Color.argb(128, 64, 181, 246))
                    )
                else {
                    accuracyCircle?.center = friendPost
                    accuracyCircle?.radius = accuracy
                }

                // The moving icons need speed above 2 and a nonzero bearing. For example, speed 5
                // with bearing 0.0 gives a stopped icon, and speed 2 gives stopped whatever the
                // bearing.
                val markerIcon = when {
                    speed > 2 && bearing != 0.0 ->
                        if (withRider)
                            R.drawable.ic_ontrip_moving else
                            R.drawable.ic_onhold_moving

                    withRider ->
                        R.drawable.ic_ontrip_stopped
                    else ->
                        R.drawable.ic_onhold_stopped
                }

                if (locationMarker == null) {
                    // Anchoring at the centre (0.5, 0.5) makes the marker rotate about the
                    // friend's position.
                    locationMarker = map.addMarker(
                        MarkerOptions()
                            .position(friendPost)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(markerIcon))
                            .rotation(bearing.toFloat())
                    )
                } else {
                    locationMarker?.position = LatLng(location.latitude, location.longitude)
                    locationMarker?.setIcon(BitmapDescriptorFactory.fromResource(markerIcon))
                    locationMarker?.setRotation(bearing.toFloat())
                }

                // The callback's text is shown on the address line when it is not empty, and the
                // line is hidden otherwise. The view is looked up again when the callback runs.
                AddressLauncher.fetchAddress(activity as Activity?, friendPost) {
                    if (it.isNotEmpty()) {
                        view?.findViewById<TextView>(R.id.location_address_textview)?.text = it
                        view?.findViewById<TextView>(R.id.location_address_textview)?.visibility =
                            View.VISIBLE
                    } else
                        view?.findViewById<TextView>(R.id.location_address_textview)?.visibility =
                            View.GONE
                }

                // Above 2, the speed is shown as "<speed> <unit>", so 45 with unit U reads "45 U".
                // At 2 or below, friend_stopped is shown.
                if (speed > 2)
                    view?.findViewById<TextView>(R.id.location_speed_textview)?.text =
                        String.format(
                                Locale.getDefault(),
                                "%d %s",
                                speed,
                                speedUnit
                            )
                else
                    view?.findViewById<TextView>(R.id.location_speed_textview)?.setText(
                        R.string.friend_stopped
                    )

                view?.findViewById<TextView>(R.id.location_with_rider_textview)?.text = getString(
                    (if (withRider) R.string.friend_yes else R.string.friend_no)
                )

                // The panel icon uses the same drawable as the map marker.
                view?.findViewById<ImageView>(R.id.location_icon)?.setImageResource(markerIcon)

                // Frames a box 0.02 degrees each way around the friend, with no padding. For
                // latitude that is 0.04 degrees, roughly 4.4 km top to bottom; the longitude span
                // narrows away from the equator. The size is given, because the first snapshot can
                // come before the map view is laid out: the view's own, or the screen's until then.
                val mapView = view?.findViewById<MapView>(R.id.location_map)
                val screen = resources.displayMetrics
                val bounds = LatLngBounds(
                    LatLng(
                        location.latitude - .02,
                        location.longitude - .02
                    ),
                    LatLng(
                        location.latitude + .02,
                        location.longitude + .02
                    )
                )
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                    mapView?.width?.takeIf { it > 0 } ?: screen.widthPixels,
                    mapView?.height?.takeIf { it > 0 } ?: screen.heightPixels, 0))

                // The last-seen text is written into the hosting activity's toolbar and is left
                // unchanged when the snapshot has no timestamp.
                lastUpdate?.let {
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.findViewById<TextView>(
                        R.id.map_toolbar_last_seen
                    )?.text =
                        formatLastSeen(it)
                    activity?.findViewById<Toolbar>(R.id.toolbar)?.findViewById<TextView>(
                        R.id.map_toolbar_last_seen
                    )?.visibility =
                        View.VISIBLE
                }

                // Online friends move between states 0 and 1 as not_responding changes, and a
                // later snapshot with not_responding false goes back to 1. Offline friends stay at
                // -1.
                if (friendOnline)
                    updateStatusView(
                        if (notResponding)
                            0 else
                            1
                    )
                else
                    updateStatusView(-1)

                // Clearing this lets the menu action send the next request.
                requestPending = false
            }
        }
    }
}
