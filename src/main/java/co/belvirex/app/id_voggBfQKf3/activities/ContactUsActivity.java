/*
 * Shows a store's contact page from two remote sources that both run on the main thread. A message
 * with code 21 is sent through the base class, and when a message with code 21 reaches
 * messenger3's handler, its JSON fills the address, e-mail and phone sections. An RxJava config
 * request for "contactUs" returns an "arrangement" array that decides which sections show, their
 * notes, their phone and address rows and any extra web link rows. Both start one second after the
 * base class reports its service connection, and again from the retry button. A tap on a phone row
 * stores the dash-free number in dialNumber and places the call only once CALL_PHONE is held.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import ecommerce.privaza.shopify.common.GetConfigHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;

/**
 * Most sections are fixed layouts that are only shown or hidden. Rows are inflated from
 * item_call_us into the reach-us and call-us containers, and from contact_us_line_item into the
 * integrations container.
 */
public class ContactUsActivity extends BaseActivity
{
	private LinearLayout reachUsHeadingLayout;
	private LinearLayout reachUsAtLayout;
	private LinearLayout callUsHeadingLayout;
	private LinearLayout emailHeadingLayout;
	private LinearLayout integrationsLayout;
	private LinearLayout callUsNoteLayout;
	private LinearLayout emailNoteLayout;
	private LinearLayout addressNoteLayout;
	private LinearLayout callUsLayout;
	private TextView emailText;
	private Button retryButton;
	private String sourceText = "";
	private String errorText = "";

