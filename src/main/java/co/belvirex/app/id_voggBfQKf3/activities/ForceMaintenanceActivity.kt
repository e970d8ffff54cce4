/*
 * Shows a maintenance screen. When the launching intent carries the "extra_details" string, that
 * string replaces the message text; otherwise the layout's own text stays.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.belvirex.app.store.R

class ForceMaintenanceActivity : AppCompatActivity() {

    private lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_maintenance)
        tvMessage = findViewById<TextView>(R.id.ui_expire_textView)!!

        if(intent != null && intent.hasExtra("extra_details")) {
            val detailsMessage = intent.getStringExtra("extra_details")
            tvMessage.text = detailsMessage
        }
    }
}
