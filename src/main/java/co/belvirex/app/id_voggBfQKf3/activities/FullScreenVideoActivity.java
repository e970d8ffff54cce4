/*
 * Plays the video at the "url" extra full screen, looping, from the optional "position" extra,
 * with a button that toggles mute. The player is set up in onCreate only when there is a "url"
 * extra and NetworkUtils reports a connection, so videoPlayer can stay null and every lifecycle
 * callback checks it first. The player is released in onPause and onDestroy, and resumed and
 * started in onResume.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.view.CustomVideoPlayer;

public class FullScreenVideoActivity extends BaseActivity {
	private CustomVideoPlayer videoPlayer;
	private boolean videoConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_video);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("url")) {
			String url = intent.getExtras().getString("url");
			// Defaults to 0, so playback starts at the beginning when no "position" extra is
			// passed.
			long seek = 0;
			if (intent.hasExtra("position")) {
				seek = intent.getExtras().getLong("position");
			}
			// The saved flag, default false, is passed to setConfigEnabled below.
			videoConfig = PreferenceUtils.getBoolean("video_config", false);
			if (NetworkUtils.isConnected()) {
				videoPlayer = findViewById(R.id.customVideoPlayer);
				ImageView volumeButton = findViewById(R.id.imageViewVolume);
				videoPlayer.setVideoUrl(url).setAutoPlay(true).setConfigEnabled(videoConfig).setKeepScreenOn(true).play();
				// The seek position is applied after play() in the builder chain.
				videoPlayer.setPlayBackPosition(seek);
				videoPlayer.setFullScreen(true);
				videoPlayer.setRepeatMode(true);
				videoPlayer.setVolume(true);
				// The tag holds the button state. Starting at "mute", a tap calls
				// setVolume(false), shows the volume-on icon and sets the tag to "unmute"; the
				// next tap reverses all three.
				volumeButton.setTag("mute");
				volumeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (volumeButton.getTag().toString().equals("mute")) {
								videoPlayer.setVolume(false);
								volumeButton.setTag("unmute");
								volumeButton.setImageResource(R.drawable.ct_volume_on);
							} else {
								videoPlayer.setVolume(true);
								volumeButton.setTag("mute");
								volumeButton.setImageResource(R.drawable.ct_volume_off);
							}
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hides the inherited toolbar each time the activity starts.
		toolbar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPlayer != null) {
			videoPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released on pause and opened again in onResume.
		if (videoPlayer != null) {
			videoPlayer.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPlayer != null) {
			videoPlayer.resume();
			videoPlayer.start();
		}
	}
}
