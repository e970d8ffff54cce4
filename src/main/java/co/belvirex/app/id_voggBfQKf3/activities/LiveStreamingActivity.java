/*
 * Builds its layout in code: a full-screen video with a bottom panel holding the title, a hidden
 * horizontal product list and a button that reveals it. The stream comes from AppPreferences as
 * JSON, parsed with Gson into LiveStreamInfo. When nothing is stored, the screen stays empty.
 * SwipeTouchListener turns flings into up or down calls, and setProductListHidden is the one place
 * where the list's visibility changes.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import co.belvirex.app.id_voggBfQKf3.features.AppPreferences;
import co.belvirex.app.store.R;

import privaza.android.baselib.model.livestream.LiveStreamInfo;

/**
 * Plays the live stream that the list stored under "livestreaming" + integrations before starting
 * this screen. The product button shows the stream's product list; a downward swipe hides it again.
 */
public class LiveStreamingActivity extends BaseActivity {

    RecyclerView productRecycler;
    View productFab;

    /**
     * Reports vertical flings on the stream view.
     */
    abstract class SwipeTouchListener implements View.OnTouchListener {
        /**
         * Gets every touch the view receives and reports whether it used it.
         */
        private final GestureDetector gestureDetector;

        SwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A fling whose first event is missing is ignored.
                    if (e1 == null) return false;
                    // Only the vertical change decides the direction: a positive change (finger
                    // moved down the screen) calls onSwipeDown, and zero or negative calls
                    // onSwipeUp.
                    if (e2.getY() - e1.getY() > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public abstract void onSwipeDown();

        public abstract void onSwipeUp();
    }

    /**
     * Hides (true) or shows (false) the product list.
     */
    static void setProductListHidden(LiveStreamingActivity activity, boolean hide) {
        // Static, taking the activity explicitly, so code outside an instance method can call it.
        activity.productRecycler.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        VideoView videoView = new VideoView(this);
        // -1 fills the parent in both directions; the panel below uses -2 for its height, so it
        // wraps its content and is pinned to the bottom.
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        panel.addView(titleView);
        productRecycler = new RecyclerView(this);
        productRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts hidden; only the button below makes it visible.
        productRecycler.setVisibility(View.GONE);
        panel.addView(productRecycler);
        ImageButton fab = new ImageButton(this);
        fab.setImageResource(android.R.drawable.ic_menu_agenda);
        productFab = fab;
        panel.addView(productFab);
        root.addView(panel, new FrameLayout.LayoutParams(-1, -2, android.view.Gravity.BOTTOM));
        // The code-built root has no R.id.toolbar, so BaseActivity's setContentView finds no
        // toolbar and sets no action bar.
        setContentView(root);
        // Touches on the root go to LiveStreamingActivityClosure20, built with this activity.
        root.setOnTouchListener(new LiveStreamingActivityClosure20(this, this));
        productFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself as it reveals the list.
                productFab.setVisibility(View.GONE);
                setProductListHidden(LiveStreamingActivity.this, false);
            }
        });

        String json = AppPreferences.Companion.getInstance(getApplicationContext()).getAppValue("livestreaming" + getString(R.string.integrations), "");
        // With no stored stream, the title stays blank and no video plays.
        if (TextUtils.isEmpty(json)) return;
        LiveStreamInfo stream = new Gson().fromJson(json, LiveStreamInfo.class);
        titleView.setText(stream.getName());
        // The title is set even when the stream has no video address.
        if (!TextUtils.isEmpty(stream.getVideoUrl())) {
            videoView.setVideoURI(Uri.parse(stream.getVideoUrl()));
            videoView.start();
        }
    }
}
