/*
 * Reads a service's id, name and optional photoUrl from JSON, and bases equality and hashCode on
 * the serialised JSON text.
 */
package kg.beeline.aya.models

import kg.beeline.aya.utils.isNotNull
import org.json.JSONObject

data class Service(private val json: JSONObject) {
    var name: String = ""
    var id: Int = 0
    var photoUrl: String? = null

    init {
        if (json.isNotNull("id")) id = json.getInt("id")
        if (json.isNotNull("name")) name = json.getString("name")
        // Unlike MasterPhoto.url, an empty photoUrl string is kept rather than left null.
        if (json.isNotNull("photoUrl")) {
            photoUrl = json.getString("photoUrl")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? Service)?.let {
            if (json.toString() == it.json.toString()) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return json.toString().hashCode()
    }


}
