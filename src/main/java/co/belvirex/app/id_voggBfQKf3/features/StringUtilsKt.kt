/*
 * Adds String extensions for display text.
 */
package co.belvirex.app.id_voggBfQKf3.features

import java.util.Locale

fun String.capitalizeWords(): String {
    // Splits on single spaces and lowercases each word before raising its first letter, so "hELLO
    // wORLD" becomes "Hello World".
    return this.split(" ").joinToString(" ") { word ->
        word.lowercase().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(
                Locale.getDefault()
            ) else it.toString()
        }
    }
}

fun String.withLeadingComma() = ", $this"
