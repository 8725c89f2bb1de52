// Stand-in for Google's Maps SDK (com.google.android.gms.maps), which draws only through Google Play
// services on a device. It keeps the members MapFragment calls: the map holds its camera and markers and
// lists them as text rows, and a tap on a marker's row acts as a tap on that marker.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class SupportMapFragment : Fragment() {
    private lateinit var map: GoogleMap
    private val callbacks = arrayListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        map = GoogleMap(rows)
        return ScrollView(inflater.context).apply { addView(rows) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notifyReady()
    }

    /** Calls back on the main thread once this fragment's view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        callbacks.add(callback)
        if (view != null) notifyReady()
    }

    private fun notifyReady() {
        val ready = ArrayList(callbacks)
        callbacks.clear()
        Handler(Looper.getMainLooper()).post { ready.forEach { it.onMapReady(map) } }
    }
}

class GoogleMap internal constructor(private val rows: LinearLayout) {
    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    private var listener: OnMarkerClickListener? = null
    private var camera: CameraUpdate? = null
    private val markers = arrayListOf<Marker>()
    private var nextId = 0

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        this.listener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        camera = update
        draw()
    }

    fun clear() {
        markers.clear()
        draw()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker("m${nextId++}", options.position, options.title, options.snippet)
        markers.add(marker)
        draw()
        return marker
    }

    private fun draw() {
        rows.removeAllViews()
        camera?.let { rows.addView(TextView(rows.context).apply { text = it.toString() }) }
        markers.forEach { marker ->
            rows.addView(TextView(rows.context).apply {
                text = "${marker.title}\n${marker.snippet}"
                setPadding(16, 16, 16, 16)
                // This stub ignores the listener's return value. In the Maps SDK, a false return
                // also lets the default behaviour run, centering the camera on the marker and
                // opening its info window.
                setOnClickListener { listener?.onMarkerClick(marker) }
            })
        }
    }
}

class CameraUpdate internal constructor(private val target: LatLng, private val zoom: Float) {
    /**
     * The SDK's CameraUpdate is opaque; this text form exists only in the stub and is what the
     * camera row shows.
     */
    override fun toString() = "${target.latitude}, ${target.longitude}, zoom $zoom"
}

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
