/*
 * Wraps VideoView with a small builder for starting playback and with flags that need the
 * underlying MediaPlayer. The MediaPlayer exists only after preparation, so setRepeatMode and
 * setVolume store their flags first and onPrepared applies them once it arrives. A Request from
 * setVideoUrl collects its settings, and play() applies them in one go. release() stops playback
 * and drops the player reference.
 */
package co.belvirex.app.id_voggBfQKf3.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Video view of the full-screen video screen. setVideoUrl(url) starts a request whose settings
 * (auto play, controls, keep screen on) apply when play() is called.
 */
public class CustomVideoPlayer extends VideoView {

    private MediaPlayer mediaPlayer;
    private boolean repeat;
    private boolean muted;

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onPrepared runs again for each prepared source, so the stored repeat and mute flags are
        // reapplied every time.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(repeat);
                applyVolume();
            }
        });
    }

    public Request setVideoUrl(String url) {
        return new Request(url);
    }

    public class Request {
        private final String url;
        private boolean autoPlay;
        private boolean configEnabled;
        private boolean keepScreenOn;

        Request(String url) {
            this.url = url;
        }

        public Request setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        /**
         * With the video configuration enabled the player shows its playback controls.
         */
        public Request setConfigEnabled(boolean configEnabled) {
            this.configEnabled = configEnabled;
            return this;
        }

        public Request setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            return this;
        }

        public void play() {
            CustomVideoPlayer.this.setKeepScreenOn(keepScreenOn);
            if (configEnabled) {
                MediaController controller = new MediaController(getContext());
                controller.setAnchorView(CustomVideoPlayer.this);
                setMediaController(controller);
            }
            // setVideoURI starts preparation asynchronously.
            setVideoURI(Uri.parse(url));
            if (autoPlay) {
                // If start() runs before preparation ends, VideoView records it as the target
                // state, so playback begins once the video is prepared.
                start();
            }
        }
    }

    public void setPlayBackPosition(long position) {
        // The cast keeps only the low 32 bits; 3,000,000,000 ms becomes a negative position.
        seekTo((int) position);
    }

    public void setFullScreen(boolean fullScreen) {
        // Only makes the view match its parent. Passing false, or having no layout params yet,
        // changes nothing.
        if (fullScreen && getLayoutParams() != null) {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    public void setRepeatMode(boolean repeat) {
        this.repeat = repeat;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeat);
        }
    }

    /**
     * true mutes the video, false restores its sound.
     */
    public void setVolume(boolean mute) {
        this.muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Both channels get 0 when muted and full volume otherwise.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        stopPlayback();
        // Once the reference is cleared, setRepeatMode and setVolume only store their flags until
        // a new onPrepared.
        mediaPlayer = null;
    }
}
