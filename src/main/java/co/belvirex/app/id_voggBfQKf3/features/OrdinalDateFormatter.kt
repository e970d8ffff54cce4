/*
 * Formats a timestamp as weekday, short month, day with an English ordinal suffix, and 12-hour
 * time, using SimpleDateFormat's default locale and time zone.
 */
package co.belvirex.app.id_voggBfQKf3.features

import com.google.android.gms.common.internal.Preconditions
import java.text.SimpleDateFormat

object OrdinalDateFormatter {

    fun formatDate(millis: Long): String {
        val dayOfMonth = SimpleDateFormat("d").format(millis).toInt()
        val day = getDaySuffix(dayOfMonth)

        // The suffix is quoted so the pattern prints it literally, so day 22 at 3:05 pm ends in
        // "MMM, 22nd 03:05 PM".
        return SimpleDateFormat("EEEE MMM, d'$day' hh:mm a").format(millis)
    }

    private fun getDaySuffix(day: Int): String {
        Preconditions.checkArgument(day in 1..31, "illegal day of month: $day")
        // Days 11 to 13 are checked before the last digit, so 12 gives 12th, not 12nd.
        return if (day in 11..13) {
            "th"
        } else when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
