/*
 * Holds one request's outcome: the URL tag, the HTTP status, a success flag, the message text, and
 * the parsed JSON "response" object or array when the body had one.
 */
package kg.beeline.aya.rest

import org.json.JSONArray
import org.json.JSONObject

class RestResponse {
    var tag: String = ""
    var code: Int = 0
    var isSuccess: Boolean = false
    var message: String = ""
    var jobject: JSONObject = JSONObject()
    var jsonArray: JSONArray = JSONArray()


    override fun toString(): String {
        return "RestResponse(tag='$tag' \n code=$code, , isSuccess=$isSuccess, \n message='$message',  jobject=$jobject)"
    }

}
