/*
 * Runs a preview-code entry screen that fetches an app configuration through a service reached
 * with Messenger messages, then opens that app's main menu. On a fresh setup an animation chain
 * introduces the form. A typed code or the demo button sends request code 1 with device details,
 * and IncomingHandler sends incoming messages to handler methods by their what code. A successful
 * reply is parsed by handleAppDetails and cached in shared preferences with the code, then an exit
 * animation chain ends by loading the splash and logo images. The splash target calls
 * scheduleLaunch, which opens the menu after a delay, and the launching flag keeps it to one menu.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.MainMenuTypeSeven;
import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.services.RegisterDeviceTask;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.android.gms.common.GoogleApiAvailability;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReviewActivity extends BaseActivity implements androidx.activity.result.ActivityResultCaller {

    private boolean started = false;
    /**
     * Device push token, read from appConfig in onCreate and again by requestLogout.
     * registerIntercomUser re-reads it if it is still empty.
     */
    private String pushToken;
    /**
     * Set when the built-in sample code is used, either through the demo button or a saved sample
     * code in onServiceConnected. scheduleLaunch then skips Intercom registration and the
     * first-launch analytics.
     */
    private boolean demoSelected;
    /**
     * True only when onCreate found no saved preview code. scheduleLaunch uses it to send the
     * preview-app analytics event for a fresh setup and not for cached relaunches.
     */
    private boolean firstLaunch;
    private ReviewActivity.SplashTargets splashTargets;
    /**
     * Wraps an IncomingHandler and is passed with every request that sendMessage makes.
     */
    private Messenger messenger14;
    private AppHelper appDetailsProvider;
    /**
     * preferences and legacyPreferences open the same file, named after the package with mode 0.
     * This class writes only through prefsEditor4, so clearing it wipes keys that both objects
     * see.
     */
    private SharedPreferences.Editor prefsEditor4;
    private SharedPreferences preferences;
    private SharedPreferences.Editor legacyPrefsEditor;
    private SharedPreferences legacyPreferences;
    private ProgressDialog progressDialog;
    private ImageView reviewImageView;
    private RelativeLayout topBackground;
    /**
     * Compared with "1" exactly. handleAppDetails replaces it with the theme's show_logo_on_splash
     * value, so "0" or any other string hides the logo.
     */
    private String showLogo = "1";
    private String splashFlag = "1";
    private DotProgressBar progressBar;
    private Map<String, String> analyticsParams = new HashMap();
    /**
     * Code last typed or chosen. handleAppDetails saves it only after a status 200 / error 0
     * reply, and both free-trial broadcasts carry it.
     */
    private String previewCode = "";
    private TextView emptyCircleText;
    private ScaleAnimation scaleUpAnimation;
    private ScaleAnimation scaleDownAnimation;
    private ScaleAnimation homeScaleAnimation;
    private Animation bounceAnimation;
    private Animation fadeInAnimation;
    private Animation cloudOneAnimation;
    private Animation cloudTwoAnimation;
    private Animation cloudThreeAnimation;
    private TextView makeStoreText;
    private TextView previewAppText;
    private TextView goMobileText;
    private TextView greatNewsText;
    private TextView loadingText;
    private TextView emptyMobileText;
    private TextView emptyMobileIvText;
    private TextView emptyHdpiText;
    private TextView emptyText;
    private TextView companyNameText;
    private ImageView circleImage;
    private ImageView homeImage;
    private ImageView cloudOneImage;
    private ImageView cloudTwoImage;
    private ImageView cloudThreeImage;
    private ImageView mobileImage;
    private RelativeLayout previewBackground;
    private LinearLayout emptyLayout;
    private LinearLayout bottomLayout;
    private LinearLayout subBottomLayout;
    private LinearLayout bodyLayout;
    private LinearLayout companyNameLayout;
    private Button reviewButton;
    private Button demoAppButton;
    private EditText codeEditText;
    /**
     * Set once scheduleLaunch commits to opening the main menu. Later delayed runs still send code
     * 14 but never open a second menu.
     */
    private boolean launching = false;
    /**
     * homeImage's x position, captured when its bounce ends. The three cloud drift animations take
     * their pixel offsets from it, so they have to be built after that moment.
     */
    private float initialX;

    public ReviewActivity() {
        started = false;
        firstLaunch = false;
        demoSelected = false;
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        setContentView(co.belvirex.app.store.R.layout.review_main);
        // Binds every view field. It must run before the saved-code check below, because both
        // branches of that check use bottomLayout, bodyLayout and the intro views.
        buildAnalyticsBundles();
        // Marks the shared client info as a preview app. scheduleLaunch requires this flag before
        // it registers the Intercom user.
        AppConfig.clientInfo.setIs_preview_app(true);
        reviewImageView = (ImageView) findViewById(co.belvirex.app.store.R.id.review_main_imageView);
        progressBar = (DotProgressBar) findViewById(co.belvirex.app.store.R.id.progressBarReview);
        previewBackground = (RelativeLayout) findViewById(co.belvirex.app.store.R.id.preview_main_background);
        topBackground = (RelativeLayout) findViewById(co.belvirex.app.store.R.id.review_top_background);
        messenger14 = new Messenger(new ReviewActivity.IncomingHandler());
        appDetailsProvider = AppHelper.getInstance();
        legacyPreferences = getSharedPreferences(getPackageName(), 0);
        legacyPrefsEditor = legacyPreferences.edit();
        preferences = getSharedPreferences(getPackageName(), 0);
        prefsEditor4 = preferences.edit();
        if (preferences != null) {
            // An empty saved code means no app has been previewed yet, so the intro animation runs
            // and the form appears. Otherwise the form areas are hidden and only the top
            // background shows, and the saved data drives the launch.
            String model = preferences.getString(getString(co.belvirex.app.store.R.string.preview_activity_preview_code), "");
            if (TextUtils.isEmpty(model)) {
                firstLaunch = true;
                setupToolbar();
            } else {
                topBackground.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            }
        }

        // -1 is the never-stored sentinel. The first run stores the current time in whole seconds
        // (for example 5,250 ms becomes 5 s), and later runs leave the value alone.
        if (preferences.getLong("first_launch", -1L) == -1L) {
            Date currentDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            prefsEditor4.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis()));
            prefsEditor4.commit();
        }

        // Read here first. openSearch replaces it when Google Play services report success.
        pushToken = appConfig.getPushToken();
        openSearch();
        splashTargets = new ReviewActivity.SplashTargets();
        // A force-update message saved from an earlier 426 reply is shown again on every start
        // until the preference file is cleared.
        if (!TextUtils.isEmpty(preferences.getString(getString(co.belvirex.app.store.R.string.preview_force_update), ""))) {
            showForceUpdateDialog(preferences.getString(getString(co.belvirex.app.store.R.string.preview_force_update), ""));
        }

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        resetPaymentFlag();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds and starts the first-run intro. The circle pops in, shrinks to 90% and returns over
     * 200 ms each way, and the home icon bounces in. The clouds then slide in one after another
     * and drift without end, while the company name, the preview text and finally the code field
     * and both buttons fade in. The listeners only chain the steps, and nothing moves until the
     * last statement.
     */
    private void setupToolbar() {
        final String density = getDensityName();
        if (density.equalsIgnoreCase("HDPI") && density.equalsIgnoreCase("XXHDPI")) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        circleImage.setVisibility(View.VISIBLE);
        Animation circleScaleUp = AnimationUtils.loadAnimation(this, co.belvirex.app.store.R.anim.anim_circle_scale_up);

        // This listener reads the scaleDownAnimation field only when the animation ends. By then
        // the assignment below has run, so attaching the listener before the field is set is fine.
        circleScaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(scaleDownAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Scales from full size to 90% around the view's centre. Fill-after holds the shrunken
        // state until scaleUpAnimation takes over.
        scaleDownAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setFillAfter(true);
        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(scaleUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleUpAnimation = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setFillAfter(true);

        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bounce);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.shopify_fade_in);

        // A second fade-in object is needed here. fadeInAnimation's end listener starts this one
        // on previewAppText, and reusing fadeInAnimation there would fire that same listener again
        // at each end and loop.
        final Animation previewFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.shopify_fade_in);

        cloudOneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.cloud_one_left_in);
        // The loaded durations are overridden to 300 ms. Fill-after keeps each cloud at its entry
        // end position until its drift animation replaces the entry.
        cloudOneAnimation.setDuration(300);
        cloudOneAnimation.setFillAfter(true);

        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.cloud_two_right_in);
        cloudTwoAnimation.setDuration(300);
        cloudTwoAnimation.setFillAfter(true);

        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // initialX is recorded before cloudOne starts, because the drift factories called
                // from the later cloud listeners read it.
                initialX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneAnimation);

                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.startAnimation(fadeInAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(previewFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Three separate instances of bottom_fade_in, so the field and both buttons each run their
        // own copy at the same moment.
        final Animation buttonFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bottom_fade_in);
        final Animation codeFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bottom_fade_in);
        final Animation demoFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bottom_fade_in);

        previewFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.startAnimation(codeFadeIn);

                reviewButton.setVisibility(View.VISIBLE);
                reviewButton.startAnimation(buttonFadeIn);

                demoAppButton.setVisibility(View.VISIBLE);
                demoAppButton.startAnimation(demoFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cloud one's endless drift replaces its entry animation while cloud two starts
                // entering, so the clouds arrive one at a time.
                TranslateAnimation cloudRandomOne = openLiveStreamList();
                cloudOneImage.startAnimation(cloudRandomOne);
                cloudTwoImage.startAnimation(cloudTwoAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.cloud_three_right_in);
        cloudThreeAnimation.setDuration(300);
        cloudThreeAnimation.setFillAfter(true);

        cloudTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation cloudRandomTwo = startLiveStreamTimer();
                cloudTwoImage.startAnimation(cloudRandomTwo);
                cloudThreeImage.startAnimation(cloudThreeAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cloud three is made visible only when its entry starts. This class never changes
                // the visibility of clouds one and two.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation cloudRandomThree = stopLiveStreamTimer();
                cloudThreeImage.startAnimation(cloudRandomThree);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Started last, so every listener in the chain is attached before the first callback can
        // fire.
        circleImage.startAnimation(circleScaleUp);

    }

    /**
     * Registers the device only when Google Play services return status 0, the success code. On
     * any other status pushToken keeps the value read in onCreate.
     */
    private void openSearch() {
        final int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (isAvailable == 0) {
            pushToken = requestLogout();
        }
    }

    /**
     * Re-reads the push token from appConfig. When the token is non-empty, it starts
     * RegisterDeviceTask with the token and appConfig's mac id. The token is returned whether or
     * not it was empty.
     */
    public String requestLogout() {

        pushToken = appConfig.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            RegisterDeviceTask mAuthTask = new RegisterDeviceTask(getApplicationContext(), pushToken, appConfig.getMacId());
            mAuthTask.execute();
        }

        return pushToken;
    }

    /**
     * Cloud one's drift swings horizontally between offsets initialX-50 and initialX-100 pixels
     * over 2 s, reversing on each endless repeat. For example, initialX 300 swings between 250 and
     * 200.
     */
    private TranslateAnimation openLiveStreamList() {
        TranslateAnimation motionOne = new TranslateAnimation(initialX - 50, initialX - 100, 0, 0);
        motionOne.setDuration(2000);
        motionOne.setFillAfter(true);
        motionOne.setRepeatCount(Animation.INFINITE);
        motionOne.setRepeatMode(Animation.REVERSE);
        return motionOne;
    }

    /**
     * Cloud two's drift uses negated offsets, so it moves opposite to cloud one. For initialX 300
     * it swings between -230 and -200 pixels, on the same 2 s endless reversing cycle.
     */
    private TranslateAnimation startLiveStreamTimer() {
        TranslateAnimation motionTwo = new TranslateAnimation(-(initialX - 70), -(initialX - 100), 0, 0);
        motionTwo.setDuration(2000);
        motionTwo.setFillAfter(true);
        motionTwo.setRepeatCount(Animation.INFINITE);
        motionTwo.setRepeatMode(Animation.REVERSE);
        return motionTwo;
    }

    /**
     * Cloud three drifts over a 40-pixel band centred on -initialX. For example, initialX 300
     * gives -320 to -280.
     */
    private TranslateAnimation stopLiveStreamTimer() {
        TranslateAnimation motionThree = new TranslateAnimation(-(initialX + 20), -(initialX - 20), 0, 0);
        motionThree.setDuration(2000);
        motionThree.setFillAfter(true);
        motionThree.setRepeatCount(Animation.INFINITE);
        motionThree.setRepeatMode(Animation.REVERSE);
        return motionThree;
    }

    /**
     * Halves the view on both axes. The pivot sits at the horizontal centre and at 1.1 of the
     * view's height, just below its bottom edge, so the view shrinks downward. For a 200 px tall
     * view the top edge ends at 110 px and the bottom at 210 px. time is the duration in
     * milliseconds, and fill-after holds the final size.
     */
    public ScaleAnimation createScaleAnimation(int time) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.1f);
        scaleAnim.setDuration(time);
        scaleAnim.setFillAfter(true);
        return scaleAnim;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the Intercom client handle a pending push message each time this screen returns to
        // the foreground.
        Intercom.client().handlePushMessage();
    }

    /**
     * Binds all view fields, applies density-specific sizing, and wires the code field's Done key
     * and the demo button. Any exception is caught and handed to CrashReportTask.
     */
    private void buildAnalyticsBundles() {

        try {
            circleImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_circle_iv);
            homeImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_home_iv);
            cloudOneImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_cloud_three_iv);
            mobileImage = (ImageView) findViewById(co.belvirex.app.store.R.id.preview_activity_mobile_iv);
            companyNameText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_companyname);
            previewAppText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_previewapp);
            demoAppButton = (Button) findViewById(co.belvirex.app.store.R.id.button_demoapp);
            makeStoreText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_makestore);
            goMobileText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_gomobile);
            greatNewsText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_greatnews);
            loadingText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_loading);
            emptyHdpiText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_empty_hdpi);
            emptyText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_empty);
            emptyMobileText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_empty_mobile);
            emptyMobileIvText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_empty_mobile_iv);
            reviewButton = (Button) findViewById(co.belvirex.app.store.R.id.review_main_button);
            codeEditText = (EditText) findViewById(co.belvirex.app.store.R.id.review_main_editText);
            bottomLayout = (LinearLayout) findViewById(co.belvirex.app.store.R.id.bottom_linearlayout);
            subBottomLayout = (LinearLayout) findViewById(co.belvirex.app.store.R.id.subbottom_linearlayout);
            companyNameLayout = (LinearLayout) findViewById(co.belvirex.app.store.R.id.companyname_linearlayout);
            bodyLayout = (LinearLayout) findViewById(co.belvirex.app.store.R.id.body_linearlayout);
            emptyLayout = (LinearLayout) findViewById(co.belvirex.app.store.R.id.empty_linearlayout);
            emptyCircleText = (TextView) findViewById(co.belvirex.app.store.R.id.textview_empty_circle);

            String density = getDensityName();

            // On HDPI the two spacer texts are hidden and the circle and home sizes are set in
            // fixed pixels (260x260 and 200x220). Densities outside the five buckets show the
            // extra spacer layout instead. The remaining buckets keep the layout's own sizes.
            if (density.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;
                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (density.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }


            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action submits, and returning true consumes it. Other actions
                    // return false and keep the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitCode();
                        return true;
                    }
                    return false;
                }
            });


            demoAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The demo button uses a fixed sample code. onServiceConnected recognises the
                    // same string on later starts and sets demoSelected again.
                    previewCode = "plobalsampleapp";
                    demoSelected = true;
                    requestPreviewApp(previewCode);
                }
            });
        } catch (Exception exception) {
            new CrashReportTask(this, exception, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
        }
    }

    /**
     * Sends request code 1 for the given code, with AppHelper.buildAppDetails serialised to a
     * string. The non-cancelable dialog stays up until a reply handler cancels it. Offline it only
     * shows the check-internet toast. Unlike submitCode, it writes is_first_launch only when the
     * device is connected.
     */
    private void requestPreviewApp(String code) {
        if (NetworkUtils.isConnected()) {
            saveString("is_first_launch", "is_first_launch");
            // One ProgressDialog is created lazily and reused by every request path, and the reply
            // handlers close it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle dataBundle = new Bundle();
            dataBundle.putString("app_details", appDetailsProvider.buildAppDetails(getApplicationContext()).toString());
            dataBundle.putString("ID", code);
            sendMessage(1, dataBundle);
            resetPaymentFlagStub();
        } else {
            showToast(getString(co.belvirex.app.store.R.string.check_internet));
        }
    }

    /**
     * Asks PlobalFunctions to request notification permission. Any exception is swallowed, so
     * onCreate carries on.
     */
    private void resetPaymentFlag() {
        try {
            PlobalFunctions.requestNotificationPermission(this, this);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the two image-load targets and the bitmaps they deliver. The splash target drives the
     * launch, and the logo target only updates reviewImageView.
     */
    private class SplashTargets {
        private Bitmap splashBitmap = null;
        private Bitmap logoBitmap = null;

        private Target splashTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                splashBitmap = bitmap;
                // The bitmap is stored before showBackground runs, so that method can use it as
                // the background.
                showBackground();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            // A failed splash download still calls showBackground, so the launch goes ahead
            // without a background image.
            @Override
            public void onBitmapFailed(Drawable drawable) {
                showBackground();
            }
        };
        private Target logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                logoBitmap = bitmap;
                // The logo is applied only if showLogo is still "1" when the bitmap arrives. A
                // failed logo load leaves the view unchanged.
                if (logoBitmap != null) {
                    if (showLogo.equals("1")) {
                        reviewImageView.setVisibility(View.VISIBLE);
                        reviewImageView.setImageBitmap(logoBitmap);
                    } else {
                        reviewImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }
        };

        public SplashTargets() {

        }

        /**
         * Switches the screen to its loading state. It hides the form and text areas, shows the
         * progress bar, uses the splash bitmap as background if one arrived, dismisses the dialog,
         * then calls scheduleLaunch. It can run more than once, since splash loads start from both
         * onServiceConnected and the fade-in chain; the launching flag stops a second menu from
         * opening.
         */
        public void showBackground() {
            topBackground.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (splashBitmap != null) {
                BitmapDrawable mDrawable = new BitmapDrawable(splashBitmap);
                topBackground.setBackground(mDrawable);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            scheduleLaunch();
        }
    }

    /**
     * Slides out the bottom form, then the preview text, then the company name with anim_down_out.
     * Each step starts when the previous one ends and hides its view. The chain then hands over to
     * startBounceAnimations. Each view gets its own animation instance.
     */
    private void startExitAnimations() {
        final Animation bottomAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.anim_down_out);
        final Animation subBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.anim_down_out);
        final Animation previewAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.anim_down_out);
        final Animation companyAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.anim_down_out);

        bottomLayout.startAnimation(bottomAnim);

        // The listener is attached right after startAnimation on the UI thread, before the first
        // frame is drawn, so its end callback still fires.
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(previewAnim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        previewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(companyAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        companyAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyNameText.setVisibility(View.INVISIBLE);
                startBounceAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Moves the circle and home icon down by density-specific pixel amounts. After 100 ms it moves
     * the clouds the same way and bounces the home icon. After another 100 ms it shows the mobile
     * image, shrinks the home icon with createScaleAnimation, and starts the text fade-ins. LDPI
     * and MDPI match no branch, so their views are not moved.
     */
    private void startBounceAnimations() {
        Handler handler = new Handler();

        final String density = getDensityName();
        if (density.equalsIgnoreCase("XHDPI")) {
            // ViewPropertyAnimator starts by itself on the next frame, so no explicit start call
            // is needed.
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);
        }else if(density.equalsIgnoreCase("XXHDPI")){
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Cloud offsets by density: 130 px on XHDPI, 30 on HDPI, 240 on XXHDPI and 330 for
                // densities outside the buckets.
                if (density.equalsIgnoreCase("XHDPI")) {
                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (density.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                }else if(density.equalsIgnoreCase("XXHDPI")){
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                }    else if (density.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }
                final Animation bounceHomeAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bounce_home);
                homeImage.startAnimation(bounceHomeAnim);

                AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.bounce_circle);

                bounceHomeAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mobileImage.setVisibility(View.VISIBLE);
                                // A 200 ms downward shrink. When it ends, makeStoreText appears
                                // and the fade-in chain that loads the splash image begins.
                                homeScaleAnimation = createScaleAnimation(200);
                                homeImage.startAnimation(homeScaleAnimation);

                                homeScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        makeStoreText.setVisibility(View.VISIBLE);
                                        startFadeInAnimations();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        }, 100);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }, 100);

    }

    /**
     * Maps densityDpi only when it exactly equals one of five bucket constants. Any other value,
     * such as 420, 213 or 640, returns "Not perfect density". Callers compare these strings
     * ignoring case.
     */
    private String getDensityName() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        String density;
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "XXHDPI";
                break;
            default:
                density = "Not perfect density";
        }

        return density;
    }

    /**
     * Fades in makeStoreText, then greatNewsText (goMobileText appears at the same moment without
     * animation), then loadingText. When the last fade ends, the splash image is loaded into
     * SplashTargets, and the logo too if showLogo is "1". The splash callback then leads to
     * scheduleLaunch.
     */
    private void startFadeInAnimations() {
        final Animation makeStoreFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.shopify_fade_in);
        final Animation goMobileFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.shopify_fade_in);

        makeStoreText.startAnimation(makeStoreFadeAnim);

        makeStoreFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(goMobileFadeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation greatNewsFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), co.belvirex.app.store.R.anim.shopify_fade_in);

        goMobileFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(greatNewsFadeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        greatNewsFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Here the animated first-launch path joins the launch path.
                ImageLoader.with(ReviewActivity.this).load(AppConfig.clientInfo.getSplash_path()).into(splashTargets.splashTarget);
                if (showLogo.equals("1")) {
                    ImageLoader.with(ReviewActivity.this).load(AppConfig.clientInfo.getLogo_path()).into(splashTargets.logoTarget);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * On LOLLIPOP and later, where setStatusBarColor exists, colours the status bar. The inherited
     * toolbar is hidden on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(co.belvirex.app.store.R.color.preview_main_color));
        }
        toolbar.setVisibility(View.GONE);
    }


    /**
     * Hides the keyboard, then sends request code 1 for the trimmed code. Input made only of
     * whitespace counts as empty and shows "Please Enter Code". is_first_launch is written before
     * the connectivity check, so it is saved even when offline.
     */
    private void submitCode() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            // Kept in previewCode so handleAppDetails can save it after a success reply and the
            // free-trial broadcast can include it.
            previewCode = codeEditText.getText().toString().trim();
            saveString("is_first_launch", "is_first_launch");
            if (NetworkUtils.isConnected()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ReviewActivity.this);
                }

                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("app_details", appDetailsProvider.buildAppDetails(getApplicationContext()).toString());
                dataBundle.putString("ID", previewCode);
                sendMessage(1, dataBundle);
                resetPaymentFlagStub();
            } else {
                showToast(getString(co.belvirex.app.store.R.string.check_internet));
            }
        } else {
            showToast("Please Enter Code");
        }
    }

    @Override
    public void sendMessage(int id, Bundle data) {
        sendMessageTo(id, data, messenger14);
    }

    /**
     * Handles code 1, the preview-code reply. REQUEST_STATUS decides between parsing a success
     * body in handleAppDetails and reading an error body here. The exit animation, which later
     * loads the splash image and launches, starts only when cached client details exist after that
     * parse.
     */
    private void handleLogoutResponse(Message response) {
        Bundle data = response.getData();
        final boolean status = data.getBoolean("REQUEST_STATUS");
        String responseBody = data.getString("RESPONSE", "");
        int errorCode;
        if (status) {
            try {
                // handleAppDetails catches its own exceptions, so this catch only sees failures
                // from the preference read or from the exit animations.
                handleAppDetails(responseBody, true);
                if (!TextUtils.isEmpty(preferences.getString(getResources().getString(co.belvirex.app.store.R.string.review_client_details), ""))) {
                    startExitAnimations();
                }
            } catch (Exception exception) {
                new CrashReportTask(this, exception, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                showToast(getString(co.belvirex.app.store.R.string.unexpected_error));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        } else {
            try {
                // Error bodies must be JSON with integer "error" and "status" fields. Anything
                // else, including an empty body, throws and ends in the base-URL failure toast.
                JSONObject jsonObject = new JSONObject(responseBody);
                errorCode = jsonObject.getInt("error");
                int statusCode = jsonObject.getInt("status");
                // Status 402 with error 1 clears the whole preference file, including the saved
                // code, cached details, modified_date, force-update text and first_launch. It also
                // flags the trial as expired, so scheduleLaunch will not open the menu. Finally it
                // sends a system-wide FreeTrial broadcast with the server messages and the code.
                if (statusCode == 402 && errorCode == 1) {
                    prefsEditor4.clear();
                    prefsEditor4.commit();
                    AppConfig.clientInfo.setIs_free_trial_expired(true);

                    String upgradedMessage = jsonObject.getString("message");
                    String error_msg = jsonObject.getString("error_msg");


                    Intent updatedAppIntent = new Intent();
                    updatedAppIntent.setAction("custom.intent.action.FreeTrial");
                    updatedAppIntent.putExtra("message", upgradedMessage);
                    updatedAppIntent.putExtra("error_msg", error_msg);
                    updatedAppIntent.putExtra("error_code", "");
                    updatedAppIntent.putExtra(getString(co.belvirex.app.store.R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(updatedAppIntent);

                } else {
                    // For other errors the not-found toast appears only if no cached configuration
                    // exists. When a cache exists, no message is shown.
                    if (TextUtils.isEmpty(preferences.getString(getString(co.belvirex.app.store.R.string.review_client_details), ""))) {
                        showToast(getString(co.belvirex.app.store.R.string.msg_app_not_found));
                    }
                }
            } catch (Exception localException) {
                showToast(getString(co.belvirex.app.store.R.string.base_url_failure));
                new CrashReportTask(this, localException, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            }
            // Runs for every failure outcome, so the non-cancelable dialog does not stay up after
            // an error reply.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Code 24 starts the delayed launch again. The launching flag stops it from opening a second
     * menu.
     */
    private void onScheduleLaunch(Message response) {
        scheduleLaunch();
    }

    /**
     * Parses a configuration reply and applies it to the shared client info. checkFlag is true for
     * fresh server replies, which may be cached, and false for replays of the cached copy, which
     * are never rewritten. An empty body falls back to the cache. Any parse failure shows the
     * base-URL failure toast.
     */
    private void handleAppDetails(String responseBody, boolean checkFlag) {
        int errorCode;
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (!TextUtils.isEmpty(responseBody)) {
                JSONObject e = new JSONObject(responseBody);
                errorCode = e.getInt("error");
                int statusCode = e.getInt("status");
                // Success means status 200 with error 0. Status 200 with error 1 goes to the
                // maintenance branch below.
                if (statusCode == 200 && errorCode == 0) {
                    AppConfig.clientInfo.setIs_free_trial_expired(false);
                    // The code is saved only on success, so a rejected code is not stored. The
                    // commit runs even when nothing was put.
                    if (!TextUtils.isEmpty(previewCode)) {
                        prefsEditor4.putString(getString(co.belvirex.app.store.R.string.preview_activity_preview_code), previewCode);
                    }
                    prefsEditor4.commit();
                    // "app" and its "theme_json" are required. If either is missing, getJSONObject
                    // throws and the catch shows the failure toast, after the earlier preference
                    // writes have already been committed.
                    JSONObject appObject = e.getJSONObject("app");
                    Bundle data = new Bundle();
                    // An empty customer account sends code 42 with an empty bundle. The disabled
                    // value combined with a logged-in user sends code 23 instead. Any other value
                    // sends nothing.
                    if (TextUtils.isEmpty(AppConfig.clientInfo.getCustomer_account())) {
                        sendMessage(42, data);
                    } else if (AppConfig.clientInfo.getCustomer_account().equals(getString(co.belvirex.app.store.R.string.disabled))
                            && Utility.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                        sendMessage(23, null);
                    }

                    // Decides whether appConfig.initialize runs. It becomes false only when a
                    // fresh reply carries the same modified_date as the cached one.
                    boolean modifiedString = true;
                    String modifiedDate;
                    if (checkFlag) {
                        if (appObject.has("modified_date")) {
                            modifiedDate = appObject.getString("modified_date");
                            // Example: with cached modified_date "A", a reply dated "A" skips the
                            // save, the broadcast and initialize. A reply dated "B" replaces the
                            // cached body and date and sends init_update_broadcast locally.
                            if (modifiedDate.equals(preferences.getString("modified_date", ""))) {
                                modifiedString = false;
                            } else {
                                prefsEditor4.putString(getString(co.belvirex.app.store.R.string.review_client_details), responseBody);
                                prefsEditor4.putString("modified_date", modifiedDate);
                                prefsEditor4.commit();
                                Intent localIntent = new Intent("init_update_broadcast");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(localIntent);
                            }
                        } else {
                            // Without modified_date the body is always cached and broadcast, and
                            // the stored date is left unchanged.
                            prefsEditor4.putString(getString(co.belvirex.app.store.R.string.review_client_details), responseBody);
                            prefsEditor4.commit();
                            Intent localIntent = new Intent("init_update_broadcast");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(localIntent);
                        }
                    }

                    // Replays of the cache (checkFlag false) always reach initialize.
                    if (modifiedString) {
                        appConfig.initialize();
                    }


                    JSONObject theme = appObject.getJSONObject("theme_json");
                    // If the theme omits show_logo_on_splash, showLogo keeps its previous value,
                    // "1" by default.
                    if (theme.has("show_logo_on_splash")) {
                        showLogo = theme.getString("show_logo_on_splash");
                    }

                    if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                        // The personalizer is re-authenticated when no client id is known or when
                        // the current time has reached the stored expiry. With no stored expiry,
                        // the default 0 makes every check count as expired. trackingEnabled is
                        // raised while the request runs, so a second reply does not start another
                        // request.
                        long cacheExpired = System.currentTimeMillis();
                        long dateToExpire = PreferenceUtils.getLong("LIMESPOTEXPIRE_DATE", 0);
                        if (TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId) || cacheExpired >= dateToExpire) {
                            if (!AppConfig.PersonalizerSettings.trackingEnabled) {
                                AppConfig.PersonalizerSettings.trackingEnabled = true;
                                UserAuthenticator userAuthenticator = new UserAuthenticator(getApplicationContext());
                                // Authentication runs on a new thread and delivers its result on
                                // the main thread. There the flag is cleared and
                                // limespot_apicall_broadcast is sent locally. An error only clears
                                // the flag.
                                userAuthenticator.authenticate().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Bundle result) {
                                        handleLimespotResult(result);
                                    }

                                    public void handleLimespotResult(Bundle result) {
                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                        Intent localIntent = new Intent("limespot_apicall_broadcast");
                                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ReviewActivity.this).sendBroadcast(localIntent);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }
                        }
                    }

                    // dependency_json is optional, but when present its ecomm object and platform
                    // string are required. scheduleLaunch checks the platform set here against
                    // "shopify".
                    if (appObject.has("dependency_json")) {
                        JSONObject dependency = appObject.getJSONObject("dependency_json");
                        JSONObject ecomm = dependency.getJSONObject("ecomm");
                        String platform = ecomm.getString("platform");
                        AppConfig.clientInfo.setPlatform(platform);
                        appDetailsProvider.saveEcomm(getApplicationContext(), ecomm, false);
                    }
                } else if (statusCode == 426 && errorCode == 1) {
                    if (!e.isNull("message")) {
                        String upgradedMessage = e.getString("message");
                        prefsEditor4.putString(getString(co.belvirex.app.store.R.string.preview_force_update), upgradedMessage);
                        prefsEditor4.commit();
                        showForceUpdateDialog(upgradedMessage);
                    }
                } else {
                    // Handled the same way as the 402 case in handleLogoutResponse. This path is
                    // reached from a reply whose REQUEST_STATUS was true, or from a cached body.
                    if (statusCode == 402 && errorCode == 1) {
                        prefsEditor4.clear();
                        prefsEditor4.commit();
                        AppConfig.clientInfo.setIs_free_trial_expired(true);

                        String upgradedMessage = e.getString("message");
                        String error_msg = e.getString("error_msg");


                        Intent updatedAppIntent = new Intent();
                        updatedAppIntent.setAction("custom.intent.action.FreeTrial");
                        updatedAppIntent.putExtra("message", upgradedMessage);
                        updatedAppIntent.putExtra("error_msg", error_msg);
                        updatedAppIntent.putExtra("error_code", "");
                        updatedAppIntent.putExtra(getString(co.belvirex.app.store.R.string.preview_activity_preview_code), previewCode);
                        sendBroadcast(updatedAppIntent);

                    } else {

                        // Status 404, or status 200 with error 1, forwards the server message in a
                        // local force_maintenance_broadcast.
                        if ((statusCode == 404 || statusCode == 200) && errorCode == 1) {
                            String data = e.getString("message");
                            Intent intent = new Intent("force_maintenance_broadcast");
                            intent.putExtra("extra_details", data);
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ReviewActivity.this).sendBroadcast(intent);
                        } else {
                            // Any other combination, such as status 500 with error 1, shows the
                            // server's error_msg. If that key is missing, getString throws and the
                            // generic failure toast appears instead.
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            showToast(e.getString("error_msg"));
                        }
                    }
                }
            } else {
                // An empty body replays the cached configuration with checkFlag false. The cached
                // body is non-empty by this check, so the recursion goes at most one level deep.
                String savedResponse = preferences.getString(getResources().getString(co.belvirex.app.store.R.string.review_client_details), "");
                if (!TextUtils.isEmpty(savedResponse)) {
                    handleAppDetails(savedResponse, false);
                } else {
                    showToast(getString(co.belvirex.app.store.R.string.base_url_failure));
                }
            }

        } catch (Exception exception) {
            showToast(getString(co.belvirex.app.store.R.string.base_url_failure));
            new CrashReportTask(this, exception, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
        }

    }

    /**
     * Code 60 opens the main menu. scheduleLaunch sends this code instead of opening the menu when
     * the selected currency has a rate of 0.0. Exceptions are ignored, which leaves this screen in
     * place.
     */
    private void onNavigateHome(Message msg) {
        try {
            openMainMenu();
        } catch (Exception localException) {
        }

    }

    /**
     * Handles code 42, which handleAppDetails sends when the customer account is empty. A failure
     * while reading the reply data goes to CrashReportTask.
     */
    private void onAnalyticsReply(Message response) {
        try {
            response.getData().getBoolean("REQUEST_STATUS");
        } catch (Exception exception) {
            new CrashReportTask(this, exception, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Acts only when a configuration is cached. It applies the cache, starts the splash and logo
     * loads right away so the launch can proceed from cache, and switches to the loading layout.
     * If a code was saved, it sends request 1 again to refresh the cache. Without a cache nothing
     * happens, and the entry form stays up for input.
     */
    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (!TextUtils.isEmpty(preferences.getString(getString(co.belvirex.app.store.R.string.review_client_details), ""))) {
            handleAppDetails(preferences.getString(getString(co.belvirex.app.store.R.string.review_client_details), ""), false);
            ImageLoader.with(this).load(AppConfig.clientInfo.getSplash_path()).into(splashTargets.splashTarget);
            if (showLogo.equals("1")) {
                ImageLoader.with(this).load(AppConfig.clientInfo.getLogo_path()).into(splashTargets.logoTarget);
            }
            // Hides the whole entry form, so a cached relaunch shows only the top background and
            // the dialog.
            codeEditText.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            topBackground.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setMessage("Please wait...");
            // Style 0 is ProgressDialog.STYLE_SPINNER, the same style the other request paths set
            // by name.
            progressDialog.setProgressStyle(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
            String code = preferences.getString(getString(co.belvirex.app.store.R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(code)) {
                // A saved sample code restores demoSelected, so a demo session stays excluded from
                // Intercom registration and first-launch analytics.
                if (code.equals("plobalsampleapp")) {
                    demoSelected = true;
                }
                Bundle dataBundle = new Bundle();
                dataBundle.putString("app_details", appDetailsProvider.buildAppDetails(this).toString());
                dataBundle.putString("ID", code);
                sendMessage(1, dataBundle);
            }
        }
    }

    /**
     * After a 1200 ms delay, sends code 14. Then, once and only if the trial has not expired, it
     * records analytics for Shopify apps and registers Intercom for non-demo preview apps. It
     * finally opens the main menu, or sends code 60 instead when the selected currency lacks a
     * rate.
     */
    private void scheduleLaunch() {
        Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(14, null);
                // launching is set before anything that can fail. If the trial is flagged expired
                // the flag stays false, so a later run after a 200 / error 0 reply, which clears
                // the expiry, can still launch.
                if (!launching && !AppConfig.clientInfo.is_free_trial_expired()) {
                    launching = true;

                    try {
                        if (!TextUtils.isEmpty(AppConfig.clientInfo.getPlatform()) && AppConfig.clientInfo.getPlatform().equalsIgnoreCase("shopify")) {
                            String _label_new_string = getString(co.belvirex.app.store.R.string.platform_leads);
                            String _action = getString(co.belvirex.app.store.R.string.action_preview_click);
                            // Example: name "Demo" and client id "42" give "A+Shopify+Demo+42".
                            String data = "A+Shopify+" + AppConfig.clientInfo.getName() + "+" + AppConfig.clientInfo.getClient_id();
                            long value = 0L;
                            AnalyticsTracker.trackEvent(_label_new_string, _action, data, value, "AppViewed-S");

                            if (AppConfig.clientInfo.is_preview_app() && !demoSelected) {
                                registerIntercomUser();
                                // firstLaunch is true only when no code was saved at onCreate, so
                                // the preview-app screens event is sent for a fresh setup and not
                                // for cached relaunches.
                                if (firstLaunch) {
                                    JSONObject analyticsObj = new JSONObject();
                                    String value1 = getString(co.belvirex.app.store.R.string.tag_analytics_preview_app);
                                    analyticsObj.put(getString(co.belvirex.app.store.R.string.tag_analytics_feature_name), value1);
                                    analyticsObj.put(getString(co.belvirex.app.store.R.string.tag_analytics_action), getString(co.belvirex.app.store.R.string.tag_analytics_screens));
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put(getString(co.belvirex.app.store.R.string.tag_analytics_macro_platform), getString(co.belvirex.app.store.R.string.tag_analytics_macro_value_platform));
                                    appConfig.trackAnalytics(map, analyticsObj);
                                }
                            }
                        }
                    } catch (Exception crashReport) {

                        // An exception in the analytics block is reported here, and the menu still
                        // opens because execution continues after the catch.
                        new CrashReportTask(ReviewActivity.this, crashReport, ClientCredentials.appId,
                                ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                    // A selected currency without a rate is resolved before opening the main menu
                    if (AppConfig.clientInfo.getSelectedCurrency() != null && AppConfig.clientInfo.getSelectedCurrency().getRate() == 0.0) {
                        Bundle bundle = new Bundle();
                        sendMessage(60, bundle);
                    } else {
                        openMainMenu();
                    }
                }
            }
        }, 1200);
    }

    /**
     * Sends code 61. It then opens MainMenuTypeSeven when the menu type is "7" in any case, and
     * MainMenuTypeThree for anything else, including an empty type. Both receive the start
     * feature's JSON and use the fade transition. The activity then finishes, so Back does not
     * return here.
     */
    private void openMainMenu() {
        sendMessage(61, null);
        if(!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")){
            Intent intent = new Intent(this, MainMenuTypeSeven.class);
            intent.putExtra("feature_json", appConfig.getFeatureJson(AppConfig.clientInfo.getStart_feature()));
            startActivity(intent);
            overridePendingTransition(co.belvirex.app.store.R.anim.shopify_fade_in, co.belvirex.app.store.R.anim.shopify_fade_out);
            finish();
        }else{
            Intent intent = new Intent(this, MainMenuTypeThree.class);
            intent.putExtra("feature_json", appConfig.getFeatureJson(AppConfig.clientInfo.getStart_feature()));
            startActivity(intent);
            overridePendingTransition(co.belvirex.app.store.R.anim.shopify_fade_in, co.belvirex.app.store.R.anim.shopify_fade_out);
            finish();
        }

    }

    /**
     * Registers with Intercom only when a client id exists. The Intercom user id and email are
     * used together only when both are set; otherwise the client id alone identifies the user and
     * no email is sent. It then shows the launcher, lifts it by the top_margin_50 dimension, and
     * sends the push token, re-reading it from appConfig if it is empty.
     */
    private void registerIntercomUser() {
        try {
            if (!TextUtils.isEmpty(AppConfig.clientInfo.getClient_id())) {
                if (!TextUtils.isEmpty(AppConfig.clientInfo.getEmail())) {
                    if (!TextUtils.isEmpty(AppConfig.clientInfo.getIntercom_user_id())) {
                        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.clientInfo.getIntercom_user_id()).withEmail(AppConfig.clientInfo.getEmail()));
                    } else {
                        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.clientInfo.getClient_id()));
                    }
                } else {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.clientInfo.getClient_id()));
                }

                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
                // getDimension returns pixels as a float, and the cast truncates it, so 131.75
                // becomes 131.
                int margin = (int) getResources().getDimension(co.belvirex.app.store.R.dimen.top_margin_50);
                Intercom.client().setBottomPadding(margin);

                if (TextUtils.isEmpty(pushToken)) {
                    pushToken = appConfig.getPushToken();
                }

                if (!TextUtils.isEmpty(pushToken)) {
                    String token = pushToken;
                    IntercomPushClient pushClient = new IntercomPushClient();
                    pushClient.sendTokenToIntercom(this.getApplication(), token);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back opens the home screen with a new-task intent instead of finishing. super is not called,
     * so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void resetPaymentFlagStub() {
    }

    /**
     * Runs on the looper of the thread that created it, which is the main thread because onCreate
     * builds it, so its handlers can touch views. Codes 1, 42 and 60 are also codes this class
     * sends. Unknown codes go to the default Handler behaviour.
     */
    private class IncomingHandler extends Handler {
        private IncomingHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ReviewActivity.this.handleLogoutResponse(msg);
                    break;
                case 60:
                    ReviewActivity.this.onNavigateHome(msg);
                    break;
                case 42:
                    ReviewActivity.this.onAnalyticsReply(msg);
                    break;
                case 24:
                    ReviewActivity.this.onScheduleLaunch(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }
}
