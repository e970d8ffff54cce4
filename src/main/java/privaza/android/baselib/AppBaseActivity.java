package privaza.android.baselib;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's plain screens that need none of the app's service plumbing.
 */
public class AppBaseActivity extends AppCompatActivity {
}
