/*
 * Wraps one photo of a master: url stays null unless a non-empty string is present, and label
 * defaults to empty. Equality and hashCode compare the serialised JSON text.
 */
package kg.beeline.aya.models

import kg.beeline.aya.utils.isNotNull
import org.json.JSONObject

data class MasterPhoto(private val json: JSONObject) {
    var url: String? = null
    var label: String = ""

    init {
        if (json.isNotNull("url")) {
            if (json.getString("url").isNotEmpty()) url = json.getString("url")
        }
        if (json.isNotNull("label")) label = json.getString("label")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? MasterPhoto)?.let {
            if (json.toString() == it.json.toString()) return true
        }
        return false
    }

    override fun hashCode(): Int = json.toString().hashCode()
}
