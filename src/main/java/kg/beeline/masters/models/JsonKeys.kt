/*
 * JSON field names used when models are read or written, kept as compile-time constants so every
 * call site uses the same spelling.
 */
package kg.beeline.masters.models

object JsonKeys {

    const val id = "id"

    const val title = "title"
    const val userName = "userName"
    const val fullName = "fullName"

    const val date = "date"
    /**
     * The Kotlin name is comment, but the key on the wire is "description".
     */
    const val comment = "description"



    const val aboutMe = "aboutMe"
    const val duration = "duration"
    const val amount = "amount"
    const val instagram = "instagram"
    /**
     * The holiday names map to the startVacationEpoch and endVacationEpoch fields, so the constant
     * name differs from the wire key.
     */
    const val holidayStart = "startVacationEpoch"
    const val holidayEnd = "endVacationEpoch"

    const val userPhone = "userPhone"
    const val avatar = "avatar"
    const val contacts = "contacts"
    const val address = "address"
    const val img = "img"


    const val service = "service"

    const val serviceId = "serviceId"
    /**
     * These are two separate keys that differ only by a final "s".
     */
    const val serviceIds = "serviceIds"

    const val body = "body"
    const val author = "author"

    const val startDate = "startDate"
    const val endDate = "endDate"
    const val startDayTime = "startDayTime"
    const val endDayTime = "endDayTime"


    const val offDays = "offDays"
    const val specificOffDays = "specificOffDays"


}
