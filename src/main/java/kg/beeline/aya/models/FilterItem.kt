/*
 * Builds a filter entry from JSON, reading id, name and a list of Service objects from the
 * "childs" array. Equality and hashing use the JSON text, so isSelected never affects them.
 */
package kg.beeline.aya.models

import kg.beeline.aya.utils.isNotNull
import org.json.JSONObject

data class FilterItem(val json: JSONObject) {
    var name: String = ""
    var id: Int = 0
    val services: ArrayList<Service> = ArrayList()
    var isSelected: Boolean = false

    init {
        if (json.isNotNull("id")) id = json.getInt("id")
        if (json.isNotNull("name")) name = json.getString("name")
        if (json.isNotNull("childs")) {
            val childs = json.getJSONArray("childs")
            // Entries that are not objects are skipped, so childs [{…}, 5, {…}] yields two
            // services.
            for (i in 0 until childs.length()) (childs[i] as? JSONObject)?.let {
                services.add(Service(it))
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? FilterItem)?.let {
            if (json.toString() == it.json.toString()) return true
        }
        return false
    }

    override fun hashCode(): Int = json.toString().hashCode()
}
