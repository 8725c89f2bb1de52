/*
 * Maps a master's JSON profile onto fields, keeping defaults (empty strings, 0, 0.0, a null
 * avatar) for keys that fail isNotNull. Nested arrays become MasterPhoto, MasterService and
 * Service lists, and entries that are not JSON objects are skipped. Equality and hashCode both
 * rest on the wrapped JSONObject, not on the parsed fields.
 */
package kg.beeline.aya.models

import kg.beeline.aya.utils.isNotEmpty
import kg.beeline.aya.utils.isNotNull
import org.json.JSONArray
import org.json.JSONObject

data class Master(val json: JSONObject) {
    var fullName: String = ""
    var address: String = ""
    var lat: Double = 0.0
    var lng: Double = 0.0
    var contacts: String = ""
    var avatar: String? = null
    var instagram: String = ""
    var phoneNumber: String = ""
    var masterPhotos: ArrayList<MasterPhoto> = ArrayList()
    val service: ArrayList<Service> = ArrayList()
    val masterServices: ArrayList<MasterService> = ArrayList()
    var id: Int = 0


    init {
        if (json.isNotNull("id")) id = json.getInt("id")
        if (json.isNotNull("fullName")) fullName = json.getString("fullName")
        if (json.isNotNull("address")) address = json.getString("address")
        if (json.isNotNull("lat")) lat = json.getDouble("lat")
        if (json.isNotNull("lng")) lng = json.getDouble("lng")
        if (json.isNotNull("contacts")) contacts = json.getString("contacts")
        if (json.isNotNull("instagram")) instagram = json.getString("instagram")
        if (json.isNotNull("avatar")) {
            // avatar stays null unless the value is a non-empty string, so an empty avatar reads
            // the same as a missing one.
            if (json.getString("avatar").isNotEmpty()) avatar = json.getString("avatar")
        }
        if (json.isNotNull("phoneNumber")) phoneNumber = json.getString("phoneNumber")
        if (json.isNotNull("masterPhotos")) {
            // Photos are read only when the array also passes isNotEmpty, while masterServices
            // below has no such check.
            if (json.getJSONArray("masterPhotos").isNotEmpty()) {
                val photos: JSONArray = json.getJSONArray("masterPhotos")
                for (i: Int in 0 until photos.length()) (photos[i] as? JSONObject)?.let {
                    masterPhotos.add(MasterPhoto(it))
                }
            }
        }
        if (json.isNotNull("masterServices")) {
            val services = json.getJSONArray("masterServices")
            for (i in 0 until services.length()) (services[i] as? JSONObject)?.let {
                masterServices.add(MasterService(it))
            }
        }
        if (json.isNotNull("services")) {
            if (json.getJSONArray("services").isNotEmpty()) {
                val services = json.getJSONArray("services")
                for (i in 0 until services.length()) {
                    (services[i] as? JSONObject)?.let {
                        service.add(Service(it))
                    }
                }
            }
        }
    }

    override fun toString(): String {
        // Lists only some fields: phone, contacts, photos and masterServices are left out.
        return "Master(fullName='$fullName', address='$address', lat=$lat, lng=$lng, service=$service)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? Master)?.let {
            // Uses JSONObject's own equals, so the outcome follows that class rather than the
            // parsed fields or the JSON text.
            if (json == it.json) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return json.hashCode()
    }
}
