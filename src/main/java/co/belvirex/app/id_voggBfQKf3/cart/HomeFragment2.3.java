package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseUpdateFragment{
	private int screenWidth;
	public ArrayList<LayoutModel> layoutModels;
	private AppActionListener actionListener;
	private AppHelper appHelper;
	 boolean isLoaded=false;
	public boolean isPaused2=false;
	public boolean isRefreshRequired=false;
	private ProgressDialog progressDialog=null;
	int pageIndex=0;
	
	private final Messenger messenger = new Messenger(new MessageHandler());

	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				handleActionMessage(msg);
				break;

			case 10:
				handleWishlistMessage(msg);
				break;

			case 55:
				handleProductListResponse(msg);
				break;

			case 59:
				handleSectionProductsResponse(msg);
				break;

			default:
				super.handleMessage(msg);
			}
		}

	}

	// Fills the layout with its announcement banners. A banner with start and end times shows a
	// countdown to the start of its sale or to its end; a banner whose end has passed is left out.
	private void renderAnnouncements(final LinearLayout layout_announcement, final LayoutModel model2) {
		ArrayList<BannerModel> items = model2.getList();
		// A null or empty list hides the whole announcement section instead of showing an empty
		// strip.
		if (items != null && items.size() > 0) {
			layout_announcement.setVisibility(View.VISIBLE);
			layout_announcement.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			int widthpx = metrics.widthPixels;
			// Cover images are sized to half the screen width, for example 540 px on a 1080 px
			// wide screen.
			int tempHeight = (this.screenWidth * 50) / 100;

			float weight = 0;
			// Each banner gets an equal share of the row; a limit of 0 leaves the weight at 0 and
			// the loop below adds nothing.
			if (model2.getLimit() > 0) {
				weight = 1f / model2.getLimit();
			}
			final com.f.b.t picasso = ImageLoader.getPicasso(getContext());
			// The loop runs up to getLimit, not the list size, so a limit larger than the list
			// would throw IndexOutOfBoundsException at items.get.
			for (int i = 0; i < model2.getLimit(); i++) {
				final BannerModel bannerModel = items.get(i);
				final String image = bannerModel.getBanner_url();
				// Banners without an image URL are left out entirely, but their index still counts
				// toward the limit.
				if (!TextUtils.isEmpty(image)) {
					View view_announcement = null;

					if (model2.getLayout_id().equalsIgnoreCase("2"))
						view_announcement = inflater.inflate(R.layout.home_page_announcement_2_layout, null);
					else
						view_announcement = inflater.inflate(R.layout.home_page_announcement_1_layout, null);



					ImageView product_image = (ImageView) view_announcement.findViewById(R.id.popular_offer_1);
					TextView announce_day_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_day_1_textView);
					TextView announce_day_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_day_2_textView);
					TextView announce_hr_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
					TextView announce_hr_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
					TextView announce_min_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_min_1_textView);
					TextView announce_min_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_min_2_textView);
					TextView announce_sec_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
					TextView announce_sec_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
					TextView offer_name_textview = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_title_textView);
					String  layoutAlignmentType = "";
					// A missing or malformed extra_details leaves the alignment empty, which
					// chooses the non-"fit" sizing below.
					try{
						if(!TextUtils.isEmpty(model2.getExtra_details())) {
							JSONObject extraDetailsObject = new JSONObject(model2.getExtra_details());
							if(extraDetailsObject.has("layout_alignment_type")){
								layoutAlignmentType = extraDetailsObject.getString("layout_alignment_type");
							}
						}
					}catch (Exception e){

					}

					// On screens of density 2 or lower the tighter 5-dimension margins are applied
					// and the "fit" margin branch is not used, even for a layout "1" fit banner.
					if (metrics.density <= 2) {

						RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);

						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params3.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
							layout_announcement_inner.setLayoutParams(params3);
						} else {
							RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) offer_name_textview.getLayoutParams();
							params3.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
							offer_name_textview.setLayoutParams(params3);

							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
							layout_announcement_inner.setLayoutParams(params2);
						}

					}else if (layoutAlignmentType.equals("fit") && model2.getLayout_id().equalsIgnoreCase("1")) {
						RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
						params2.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
						layout_announcement_inner.setLayoutParams(params2);
					}

					// The loop index is stored as the tag so the click handler can read back the
					// banner's position.
					view_announcement.setTag(i);
					int view_Height = screenWidth;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = weight;
					if (layoutAlignmentType.equals("fit")) {
						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout layout_announcement_inner = (LinearLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
							layout_announcement_inner.setLayoutParams(params2);
							layout_announcement_inner.getLayoutParams().height = tempHeight;
							product_image.getLayoutParams().height = tempHeight;
						} else {
							product_image.getLayoutParams().height = tempHeight;
							RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
							layout_announcement_inner.setLayoutParams(params2);
							layout_announcement_inner.getLayoutParams().height = view_Height;
						}
					} else {
						// Outside "fit" mode the image is half the screen width less a small
						// margin; layout "2" takes that margin off a second time, while layout "1"
						// keeps the outer view at the full width minus the bottom margin.
						int tempOffsetForCover = (tempHeight - (int) activity.getResources().getDimension(R.dimen.top_margin_2));

						view_Height -= (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout layout_announcement_inner = (LinearLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.getLayoutParams().height = tempOffsetForCover - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
							product_image.getLayoutParams().height = tempOffsetForCover - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
						} else {
							product_image.getLayoutParams().height = tempOffsetForCover;
							RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.getLayoutParams().height = view_Height;
						}
					}
					// The first load asks for this height with width 0 so the width follows the
					// aspect ratio; on failure the second attempt forces the full screen width and
					// this height, and a second failure shows the no-image placeholder.
					final int imageHeight = view_Height;
					view_announcement.setLayoutParams(params);

					final View clickTarget2 = view_announcement;
					final ImageView bannerTarget = product_image;
					picasso.a(image).a(0, imageHeight).a(product_image, new com.f.b.e_2() {
						@Override
						public void onError() {
							// The retry is skipped once the fragment is detached, because
							// ResizeTransformation needs the activity.
							if (isAdded()) {
								picasso.a(image).a(new ResizeTransformation(HomeFragment2.this.activity, widthpx, imageHeight)).a(bannerTarget, new com.f.b.e_2() {
									@Override
									public void onError() {
										bannerTarget.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
									}

									@Override
									public void onSuccess() {

									}
								});
							}
						}

						@Override
						public void onSuccess() {

						}
					});
					if (!TextUtils.isEmpty(bannerModel.getStart_time()) && !TextUtils.isEmpty(bannerModel.getEnd_time())) {
						try {
							SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							format.setTimeZone(TimeZone.getTimeZone("GMT"));
							// The format-then-parse round trip drops the milliseconds, so start
							// and end compare to the whole second; the text fields must hold epoch
							// milliseconds, and a non-numeric value throws into the catch below,
							// which leaves the banner shown with no countdown.
							Date startDate = format.parse(format.format(Long.parseLong(bannerModel.getStart_time())));
							Date endDate = format.parse(format.format(Long.parseLong(bannerModel.getEnd_time())));
							Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
							CountDownTimer countDownTimer = null;
							// A banner whose end time has passed is skipped before it is added to
							// the layout, so it never appears; the continue also bypasses the
							// click listener setup further down.
							if (currentDate.after(endDate)) {
								continue;
							} else {
								// Before the sale starts, the timer counts down to the start and
								// its onFinish rebuilds the whole layout, so the same banner then
								// falls into the running-sale branch and counts down to the end
								// instead.
								if (startDate.after(currentDate)) {
									final long different = startDate.getTime() - currentDate.getTime();
									countDownTimer = new CountDownTimer(different, 1000) {
										public void onTick(long millisUntilFinished) {

											// Worked example: 90061000 ms left gives 1 day, 1
											// hour, 1 minute and 1 second, each unit being
											// subtracted before the next smaller one is taken.
											long toDays = millisUntilFinished / (86400 * 1000);
											millisUntilFinished -= toDays * (86400 * 1000);
											long toHours = millisUntilFinished / (3600 * 1000);
											millisUntilFinished -= toHours * (3600 * 1000);
											long toMinutes = millisUntilFinished / (60 * 1000);
											millisUntilFinished -= toMinutes * (60 * 1000);
											long toSecs = millisUntilFinished / 1000;

											// Each unit fills two single-digit views; a value of
											// 100 or more shows only its first two digits. At zero
											// only the second view is set to "0" and the first
											// keeps whatever it held before.
											if (toDays != 0) {
												String day = String.valueOf(toDays);
												if (day.length() > 1) {
													announce_day_1.setText(String.valueOf(day.charAt(0)));
													announce_day_2.setText(String.valueOf(day.charAt(1)));
												} else {
													announce_day_1.setText("0");
													announce_day_2.setText(day);
												}
											} else {
												announce_day_2.setText("0");
											}

											if (toHours != 0) {
												String hour = String.valueOf(toHours);
												if (hour.length() > 1) {
													announce_hr_1.setText(String.valueOf(hour.charAt(0)));
													announce_hr_2.setText(String.valueOf(hour.charAt(1)));
												} else {
													announce_hr_1.setText("0");
													announce_hr_2.setText(hour);
												}

											} else {
												announce_hr_2.setText("0");
											}

											if (toMinutes != 0) {
												String minute = String.valueOf(toMinutes);
												if (minute.length() > 1) {
													announce_min_1.setText(String.valueOf(minute.charAt(0)));
													announce_min_2.setText(String.valueOf(minute.charAt(1)));
												} else {
													announce_min_1.setText("0");
													announce_min_2.setText(minute);
												}

											} else {
												announce_min_2.setText("0");
											}

											if (toSecs != 0) {
												String sec = String.valueOf(toSecs);
												if (sec.length() > 1) {
													announce_sec_1.setText(String.valueOf(sec.charAt(0)));
													announce_sec_2.setText(String.valueOf(sec.charAt(1)));

												} else {
													announce_sec_1.setText("0");
													announce_sec_2.setText(sec);
												}

											} else {
												announce_sec_2.setText("0");
											}


										}

										// This re-renders every banner of the model, not only this
										// one, and removeAllViews at the top clears the old views;
										// timers already running for other banners are not stopped
										// and keep updating views that have been removed.
										public void onFinish() {
											renderAnnouncements(layout_announcement, model2);
										}
									};
									countDownTimer.start();
								} else {
									// Once the start has passed and the end is still ahead, the
									// label switches to the sale-ends text and the countdown runs
									// to the end time.
									if (endDate.after(currentDate)) {
										offer_name_textview.setText(getString(R.string.sale_ends_in));
										final long different = endDate.getTime() - currentDate.getTime();
										final View finalView = view_announcement;
										countDownTimer = new CountDownTimer(different, 1000) {
											public void onTick(long millisUntilFinished) {

												long toDays = millisUntilFinished / (86400 * 1000);
												millisUntilFinished -= toDays * (86400 * 1000);
												long toHours = millisUntilFinished / (3600 * 1000);
												millisUntilFinished -= toHours * (3600 * 1000);
												long toMinutes = millisUntilFinished / (60 * 1000);
												millisUntilFinished -= toMinutes * (60 * 1000);
												long toSecs = millisUntilFinished / 1000;

												if (toDays != 0) {
													String day = String.valueOf(toDays);
													if (day.length() > 1) {
														announce_day_1.setText(String.valueOf(day.charAt(0)));
														announce_day_2.setText(String.valueOf(day.charAt(1)));
													} else {
														announce_day_1.setText("0");
														announce_day_2.setText(day);
													}
												} else {
													announce_day_2.setText("0");
												}

												if (toHours != 0) {
													String hour = String.valueOf(toHours);
													if (hour.length() > 1) {
														announce_hr_1.setText(String.valueOf(hour.charAt(0)));
														announce_hr_2.setText(String.valueOf(hour.charAt(1)));
													} else {
														announce_hr_1.setText("0");
														announce_hr_2.setText(hour);
													}

												} else {
													announce_hr_2.setText("0");
												}

												if (toMinutes != 0) {
													String minute = String.valueOf(toMinutes);
													if (minute.length() > 1) {
														announce_min_1.setText(String.valueOf(minute.charAt(0)));
														announce_min_2.setText(String.valueOf(minute.charAt(1)));
													} else {
														announce_min_1.setText("0");
														announce_min_2.setText(minute);
													}

												} else {
													announce_min_2.setText("0");
												}

												if (toSecs != 0) {
													String sec = String.valueOf(toSecs);
													if (sec.length() > 1) {
														announce_sec_1.setText(String.valueOf(sec.charAt(0)));
														announce_sec_2.setText(String.valueOf(sec.charAt(1)));

													} else {
														announce_sec_1.setText("0");
														announce_sec_2.setText(sec);
													}

												} else {
													announce_sec_2.setText("0");
												}


											}

											// When the sale ends, only this banner's view is taken
											// out; the other banners stay.
											public void onFinish() {
												layout_announcement.removeView((View) finalView);

											}
										}.start();
									}
								}
							}
						} catch (Exception e) {
							// Any parse or number error lands here and is swallowed, so the banner
							// still shows, just without a timer.
							e.getMessage();
						}
					}
					final BannerModel bannerModel2 = bannerModel;
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the tag is missing or not a number, position stays 0 and the tap
							// is still reported.
							int position = 0;
							try {
								position = Integer.parseInt(v.getTag().toString());
							} catch (Exception e) {
							}
							String tagType=getString(R.string.tag_type_announcement);
							handleBannerTap(tagType, bannerModel2, position);
						}
					};

					clickTarget2.setOnClickListener(clickListener);
					layout_announcement.addView(clickTarget2);
				}
			}
		}else{
			layout_announcement.setVisibility(View.GONE);
		}

	}

}
