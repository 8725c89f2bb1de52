/*
 * Callback that FragmentNotifier.updateAll calls on each subscriber with an untyped payload.
 */
package kg.beeline.aya.fragments

import org.json.JSONException

interface FragmentRefresher {
    @Throws(JSONException::class)
    fun onUpdate(data: Any)
}
