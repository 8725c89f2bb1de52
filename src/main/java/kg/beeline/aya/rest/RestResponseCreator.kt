/*
 * Turns raw body or error text into a RestResponse. Successes keep the full text and parse its
 * "response" field; failures replace the text with the body's "message" field when it is present.
 */
package kg.beeline.aya.rest

import org.json.JSONException
import org.json.JSONObject

object RestResponseCreator {
    fun create(message: String, code: Int, tag: String, isSuccessful: Boolean): RestResponse {
        if (isSuccessful) {
            val restResponse = RestResponse()
            restResponse.tag = tag
            restResponse.message = message
            restResponse.isSuccess = true
            restResponse.code = code
            try {
                // Tries "response" as an object first, then as an array. If it is neither, both
                // JSON fields stay empty and only message holds the text.
                val jObject = JSONObject(message)
                val jsonObject = jObject.getJSONObject("response")
                restResponse.jobject = jsonObject
            } catch (e: JSONException) {
                try {
                    val jObject = JSONObject(message)
                    val jsonArray = jObject.getJSONArray("response")
                    restResponse.jsonArray = jsonArray
                } catch (e1: JSONException) {
                }
            }

            return restResponse

        } else {
            val restResponse = RestResponse()
            restResponse.tag = tag
            restResponse.message = message
            try {
                val jObject = JSONObject(message)
                val msg = jObject.getString("message")
                restResponse.message = msg
            } catch (e: Exception) {
                // Error text that is not JSON, such as "No internet", is kept unchanged, and
                // isSuccess stays false.
                restResponse.message = message
            }

            restResponse.code = code

            return restResponse
        }
    }
}
