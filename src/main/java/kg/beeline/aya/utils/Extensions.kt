/*
 * Extension helpers: show and hide views, check JSON nulls and emptiness, iterate org.json arrays
 * with typed items, and turn a colon-separated hex fingerprint into Base64.
 */
package kg.beeline.aya.utils

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.View
import org.json.JSONArray
import org.json.JSONObject

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun JSONObject.isNotNull(key:String) = !this.isNull(key)

inline fun <reified T> JSONArray.forEach(action : (T)->Unit){
    for(i in 0 until this.length()){
        // The cast is checked at run time, so an element of another type throws
        // ClassCastException.
        val item =  get(i) as T
        action(item)
    }
}

inline fun <reified T> JSONArray.forEachIndexed(action : (index :Int, item:T)->Unit){
    for(i in 0 until this.length()){
        val item =  get(i) as T
        action(i, item)
    }
}

fun JSONArray.isNotEmpty() = this.length() > 0

fun JSONArray.isEmpty() = this.length() == 0

// Converts a colon-separated hex fingerprint into its Base64 form; returns "" on failure.
fun Context.getHash(sha1: String): String {
    return try {
        val st = sha1.split(":")
        val ba = ArrayList<Byte>()
        // Each part is read as base 16 and cut to one byte, so "FF" becomes 255 and then -1; an
        // empty part throws and gives "".
        st.forEach { ba.add(it.toLong(16).toByte()) }
        // Base64.DEFAULT wraps lines and ends the text with a newline.
        String(Base64.encode(ba.toByteArray(), Base64.DEFAULT), charset = Charsets.UTF_8)
    }catch (e:Exception){
        Log.d("EXTENSION", "getHash: ${e.message}")
        ""
    }
}
