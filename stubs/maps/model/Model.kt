// Stand-in for the model classes of Google's Maps SDK (com.google.android.gms.maps.model) that MapFragment
// uses; see ../GoogleMap.kt.
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var snippet: String? = null

    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
}

class Marker internal constructor(val id: String, val position: LatLng?, val title: String?, val snippet: String?)
