/*
 * Reads one priced service offered by a master from JSON (id, name, cost, duration and parentId),
 * leaving each at its default when its key fails isNotNull. Equality and hashCode use the JSON
 * text, so later changes to the vars alter neither.
 */
package kg.beeline.aya.models

import kg.beeline.aya.utils.isNotNull
import org.json.JSONObject

data class MasterService(private val json: JSONObject) {
    var name: String = ""
    var cost: Int = 0
    var duration: Int = 0
    var id: Int = 0
    var parentId: Int = 0


    init {
        if (json.isNotNull("id")) id = json.getInt("id")
        if (json.isNotNull("name")) name = json.getString("name")
        if (json.isNotNull("cost")) cost = json.getInt("cost")
        if (json.isNotNull("duration")) duration = json.getInt("duration")
        // parentId stays 0 when absent.
        if (json.isNotNull("parentId")) parentId = json.getInt("parentId")
    }


    override fun toString(): String {
        return "Service(id=$id, name='$name', cost=$cost, duration=$duration, parentId=$parentId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? MasterService)?.let {
            if (json.toString() == it.json.toString()) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return json.toString().hashCode()
    }
}
