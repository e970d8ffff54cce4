/*
 * Gson-mapped holder of four mutable strings, each bound to the JSON key of the same name.
 */
package co.belvirex.app.id_voggBfQKf3.background

import com.google.gson.annotations.SerializedName

data class NotificationActionsModel(
    @SerializedName("l") var l: String,
    @SerializedName("dl") var dl: String,
    @SerializedName("id") var id: String,
    @SerializedName("ico") var ico: String
)
