/*
 * Process-wide wrapper around two private SharedPreferences files: the file named after the
 * package, which saveValue writes and getAppValue reads, and "user_new_basic_details", which
 * getUserValue reads. getInstance goes through SingletonHolder, so the Context from the first call
 * builds the only instance and later Context arguments are ignored.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.content.Context
import android.content.SharedPreferences
import privaza.android.baselib.analytics.Logger

class AppPreferences private constructor(context: Context) {

    companion object : SingletonHolder<AppPreferences, Context>(::AppPreferences) {
        @JvmStatic fun getInstance(context: Context) = getOrCreate(context)
    }

    private val appPrefs: SharedPreferences = context.getSharedPreferences(
        context.packageName,
        Context.MODE_PRIVATE
    )
    private val appEditor: SharedPreferences.Editor
    private val userPrefs: SharedPreferences = context.getSharedPreferences(
        "user_new_basic_details",
        Context.MODE_PRIVATE
    )
    private val userEditor: SharedPreferences.Editor

    fun saveValue(key: String, value: String) {
        Logger.debugLegacy("TAG", " <<< key >>> $key >>> value <<<  $value")
        appEditor.putString(key, value)
        appEditor.apply()
    }

    fun getAppValue(key: String, defValue: String): String {
        // The non-null default lets the !! pass when the key is absent.
        return appPrefs.getString(key, defValue)!!
    }

    fun getUserValue(key: String, defValue: String): String {
        return userPrefs.getString(key, defValue)!!
    }

    init {
        this.appEditor = appPrefs.edit()
        this.userEditor = userPrefs.edit()
    }
}
