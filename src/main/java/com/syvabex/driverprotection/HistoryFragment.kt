/*
 * Shows a friend's trip history on a map, one route segment at a time. Once the map is ready, a
 * Firestore snapshot listener fills tripsById with one record per numbered history document, and
 * every snapshot calls drawRoutes to rebuild the routes list of TimeWindows. drawRoutes splits
 * each record into a waiting segment and, for trips and pauses, a second segment, taking each
 * segment's start action from the previous record's mode. selectRoute draws one window's polyline
 * and end markers, fits the camera and fills the two time labels, and the previous/next buttons
 * move currentIndex by one. onCreateView must run first, because onMapReady uses the uid and
 * firestore values it sets.
 */
package com.syvabex.driverprotection

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.maps.android.PolyUtil
import com.syvabex.driverprotection.utils.AddressLauncher
import com.syvabex.driverprotection.utils.TimeWindow
import com.syvabex.driverprotection.utils.UserRecord
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class HistoryFragment : Fragment(), GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 4 dp becomes 12 px on a 480 dpi screen.
     */
    private fun dpToPx(dp: Float): Float {
        val metrics = resources.displayMetrics
        val px = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px
    }

    /**
     * Created on first lookup and emptied when the view is destroyed; it maps layout ids to views
     * found in the current root view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stays null until onMapReady, so every map call before then is skipped through the safe
     * calls.
     */
    private var map: GoogleMap? = null

    /**
     * Overlays of the selected window only; clearMapOverlays removes them before another window is
     * drawn.
     */
    private var polyline: Polyline? = null
    private var startMarker: Marker? = null
    private  var endMarker: Marker? = null

    private var firestoreListener: ListenerRegistration? = null

    /**
     * SparseArray keeps keys in ascending order, so drawRoutes walks the records in numeric
     * document-id order.
     */
    private val tripsById = SparseArray<UserRecord>()
    /**
     * Rebuilt from scratch on every snapshot; currentIndex indexes into it.
     */
    private val routes = ArrayList<TimeWindow>()

    private lateinit var firestore: FirebaseFirestore
    /**
     * -1 means nothing is selected yet, which is the only state in which drawRoutes picks a window
     * itself.
     */
    private var currentIndex = -1

    private var uid = ""

    /**
     * left/right hold the latitude minimum and maximum, and bottom/top hold the longitude minimum
     * and maximum. Returns null for an empty list.
     */
    private fun computeBounds(points: List<LatLng>): LatLngBounds? {
        if (points.isEmpty()) {
            return null
        }

        // Each starting value lies at the far end of its range, so the first point replaces all
        // four.
        var left   =  90.0
        var right  = -90.0
        var bottom = 180.0
        var top    = -180.0

        for (point in points) {
            left   = min(left,   point.latitude)
            right  = max(right,  point.latitude)
            bottom = min(bottom, point.longitude)
            top    = max(top,    point.longitude)
        }

        when {
            // A span under 0.001 degrees is widened by 0.0005 on each side, so a single point at
            // latitude 10.0 gives 9.9995 to 10.0005 rather than a zero-size box.
            Math.abs(right - left) < 0.001 -> {
                left -= 0.0005
                right += 0.0005
            }
        }

        when {
            Math.abs(top - bottom) < 0.001 -> {
                bottom -= 0.0005
                top += 0.0005
            }
        }

        // The first corner is the southwest and the second the northeast.
        return LatLngBounds(LatLng(left, bottom), LatLng(right, top))
    }

    // Action codes: 1 pickup, 2 destination, 11 cancel, 21 home, 31 pause, 32 resume
    private fun formatActionTime(time: Date, state: Int): String {
        // The "H:mm" pattern gives a 24-hour time such as 7:05. Code 0, which drawRoutes uses when
        // there is no preceding mode, gives an empty label, so the result is just the time
        // followed by a space.
        val format = SimpleDateFormat("H:mm", Locale.getDefault())
        val header = when (state) {
            2                     -> getString(R.string.history_destination)
            31                    -> getString(R.string.history_pause)
            32                    -> getString(R.string.history_resume)
            1                     -> getString(R.string.history_pickup)
            21                    -> getString(R.string.history_home)
            11                    -> getString(R.string.history_cancel)
            else                  -> ""
        }
        return String.format(Locale.getDefault(), "%s %s", format.format(time), header)
    }

    /**
     * Chooses a relative label when both ends fall today, or when the start is yesterday and the
     * end is today or yesterday. Otherwise it uses day and month, adding the year when the start
     * lies in another year.
     */
    private fun formatDateRange(start: Date, end: Date): String {
        val format = SimpleDateFormat("d MMM", Locale.getDefault())
        val result: String
        // true means a relative label was chosen and no end date is appended.
        val today: Boolean = when {
            (DateUtils.isToday(start.time) && DateUtils.isToday(end.time)) -> {
                result = getString(R.string.history_today)
                true
            }

            (DateUtils.isToday(start.time + DateUtils.DAY_IN_MILLIS) && DateUtils.isToday(end.time)) -> {
                result = getString(R.string.history_since_yesterday)
                true
            }

            (DateUtils.isToday(start.time + DateUtils.DAY_IN_MILLIS) && DateUtils.isToday(end.time + DateUtils.DAY_IN_MILLIS)) -> {
                result = getString(R.string.history_yesterday)
                true
            }

            else -> {
                val calNow = Calendar.getInstance()
                val date = Calendar.getInstance()
                date.time = start
                if (calNow.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
                    // The changed pattern is also used for the end date, so both sides of the
                    // range carry the year.
                    format.applyPattern("d MMM yyyy")
                }
                result = format.format(start)
                false
            }
        }

        if (!today) {
            val timeEnd = format.format(end)
            when {
                (result != timeEnd) -> {
                    return getString(R.string.history_from_to, result, timeEnd)
                }
            }
        }

        return result
    }

    /**
     * An out-of-range index leaves the current window in place, so "next" on the last window and
     * "previous" on the first do nothing.
     */
    private fun selectRoute(index: Int, isAnimate: Boolean) {
        val total = routes.size
        when {
            (index >= total)                      -> return
            (index < 0)                           -> return
        }

        clearMapOverlays()
        currentIndex = index

        val window = routes[currentIndex]
        val path = PolyUtil.decode(window.path)

        // Only the on-trip segment of a "trip" record is added as enabled, so orange marks time
        // carrying a passenger and gray marks everything else.
        val startColor = if (window.isEnabled) R.drawable.circle_orange else R.drawable.circle_gray
        val stopColor  = if (window.isEnabled) R.drawable.square_orange else R.drawable.square_gray

        // A polyline needs at least two points. A one-point path gets only the two markers, at the
        // same spot.
        when (path.size) {
            0, 1 -> {}
            else -> {
                // If the fragment has lost its context, the bare return leaves selectRoute
                // entirely, after overlays were cleared and currentIndex set, but before markers,
                // camera and labels are updated.
                polyline = map?.let { googleMap ->
                    val context = getContext() ?: return

                    val polylineColor = when (window.isEnabled) {
                        true  -> R.color.ontripColor
                        false -> R.color.onholdColor
                    }

                    googleMap.addPolyline(PolylineOptions().addAll(path)
                        .color(ContextCompat.getColor(context, polylineColor))
                        .width(dpToPx(4f)))
                }
            }
        }

        startMarker = map?.addMarker(MarkerOptions()
            .position(path.first())
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(startColor)))

        endMarker = map?.addMarker(MarkerOptions()
            .position(path.last())
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(stopColor)))

        // The camera is fitted to the decoded points, not to the markers.
        moveCamera(path, isAnimate)

        (findCachedViewById(R.id.history_start_time) as TextView)
            .setCompoundDrawablesWithIntrinsicBounds(startColor, 0, 0, 0)
        (findCachedViewById(R.id.history_start_time) as TextView).text =
            formatActionTime(window.startTime, window.startAction)

        (findCachedViewById(R.id.history_end_time) as TextView)
            .setCompoundDrawablesWithIntrinsicBounds(stopColor, 0, 0, 0)
        (findCachedViewById(R.id.history_end_time) as TextView).text =
            formatActionTime(window.endTime, window.endAction)
    }

    /**
     * Padding is 20% of the map view's shorter side, e.g. 160 px for a 1080 by 800 view. A map
     * view with no size yet gives zero padding, and the camera is then left where it is.
     */
    private fun moveCamera(path: List<LatLng>, isAnimate: Boolean) {
        val width = (findCachedViewById(R.id.history_map) as MapView).width
        val height = (findCachedViewById(R.id.history_map) as MapView).height
        val minSize: Double = min(width, height).toDouble()
        val padding = (minSize * 0.2).toInt()
        val bounds: LatLngBounds? = computeBounds(path)

        when {
            (bounds == null || padding == 0) -> {}
            else                             -> {
                if (isAnimate) {
                    map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding))
                } else {
                    map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding))
                }
            }
        }
    }

    /**
     * A segment missing its encoded path or either time is dropped, so a record may add fewer
     * windows than its mode implies.
     */
    private fun addRoute(isEnabled: Boolean, path: String?, start: Date?, startAction: Int, end: Date?, endAction: Int) {
        if (!(path.isNullOrEmpty() || start == null || end == null)) {
            routes.add(TimeWindow(isEnabled, path, start, startAction, end, endAction))
        }
    }

    /**
     * Called from onMapReady, so the click and touch listeners are set again each time the map
     * becomes ready.
     */
    private fun setupNavigationButtons() {
        (findCachedViewById(R.id.history_previous) as ImageView).also { button ->
            button.setOnClickListener { selectRoute((currentIndex - 1), true) }
        }
        (findCachedViewById(R.id.history_next) as ImageView).also { button ->
            button.setOnClickListener { selectRoute((currentIndex + 1), true) }
        }

        // Returns false in every case, so the touch still reaches the click listener. The yellow
        // highlight shows while pressed and returns to the dark overlay on release or cancel.
        val onTouchListener = View.OnTouchListener { view, event ->
            val context = getContext() ?: return@OnTouchListener(false)

            return@OnTouchListener(when (event.action) {
                MotionEvent.ACTION_DOWN        -> {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_overlay))
                    false
                }
                MotionEvent.ACTION_UP          -> {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay))
                    false
                }
                MotionEvent.ACTION_CANCEL      -> {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.black_overlay))
                    false
                }
                else -> false
            })
        }

        (findCachedViewById(R.id.history_previous) as ImageView).setOnTouchListener(onTouchListener)
        (findCachedViewById(R.id.history_next) as ImageView).setOnTouchListener(onTouchListener)
    }

    /**
     * Example: records in the order trip, pause, home give the windows 0 to 1 and 1 to 2 for the
     * trip, 2 to 31 and 31 to 32 for the pause, and 32 to 21 for home. A record after "home"
     * starts with 0.
     */
    private fun drawRoutes() {

        routes.clear()

        var previousMode: String? = null

        for (index in 0 until tripsById.size()) {
            val entry = tripsById.valueAt(index)

            // The previous record's mode decides how this one begins: after a trip, at the
            // destination; after a pause, on resume; after a cancel, at the cancel.
            val startAction = when { (previousMode == "trip") -> 2
                                   (previousMode == "pause") -> 32
                                   (previousMode == "cancel") -> 11
                                                                              else -> 0 }
            val mode = entry.mode

            // Any other or null mode adds no window but still becomes previousMode below.
            when (mode) {
                "trip"    -> {
                    addRoute(false, entry.onholdPath,           entry.startTime, startAction,          entry.pickupTime,  1)
                    addRoute(true,  entry.ontripPath,           entry.pickupTime, 1,                    entry.endTime,  2)
                }
                "pause"   -> {
                    addRoute(false, entry.onholdPath,           entry.startTime, startAction,          entry.pickupTime,  31)
                    addRoute(false, entry.ontripPath,           entry.pickupTime, 31,                   entry.endTime,  32)
                }
                "home"    -> {
                    addRoute(false, entry.onholdPath,           entry.startTime, startAction,          entry.endTime,  21)
                }
                "cancel"  -> {
                    addRoute(false, entry.onholdPath,           entry.startTime, startAction,          entry.endTime,  11)
                }
            }

            previousMode = entry.mode
        }

        when {
            (routes.size > 0) -> {
                // The toolbar label spans from the first window's start to the last window's end,
                // in the order the windows were added.
                activity?.findViewById<Toolbar>(R.id.toolbar)
                    ?.findViewById<TextView>(R.id.map_toolbar_last_seen)?.text =
                        formatDateRange(routes.first().startTime, routes.last().endTime)

                activity?.findViewById<Toolbar>(R.id.toolbar)
                    ?.findViewById<TextView>(R.id.map_toolbar_last_seen)?.visibility = View.VISIBLE
            }
            else -> {
                activity?.findViewById<Toolbar>(R.id.toolbar)
                    ?.findViewById<TextView>(R.id.map_toolbar_last_seen)?.visibility = View.INVISIBLE
            }
        }

        when {
            (currentIndex == -1) -> { selectRoute((routes.size - 1), false) }
        }
    }

    private fun clearMapOverlays() {
        polyline?.remove()
        startMarker?.remove()
        endMarker?.remove()
    }

    /**
     * The host must be a FriendActivity, since its friend id is read directly and becomes the
     * Firestore path segment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)

        setHasOptionsMenu(true)

        uid = (activity as FriendActivity).friend.id

        view.findViewById<MapView>(R.id.history_map).also {
            // MapView needs its host's lifecycle calls forwarded; it is resumed at once because
            // the fragment is already starting.
            it.onCreate(savedInstanceState)
            it.onResume()

            try {
                // Initialization errors are printed and otherwise ignored.
                MapsInitializer.initialize(activity as Context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // onMapReady arrives later and starts the data listener.
            it.getMapAsync(this)
        }

        firestore = FirebaseFirestore.getInstance()

        return view
    }

    /**
     * The lookups return null once the view is gone, hence the nullable casts in these forwarding
     * methods.
     */
    override fun onResume() {
        super.onResume()
        (findCachedViewById(R.id.history_map) as MapView?)?.onResume()
    }

    override fun onPause() {
        (findCachedViewById(R.id.history_map) as MapView?)?.onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (findCachedViewById(R.id.history_map) as MapView?)?.onLowMemory()
    }

    override fun onDestroy() {
        // The snapshot listener is registered in onMapReady, which replaces an earlier one, and is
        // removed here.
        firestoreListener?.remove()
        super.onDestroy()
    }

    /**
     * Hides the friend update action while this screen shows; setHasOptionsMenu in onCreateView
     * makes this callback run.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu?.findItem(R.id.menu_friend_update)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onMapReady(googleMap: GoogleMap) {

        map = googleMap
        // A view recreated from the back stack makes the map ready again.
        firestoreListener?.remove()

        // Reads at most 72 documents of the friend's history subcollection. The first snapshot
        // reports every document as ADDED, and later ones report only changes.
        firestoreListener = firestore.collection("users/$uid/history").limit(72).addSnapshotListener( object : EventListener<QuerySnapshot> {
            override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                if (error == null && value != null) {
                    for (dc in value.documentChanges) {
                        val document = dc.document
                        // Documents whose id is not an integer are skipped, because records are
                        // keyed by that number.
                        val number = document.id.toIntOrNull() ?: continue

                        when (dc.type) {
                            DocumentChange.Type.ADDED -> {
                                val entry = UserRecord(document.id)
                                entry.setStartTime(document.getTimestamp("start_time")?.toDate())
                                entry.setPickupTime(document.getTimestamp("pickup_time")?.toDate())
                                entry.setEndTime(document.getTimestamp("end_time")?.toDate())
                                entry.setOnholdPath(document.getString("onhold_path"))
                                entry.setOntripPath(document.getString("ontrip_path"))
                                entry.setMode(document.getString("mode"))
                                tripsById.put(number, entry)
                            }
                            DocumentChange.Type.MODIFIED -> {
                                // A change to a record that was never added is ignored.
                                val entry: UserRecord = tripsById.get(number) ?: continue
                                entry.setStartTime(document.getTimestamp("start_time")?.toDate())
                                entry.setPickupTime(document.getTimestamp("pickup_time")?.toDate())
                                entry.setEndTime(document.getTimestamp("end_time")?.toDate())
                                entry.setOnholdPath(document.getString("onhold_path"))
                                entry.setOntripPath(document.getString("ontrip_path"))
                                entry.setMode(document.getString("mode"))
                            }
                            DocumentChange.Type.REMOVED -> {
                                tripsById.remove(number)
                            }
                        }
                    }
                    // Redraws once per snapshot after all of its changes are applied. Snapshots
                    // with an error or no value change nothing.
                    drawRoutes()
                }
            }
        })

        setupNavigationButtons()

        map?.setOnMarkerClickListener(this)
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Returning false lets the map also run its default marker-click handling. A null marker
        // returns at once without a lookup.
        AddressLauncher.fetchAddress(activity, marker?.position ?: return(false)) { address ->
            Toast.makeText(activity, address, Toast.LENGTH_LONG).show()
        }
        return(false)
    }

    // Looks up a view of the fragment's layout once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        // The cache is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        // A null entry is not remembered as missing, so ids not found are looked up again on each
        // call. Without a fragment view, null is returned.
        if (found == null) {
            val root = view ?: return null
            found = root.findViewById<View>(id)
            viewCache!![id] = found
        }
        return found
    }

    /**
     * Called after the view is destroyed, so a recreated view is never served views from the old
     * one.
     */
    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * The map is destroyed while the old view can still be found, and only then is the cache
     * emptied.
     */
    override fun onDestroyView() {
        (findCachedViewById(R.id.history_map) as MapView?)?.onDestroy()
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
