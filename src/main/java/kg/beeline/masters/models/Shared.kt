/*
 * Keys for locally stored values: the user, token, name, phone, password, feed, filter category
 * and flags.
 */
package kg.beeline.masters.models

object Shared {

    const val meKey = "meAsUser"
    const val token = "key_token"
    const val feedKey = "feed_key"
    const val fullName = "key_name"

    const val phone = "key_phone"
    const val password = "key_password"

    const val category = "filterCategory"

    const val isFirstStart = "isFirstStart"
    const val smsNotificationsEnabled = "smsNotificationsEnabled"

}
