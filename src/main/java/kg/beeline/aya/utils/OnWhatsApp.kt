/*
 * Opens a WhatsApp chat for a phone number if WhatsApp is installed; otherwise it opens the
 * WhatsApp page in the app store and returns.
 */
package kg.beeline.aya.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

fun onWhatsApp(phone: String, activity: Activity) {
        val pm: PackageManager = activity.packageManager

        try {
            // The result is not used: this call only checks that the package is installed, and the
            // exception sends the user to the store.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(goToMarket)
            return
        }
        var phoneNumberWithCountryCode = phone

        // If a '+' appears anywhere, the first character is dropped, so "+996555" becomes
        // "996555".
        if (phone.contains('+')) phoneNumberWithCountryCode = phone.substring(1, phone.length)
        val intent = Intent(Intent.ACTION_MAIN)
        intent.component = ComponentName(
            "com.whatsapp",
            "com.whatsapp.Conversation"
        )
        intent.putExtra(
            "jid",
            "$phoneNumberWithCountryCode@s.whatsapp.net"
        )
        activity.startActivity(intent)
    }
