/*
 * Keeps one app-wide list of FragmentRefresher listeners and passes each updateAll payload to
 * every listener in subscription order; duplicates are notified twice.
 */
package kg.beeline.aya.fragments

import org.json.JSONException

object FragmentNotifier {

    private val subscribers:ArrayList<FragmentRefresher> = arrayListOf()

    fun subscribe(me:FragmentRefresher){
        subscribers.add(me)
    }

    fun unsubscribe(me:FragmentRefresher){
        subscribers.remove(me)
    }

    @Throws(JSONException::class)
    fun updateAll(data:Any){
        subscribers.forEach {
            it.onUpdate(data)
        }
    }
}