	/**
	 * Wraps a MessageHandler, so messages with code 9 or 21 delivered to it are routed to this
	 * activity's handlers on the thread that ran onCreate.
	 */
	private Messenger messenger3;
	private DotProgressBar progressBar;
	private LayoutInflater inflater;
	private View errorView;
	private TextView errorDescription;
	/**
	 * Counts the re-requests made from handleLogoutResponse. It is never reset, so at most three
	 * happen in the life of the activity.
	 */
	private int retryCount = 0;
	/**
	 * Written by a phone-row tap before any permission request, so that onRequestPermissionsResult
	 * can still dial the tapped number once the user grants CALL_PHONE.
	 */
	private String dialNumber = "";
	private TextView callUsNoteText;
	private TextView addressNoteText;
	private TextView emailNoteText;
	/**
	 * Starts true and is only ever set to false, by a phone_number entry whose icon_show is false.
	 * After that, every call row built later, from either source, hides its phone icon.
	 */
	private boolean showIcon = true;
	/**
	 * Same one-way rule as showIcon. Once a phone_number entry sets is_clickable to false, taps on
	 * every phone row are ignored for the rest of the activity's life.
	 */
	private boolean clickable = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		CrashReporter.logToCrashlytics("CntctPg-onCreate");
		progressBar = (DotProgressBar) findViewById(R.id.contact_us_progressbar);
		emailText = (TextView)findViewById(R.id.txtView_email);
		callUsNoteLayout = (LinearLayout) findViewById(R.id.layout_note_call_us);
		emailNoteLayout = (LinearLayout) findViewById(R.id.layout_note_email);
		addressNoteLayout = (LinearLayout) findViewById(R.id.layout_note_address);
		callUsNoteText = (TextView)findViewById(R.id.txtView_note_call_us);
		addressNoteText = (TextView)findViewById(R.id.txtView_note_address);
		emailNoteText = (TextView)findViewById(R.id.txtView_note_email);
		callUsLayout = (LinearLayout) findViewById(R.id.layout_call_us);
		inflater = getLayoutInflater();
		integrationsLayout = (LinearLayout)findViewById(R.id.layout_integrations);
		callUsHeadingLayout = (LinearLayout)findViewById(R.id.callus_heading_linearlayout);
		reachUsHeadingLayout = (LinearLayout)findViewById(R.id.layout_reach_us_heading);
		reachUsAtLayout = (LinearLayout)findViewById(R.id.layout_reach_us_at);
		emailHeadingLayout = (LinearLayout)findViewById(R.id.email_heading_linearlayout);
		// Tapping the e-mail heading opens a mail chooser for whatever address the e-mail text
		// view holds at that moment.
		emailHeadingLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sendEmail();
			}
		});
		errorView = findViewById(R.id.error_CategoriesPage);
		retryButton = (Button)findViewById(R.id.error_screen_retry_btn);
		errorDescription = (TextView)findViewById(R.id.error_screen_description);
		// Retry repeats the same two requests as onServiceConnected, without the one-second delay.
		// It shows the progress bar first, because only the message path hides it again.
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				sendMessage(21, null);
				fetchContactConfig();
				v.startAnimation(fadeAnimation);
			}
		});

		// Mode 0 is Context.MODE_PRIVATE. The prefs field is declared in the base class.
		prefs = getSharedPreferences(getPackageName(), 0);

		// Created last in onCreate, so the handler exists before onServiceConnected can send
		// message 21.
		messenger3 = new Messenger(new MessageHandler());
	}



	/**
	 * Opens an e-mail chooser addressed to the shown e-mail address.
	 */
	private void sendEmail(){

		// Any exception, such as no app handling mailto, is swallowed, so the tap simply does
		// nothing.
		try{

			String to = emailText.getText().toString();

			// An empty address, for example before any source has filled the view, opens nothing.
			if(!TextUtils.isEmpty(to)) {

				// Fixed placeholder subject and body are prefilled in the mail app.
				String subject = "Subject";
				String message = "Body";

				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto
				// links.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", to, null));
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				email.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(email, "Send email..."));

			}
		}catch (Exception e){

		}
	}

	/**
	 * Places a call to the selected contact number.
	 */
	private void setupToolbar() {

		// ACTION_CALL dials at once, with no dialer confirmation, and needs CALL_PHONE. It is only
		// reached from a phone-row tap when the permission is held, or from
		// onRequestPermissionsResult after a grant.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// Uses the dashed-stripped number, for example "12-34-56" becomes "tel:123456".
		callIntent.setData(Uri.parse("tel:"+dialNumber));
		startActivity(callIntent);
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		CrashReporter.logToCrashlytics("CntctPg-onResume");
		// Runs on every resume, so each return to this screen records another screen-view event.
		openSearch();

	}

	/**
	 * Tracks the contact us screen view.
	 */
	private void openSearch(){

		try{

			// The event body carries the contact-us feature name and the "screens" action. The map
			// adds the platform macro, and both go to the base class's appConfig.
			JSONObject analyticsData = new JSONObject();
			String tagFeatureName = getString(R.string.tag_analytics_contact_us);
			analyticsData.put(getString(R.string.tag_analytics_feature_name), tagFeatureName);
			analyticsData.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));


			HashMap<String, Object> cubMap = new HashMap<String, Object>();
			cubMap.put(getString(R.string.tag_analytics_macro_platform),getString(R.string.tag_analytics_macro_value_platform));

			appConfig.trackEvent(cubMap, analyticsData);
		}catch (Exception e){

			// Any failure building or sending the event is reported with the configured app id and
			// an empty second credential, and never reaches the user.
			new CrashReportTask(ContactUsActivity.this,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CrashReporter.logToCrashlytics("CntctPg-onRequestPermissionsResult-requestCode-"+requestCode);
		// Request code 1 is the one both phone-row listeners pass to
		// ActivityCompat.requestPermissions.
		switch (requestCode) {
			case 1:
				// An empty result array, which happens when the request is interrupted, matches
				// neither branch and does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted
					setupToolbar();
				} else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					//user has denied the permission, check if user has checked on never show again

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// After a denial, this returns false when the user has chosen not to be
						// asked again. Only then is the information dialog shown, since the system
						// will no longer prompt.
						boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
						Logger.debug("Debug", "showRationale = " + showRationale);
						if(!showRationale){

							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setCancelable(false);
							builder.setTitle(getString(R.string.msg_information));
							builder.setMessage(getString(R.string.permission_dialog_message));
							// The OK button only closes the dialog. Because the dialog cannot be
							// cancelled, this button is the only way out.
							builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onServiceConnected(ComponentName name, IBinder service) {


		// Html.fromHtml lets the contact_us string resource carry markup into the styled title.
		setStyledTitle(Html.fromHtml(getString(R.string.contact_us)));

		// The Handler is bound to the thread running this callback. Both requests start one second
		// later, and their results may arrive in either order.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both paths change the same email, address and call sections. Whichever result is
				// handled last decides their final visibility.
				sendMessage(21, null);
				fetchContactConfig();
			}
		}, 1000);
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after super so the slide-out animation applies to the finishing transition.
		overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated main menu appear.
		return true;
	}

	/**
	 * Handles message code 9. A true REQUEST_STATUS re-sends message 21 and the config request, up
	 * to three times in total. A false status shows the no-internet error in place of the
	 * sections.
	 */
	private void handleLogoutResponse(Message msg) {
		try {
			Bundle msgData = msg.getData();
			if (msgData != null) {
				if (msgData.getBoolean("REQUEST_STATUS")) {

					// For example, retryCount values 0, 1 and 2 each trigger a re-request. A
					// fourth successful code 9 message finds 3 and does nothing.
					if(retryCount < 3){
						sendMessage(21, null);
						fetchContactConfig();
						retryCount++;
					}
				} else {

					reachUsHeadingLayout.setVisibility(View.GONE);
					reachUsAtLayout.setVisibility(View.GONE);
					callUsHeadingLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(R.string.check_internet));
					progressBar.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}


	/**
	 * Method to handle the response that we receive after we make a Contact URL request to the server.
	 *  @param msg The Message containing a flag indicating whether the call succeeded or failed, as well as a JSON object with all the necessary info to display the Contact Us page.
	 */
	private void handleContactMessage(Message msg){
		try
		{
			Bundle msgData = msg.getData();
			if (msgData != null)
			{
				// The reply's "TAG" string must be a JSON object, or the parse throws and the
				// catch below reports it.
				if (msgData.getBoolean("REQUEST_STATUS"))
				{

					errorView.setVisibility(View.GONE);
					JSONObject paramJsonObject = new JSONObject(msgData.getString("TAG"));

					if(paramJsonObject.has(getResources().getString(R.string.contact_address))){

						reachUsAtLayout.removeAllViews();

						// Address row built from the call-us layout, with its phone icon and
						// divider hidden so it reads as plain text.
						View view = inflater.inflate(R.layout.item_call_us, null);
						TextView contactNumberTxtView = (TextView) view.findViewById(R.id.txtView_contact_number);
						ImageView phoneCallImageView = (ImageView) view.findViewById(R.id.imgView_contact_us_phone_call);
						phoneCallImageView.setVisibility(View.GONE);
						TextView view1=(TextView) view.findViewById(R.id.layout_divder);
						view1.setVisibility(View.GONE);

						// A JSON null reads back as the string "null", so both it and an empty
						// value leave the row blank instead of printing "null".
						if(!TextUtils.isEmpty(paramJsonObject.get(getResources().getString(R.string.contact_address)).toString()) && !paramJsonObject.get(getResources().getString(R.string.contact_address)).toString().equals("null")){
							contactNumberTxtView.setText(Html.fromHtml((paramJsonObject.get(getResources().getString(R.string.contact_address)).toString())));
						}else{
							contactNumberTxtView.setText("");
						}
						reachUsAtLayout.addView(view);
						reachUsHeadingLayout.setVisibility(View.VISIBLE);
						reachUsAtLayout.setVisibility(View.VISIBLE);

					}else{

						reachUsHeadingLayout.setVisibility(View.GONE);
						reachUsAtLayout.setVisibility(View.GONE);
					}

					if (paramJsonObject.has(getResources().getString(R.string.customer_email)))
					{
						// Same empty and "null" guard as the address. The heading still shows when
						// the key exists but the value is blank.
						if(!TextUtils.isEmpty(paramJsonObject.get(getResources().getString(R.string.customer_email)).toString()) && !paramJsonObject.get(getResources().getString(R.string.customer_email)).toString().equals("null")){
							emailText.setText(Html.fromHtml(paramJsonObject.get(getResources().getString(R.string.customer_email)).toString()));
						}else{
							emailText.setText("");
						}

						emailHeadingLayout.setVisibility(View.VISIBLE);
					}else{

						emailHeadingLayout.setVisibility(View.GONE);
					}

					if(paramJsonObject.has(getResources().getString(R.string.contact_number))){

						// Cleared first so that repeated replies, for example from retries,
						// replace the single number row instead of stacking rows.
						callUsLayout.removeAllViews();

						View view = inflater.inflate(R.layout.item_call_us, null);
						final TextView contactNumberTxtView = (TextView) view.findViewById(R.id.txtView_contact_number);
						TextView view1=(TextView) view.findViewById(R.id.layout_divder);
						view1.setVisibility(View.GONE);


                        // Unlike the address, a blank or null number leaves the text unset, so a
                        // tap reads whatever the layout's default text is.
                        if(!TextUtils.isEmpty(paramJsonObject.get(getResources().getString(R.string.contact_number)).toString()) && !paramJsonObject.get(getResources().getString(R.string.contact_number)).toString().equals("null")){
                            contactNumberTxtView.setText(Html.fromHtml((paramJsonObject.get(getResources().getString(R.string.contact_number)).toString())));
                        }

						// Reads showIcon at build time. If the config arrives after this row is
						// built, the icon stays until a later rebuild or the config's no-values
						// branch hides it.
						if(!showIcon){
							ImageView phoneCallImageView = (ImageView) view.findViewById(R.id.imgView_contact_us_phone_call);
							phoneCallImageView.setVisibility(View.GONE);
						}

						RelativeLayout contactNumberLayout = (RelativeLayout) view.findViewById(R.id.layout_contact_number);
						contactNumberLayout.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// clickable is read at tap time, not build time. A config that
								// arrives later with is_clickable false therefore also disables
								// this row.
								if(clickable) {
									CrashReporter.logToCrashlytics("CntctPg-layout_contact_number-setOnClickListener");
									String str = contactNumberTxtView.getText().toString().trim();
									// Only dashes are removed. Spaces inside the number are kept,
									// and trim removes only the outer ones.
									dialNumber = str.replaceAll("-", "");
									if (ContextCompat.checkSelfPermission(ContactUsActivity.this,
											Manifest.permission.CALL_PHONE)
											!= PackageManager.PERMISSION_GRANTED) {

										// Permission is not granted; request it
										ActivityCompat.requestPermissions(ContactUsActivity.this,
												new String[]{Manifest.permission.CALL_PHONE},
												1);
									} else {
										// Permission has already been granted
										setupToolbar();
									}
								}
							}
						});
						callUsLayout.addView(view);
						callUsHeadingLayout.setVisibility(View.VISIBLE);
						contactNumberLayout.setVisibility(View.VISIBLE);
					}else{

						callUsHeadingLayout.setVisibility(View.GONE);
					}
				}
				else
				{

					reachUsHeadingLayout.setVisibility(View.GONE);
					reachUsAtLayout.setVisibility(View.GONE);
					callUsHeadingLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(R.string.check_internet));
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception localException)
		{
			// Any failure, including a bad "TAG" JSON or a missing view, is reported in the
			// background. The sections stay as they were.
			new CrashReportTask(ContactUsActivity.this, localException, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
		}
	}



	@Override
	public void sendMessage(int what, Bundle bundle) {
		// Every message this activity sends goes through the base class with messenger3 attached.
		sendMessageTo(what,bundle,messenger3);
	}

	/**
	 * Loads the contact us configuration and rebuilds the sections in the configured order.
	 */
	private void fetchContactConfig(){

		// Requests the "contactUs" configuration with an empty JSON body.
		GetConfigHandler getConfigHandler = new GetConfigHandler(getApplicationContext(), "contactUs", new JSONObject());

		// The network work runs on the io scheduler and results are delivered on the main thread,
		// so handleConfig may touch views directly.
		getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new io.reactivex.observers.DisposableObserver() {
					@Override
					public void onComplete() {

					}

					// Failures are dropped here. The screen keeps whatever the message path has
					// set, and the progress bar is not touched.
					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Object response) {
						handleConfig((ConfigModel) response);
					}

					private void handleConfig(ConfigModel response) {

						try {
							// object1 must hold the raw response string, since it is cast to
							// String before parsing.
							if (response.object1 != null) {

								String strRespone = (String) response.object1;
								JSONObject rootObj = new JSONObject(strRespone);
								if (rootObj.has("configuration")) {
									JSONObject rootConfObj = rootObj.getJSONObject("configuration");
									if (rootConfObj.has("arrangement")) {

										JSONArray arrangmentArray = rootConfObj.getJSONArray("arrangement");
										// A non-empty arrangement first hides the email, address
										// and call sections. Only the entries listed with show
										// true bring them back, so an unlisted section stays
										// hidden.
										if(arrangmentArray.length() > 0){
											reachUsHeadingLayout.setVisibility(View.GONE);
											reachUsAtLayout.setVisibility(View.GONE);
											callUsHeadingLayout.setVisibility(View.GONE);
											emailHeadingLayout.setVisibility(View.GONE);
										}

										int type;
										/*to maintain arrangement*/
										integrationsLayout.removeAllViews();
										for (int k = 0; k < arrangmentArray.length(); k++) {
											final JSONObject jsonObjArrangement = arrangmentArray.getJSONObject(k);
											// getString("type") and later getBoolean("show") throw
											// when the key is missing. The outer catch then stops
											// the loop, and the entries after it are skipped.
											String arrayType = jsonObjArrangement.getString("type");

											// Maps each type name to a case number. An unknown
											// type gets -1 and is skipped without error.
											switch (arrayType) {

												case "email":
													type = 1;
													break;
												case "address":
													type = 2;
													break;
												case "phone_number":
													type = 0;
													break;
												case "external_webview":
													type = 3;
													break;
												case "webview":
													type = 4;
													break;
												default:
													type = -1;
											}

											switch (type) {
												case 1:
													Boolean show_email_heading = jsonObjArrangement.getBoolean("show");
													if (show_email_heading) {

														// The value replaces the e-mail text as plain text,
														// without HTML, and only when it is non-empty.
														// Otherwise the text from the message path stays.
														if (jsonObjArrangement.has("value") && !TextUtils.isEmpty(jsonObjArrangement.getString("value"))) {

															emailText.setText(jsonObjArrangement.getString("value"));
														}
														if (jsonObjArrangement.has("notes") && !TextUtils.isEmpty(jsonObjArrangement.getString("notes"))) {
															emailNoteLayout.setVisibility(View.VISIBLE);
															emailNoteText.setText(Html.fromHtml(jsonObjArrangement.getString("notes")));
															emailNoteText.setVisibility(View.VISIBLE);
														} else {
															emailNoteLayout.setVisibility(View.GONE);
															emailNoteText.setVisibility(View.GONE);
														}
														emailHeadingLayout.setVisibility(View.VISIBLE);
													} else {

														emailHeadingLayout.setVisibility(View.GONE);
													}
													break;

												case 2:
													Boolean show_reachUsAt_heading = jsonObjArrangement.getBoolean("show");
													if (show_reachUsAt_heading) {

														if (jsonObjArrangement.has("notes") && !TextUtils.isEmpty(jsonObjArrangement.getString("notes")) ) {
															addressNoteLayout.setVisibility(View.VISIBLE);
															addressNoteText.setText(Html.fromHtml(jsonObjArrangement.getString("notes")));
															addressNoteText.setVisibility(View.VISIBLE);
														} else {
															addressNoteLayout.setVisibility(View.GONE);
															addressNoteText.setVisibility(View.GONE);
														}
														// getString on an array returns its JSON text, so an
														// empty array such as [] still passes this check.
														// The filter below then keeps nothing and leaves the
														// existing rows in place.
														if (jsonObjArrangement.has("values") && !TextUtils.isEmpty(jsonObjArrangement.getString("values"))) {

															JSONArray valuesArray = jsonObjArrangement.getJSONArray("values");
															JSONArray realValuesArray = new JSONArray();
															for (int l = 0; l < valuesArray.length(); l++) {

																// Empty strings are dropped first so that x == 0
																// below is the first shown line. For example, values
																// ["", "A", "B"] give rows "A" without a divider and
																// "B" with one.
																if(!TextUtils.isEmpty(valuesArray.getString(l))){
																	realValuesArray.put(valuesArray.getString(l));
																}
															}
															if(realValuesArray.length() > 0){

																reachUsAtLayout.removeAllViews();
																for (int x = 0; x < realValuesArray.length(); x++) {
																	String addressLine = realValuesArray.getString(x);

																	if(!TextUtils.isEmpty(addressLine)){

																		View view = inflater.inflate(R.layout.item_call_us, null);
																		if(x == 0){
																			TextView dividerTextView = (TextView)view.findViewById(R.id.layout_divder);
																			dividerTextView.setVisibility(View.GONE);
																		}
																		TextView contactNumberTxtView = (TextView) view.findViewById(R.id.txtView_contact_number);
																		ImageView phoneCallImageView = (ImageView) view.findViewById(R.id.imgView_contact_us_phone_call);
																		phoneCallImageView.setVisibility(View.GONE);
																		contactNumberTxtView.setText(addressLine);
																		reachUsAtLayout.addView(view);

																	}
																}
															}
														}

														// The heading and rows show even when no values were
														// given, leaving the rows from the message path if
														// there are any.
														reachUsHeadingLayout.setVisibility(View.VISIBLE);
														reachUsAtLayout.setVisibility(View.VISIBLE);
													} else {

														reachUsHeadingLayout.setVisibility(View.GONE);
														reachUsAtLayout.setVisibility(View.GONE);
													}
													break;

												case 0:
													Boolean show_callUs_heading = jsonObjArrangement.getBoolean("show");
													if (show_callUs_heading) {

														// These flags only turn off. An entry with icon_show
														// or is_clickable true does not turn them back on
														// once they are false.
														if (jsonObjArrangement.has("icon_show")) {

															if (!jsonObjArrangement.getBoolean("icon_show")) {

																showIcon = false;
															}

														}
														if (jsonObjArrangement.has("is_clickable")) {

															if (!jsonObjArrangement.getBoolean("is_clickable")) {

																clickable = false;
															}

														}
														callUsHeadingLayout.setVisibility(View.VISIBLE);
														callUsLayout.setVisibility(View.VISIBLE);
														if (jsonObjArrangement.has("notes") && !TextUtils.isEmpty(jsonObjArrangement.getString("notes"))) {
															callUsNoteLayout.setVisibility(View.VISIBLE);
															callUsNoteText.setText(Html.fromHtml(jsonObjArrangement.getString("notes")));
															callUsNoteText.setVisibility(View.VISIBLE);
														} else {
															callUsNoteText.setVisibility(View.GONE);
															callUsNoteLayout.setVisibility(View.GONE);
														}
														// Non-empty values replace every call row. Blank
														// entries are filtered out first, so the first kept
														// number has no divider.
														if (jsonObjArrangement.has("values") && !TextUtils.isEmpty(jsonObjArrangement.getString("values"))) {
															JSONArray valuesArray = jsonObjArrangement.getJSONArray("values");
															JSONArray actualArray = new JSONArray();
															for (int i = 0; i < valuesArray.length(); i++) {
																if (!TextUtils.isEmpty(valuesArray.getString(i))) {
																	actualArray.put(valuesArray.getString(i));
																}

															}
															if (actualArray.length() > 0) {
																callUsLayout.removeAllViews();
																for (int x = 0; x < actualArray.length(); x++) {
																	View view = inflater.inflate(R.layout.item_call_us, null);
																	final TextView contactNumberTxtView = (TextView) view.findViewById(R.id.txtView_contact_number);

																	if (!showIcon) {
																		ImageView phoneCallImageView = (ImageView) view.findViewById(R.id.imgView_contact_us_phone_call);
																		phoneCallImageView.setVisibility(View.GONE);
																	}
																	if (x == 0) {
																		TextView view1 = (TextView) view.findViewById(R.id.layout_divder);
																		view1.setVisibility(View.GONE);
																	}

																	RelativeLayout contactNumberLayout = (RelativeLayout) view.findViewById(R.id.layout_contact_number);
																	// Each row's listener captures its own text view, so
																	// a tap dials the number shown on that row.
																	contactNumberLayout.setOnClickListener(new View.OnClickListener() {

																		public void onClick(View v) {
																			if (clickable) {
																				CrashReporter.logToCrashlytics("CntctPg-layout_contact_number-setOnClickListener");
																				String str = contactNumberTxtView.getText().toString().trim();
																				dialNumber = str.replaceAll("-", "");
																				if (ContextCompat.checkSelfPermission(ContactUsActivity.this,
																						Manifest.permission.CALL_PHONE)
																						!= PackageManager.PERMISSION_GRANTED) {

																					// Permission is not granted; request it
																					ActivityCompat.requestPermissions(ContactUsActivity.this,
																							new String[]{Manifest.permission.CALL_PHONE},
																							1);
																				} else {
																					// Permission has already been granted
																					setupToolbar();
																				}
																			}
																		}
																	});
																	// The listener and text are set before this check,
																	// but only non-empty numbers are added to the
																	// layout.
																	if(!TextUtils.isEmpty(actualArray.getString(x))) {

																		contactNumberTxtView.setText(Html.fromHtml(actualArray.getString(x)));
																		callUsLayout.addView(view);
																	}
																}
															}
														}else {

															try {
																// With no values given, the number row from the
																// message path is kept, and only its first row loses
																// the icon when showIcon is false.
																if (!showIcon&& callUsLayout.getChildCount() > 0) {
																	View view = (View) callUsLayout.getChildAt(0);
																	ImageView imgView = (ImageView) view.findViewById(R.id.imgView_contact_us_phone_call);
																	imgView.setVisibility(View.GONE);
																}
															} catch (Exception e) {

															}
														}
													} else {

														callUsHeadingLayout.setVisibility(View.GONE);
													}
													break;

												// Both web types build the same tappable row. The
												// stored type decides at tap time whether it opens
												// in-app or in a custom tab.
												case 3: // EXTERNAL WEBVIEW
												case 4: //WEBVIEW

													Boolean show_name = jsonObjArrangement.getBoolean("show");

													if (show_name) {

														View integrationLayoutView = inflater.inflate(R.layout.contact_us_line_item, null);
														TextView headerView = (TextView) integrationLayoutView.findViewById(R.id.contact_us_line_item_header);
														TextView valueView = (TextView) integrationLayoutView.findViewById(R.id.contact_us_line_item_value_text);
														ImageView imageView = (ImageView) integrationLayoutView.findViewById(R.id.contact_us_line_item_value_icon);
														// Missing title, label or icon_url keys hide the
														// header, hide the label or leave the icon as laid
														// out.
														if (jsonObjArrangement.has("title"))
															headerView.setText(jsonObjArrangement.getString("title"));
														else
															headerView.setVisibility(View.GONE);

														if (jsonObjArrangement.has("label"))
															valueView.setText(jsonObjArrangement.getString("label"));
														else
															valueView.setVisibility(View.GONE);

														if (jsonObjArrangement.has("icon_url"))
															StoreHelper.instance.loadImageOrGif(ContactUsActivity.this, imageView, jsonObjArrangement.getString("icon_url"));

														integrationLayoutView.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View view) {

																try {
																	// Reads the entry captured when the row was built,
																	// so a later fetch does not change what an existing
																	// row opens.
																	final JSONObject itemData = jsonObjArrangement;
																	String webview_url = itemData.getString("value");
																	Uri store = null;

																	// Compares against the webview and external_webview
																	// string resources, not the literals used in the
																	// switch above. If neither matches, a tap does
																	// nothing.
																	if (itemData.getString("type").equals(getString(R.string.webview))) {
																		JSONObject intent_data = new JSONObject();

																		// Throws when "label" is absent, which the empty
																		// catch turns into a tap that does nothing. An empty
																		// label falls back to a single space.
																		if (!TextUtils.isEmpty(itemData.getString("label")))
																			intent_data.put("feature_name", itemData.getString("label"));
																		else
																			intent_data.put("feature_name", " ");
																		// The in-app screen receives the whole request as a
																		// JSON string under "feature_details", with
																		// container_id "4" and the URL nested in
																		// elements_json.webview_url.
																		intent_data.put("container_id", "4");
																		JSONObject elementsJson = new JSONObject();
																		elementsJson.put("webview_url", webview_url);
																		intent_data.put("elements_json", elementsJson);
																		Intent intent = new Intent(ContactUsActivity.this, MainActivityContainer.class);
																		intent.putExtra("feature_details", intent_data.toString());
																		startActivity(intent);
																	} else if (itemData.getString("type").equals(getString(R.string.external_webview))) {
																		store = Uri.parse(webview_url);

																		// The custom tab uses the app's theme colour, shows
																		// the page title, uses a bundled back-arrow bitmap
																		// as its close icon and hides the URL bar on scroll.
																		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
																		builder.setToolbarColor(appConfig.getThemeColor());
																		builder.setShowTitle(true);
																		Bitmap backArrow = BitmapFactory.decodeResource(getResources(), 2131230825);
																		builder.setCloseButtonIcon(backArrow);
																		builder.enableUrlBarHiding();
																		CustomTabsIntent customTabsIntent = builder.build();
																		customTabsIntent.launchUrl(ContactUsActivity.this, store);
																		overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
																	}

																} catch (Exception e) {

																}
															}
														});
														integrationsLayout.addView(integrationLayoutView);
													}
													break;
												default:
													break;
											}
										}


									}
								} else {

									// A response without "configuration" only hides the e-mail
									// heading. The other sections stay as the message path left
									// them.
									emailHeadingLayout.setVisibility(View.GONE);
								}
							}
						}catch (Exception e){

							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Runs on the looper of the thread that created it in onCreate, so both handlers may update
	 * views.
	 */
	private class MessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 9:
					ContactUsActivity.this.handleLogoutResponse(msg);
					break;
				case 21:
					// The progress bar is hidden after every code 21 message, whether it
					// succeeded, failed or threw inside the handler.
					ContactUsActivity.this.handleContactMessage(msg);
					ContactUsActivity.this.progressBar.setVisibility(View.GONE);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
}
