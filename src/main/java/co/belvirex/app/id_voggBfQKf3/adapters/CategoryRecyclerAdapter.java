/*
 * Adapter that feeds a RecyclerView of category-page rows built from a list of LayoutModel
 * entries. getItemViewType maps each entry's type, plus the adapter-wide layout id, to one of four
 * view types; onCreateViewHolder inflates a matching layout, and onBindViewHolder fills it in.
 * Promo entries become a strip of banner images through populateBannerLayout, and category entries
 * become either a header or a themed tile with an optional thumbnail. Taps on category rows go to
 * AppHelper.openCategory, while taps on banners go to handleBannerClick, which picks a screen from
 * the banner type and then logs an analytics event. The constructor fixes the shared settings that
 * every bind reads: the category config, the thumbnail shape and half the screen width.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.BrowserLauncher;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.bumptech.glide.Glide;

import ecommerce.privaza.shopify.common.PAEventLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<LayoutModel> layouts;
	private com.squareup.picasso.Picasso picasso;
	private PAEventLogger eventLogger;
	private PlobalFunctions plobalFunctions;
	private CategoryConfigModel categoryConfig;
	/**
	 * Picks which config flag decides thumbnail visibility in list layout: the root flag when
	 * true, the children flag otherwise.
	 */
	private boolean isRoot;
	/**
	 * Compared case-insensitively with the layout_id_category_3 and layout_id_category_5 strings
	 * to choose view types and banner sizing, and passed on to openCategory.
	 */
	private String layoutId;
	/**
	 * Computed once in the constructor; grid thumbnail sizes and default banner heights are
	 * derived from it.
	 */
	private int halfScreenWidth;
	private String sourcePage;
	/**
	 * Only the value "circle" changes rendering: thumbnails and placeholders are then drawn as
	 * circular drawables.
	 */
	private String thumbnailType;


	/**
	 * categoryConfig must be non-null, because its thumbnail type is read here without a check.
	 */
	public CategoryRecyclerAdapter(Context context, ArrayList<LayoutModel> layouts, boolean isRoot, CategoryConfigModel categoryConfig, String category_layout_id, String sourcePage) {
		this.context = context;
		this.layouts = layouts;
		this.categoryConfig = categoryConfig;
		this.isRoot = isRoot;
		this.layoutId = category_layout_id;
		this.sourcePage = sourcePage;

		eventLogger = PAEventLogger.getInstance(context);
		picasso = ImageLoader.get(this.context);
		thumbnailType = "square";
		// Falls back to "square" when the config leaves the thumbnail type null or empty.
		if(!TextUtils.isEmpty(categoryConfig.getThumbnail_type()))
			thumbnailType = categoryConfig.getThumbnail_type();

		plobalFunctions = PlobalFunctions.getInstance(this.context.getApplicationContext());
		halfScreenWidth = plobalFunctions.getScreenWidth() / 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		RecyclerView.ViewHolder vh;

		// viewType is one of the four codes produced by getItemViewType, so each code must have a
		// holder class whose fields match the inflated layout.
		switch (viewType) {
			case 1:
				// Inflating with a null parent means the root's layout_* attributes from the XML
				// are not applied; the other branches pass the parent so they are kept.
				itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.home_viewtype_promobanner, null);
				vh = new CollectionViewHolder(itemView);
				break;
			case 2:
				itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_group_recycle, null);
				vh = new ListHeaderViewHolder(itemView);
				break;
			case 3:
				itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.category_viewtype_item_44, parent, false);
				vh = new CategoryViewHolder(itemView);
				break;
			default:
				// The config's theme model and its layout type must be non-null here. Grid uses
				// one tile layout; list uses a choice of two.
				if(categoryConfig.getTheme_model().getLayout_type().equals("grid")) {
					itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.category_grid_item, parent, false);
				} else {
					//Check if thumbnail is no_padding
					if(!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
						itemView = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.category_viewtype_category_no_padding_image, parent, false);
					} else {
						itemView = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.category_viewtype_category, parent, false);
					}
				}

				vh = new CategoryViewHolder(itemView);
				break;
		}

		return vh;
	}

	@Override
	public int getItemViewType(int position) {
		// 1: promo banners, 2: list header, 3: compact category item, 0: category item
		LayoutModel layout = layouts.get(position);
		String type = layout.getType();

		// Switching on a String throws a NullPointerException when type is null, so every entry
		// must carry a type.
		switch (type) {
			// Every promo entry maps to type 1, whatever its layout id; the id only matters later,
			// during binding, for orientation and banner height.
			case "promo":
				if (layout.getLayout_id().equalsIgnoreCase("1")){
					return 1;
				}else if (layout.getLayout_id().equalsIgnoreCase("square")){
					return 1;
				}
				return 1;
			case "category":
				// Category entries become a header (2) when layoutId matches layout_id_category_3,
				// compact tiles (3) when it matches layout_id_category_5, and regular tiles (0)
				// otherwise, including when layoutId is empty.
				if (!TextUtils.isEmpty(layoutId)) {
					if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3))) {
						return 2;
					} else  if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_5))){
						return 3;
					}
				}
				return 0;
			default:
				return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Any exception during binding is sent as a crash report, and the holder is left as far as
		// it had been bound.
		try {
			LayoutModel obj = layouts.get(position);
			// Only read in the header and tile cases; promo rows use obj directly.
			final CategoryModel category = obj.getCategoryModel();

			switch (holder.getItemViewType()) {
				case 1:
					final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
					// A limit of 0 hides the banner container and returns before any banner views
					// are built.
					if(obj.getLimit() == 0) {
						collectionViewHolder.collectionLayout.setVisibility(View.GONE);
						return;
					}
					// Layout id "2" places banners side by side; any other id stacks them
					// vertically.
					if (obj.getLayout_id().equalsIgnoreCase("2")){
						collectionViewHolder.collectionLayout.setOrientation(LinearLayout.HORIZONTAL);
					}else {
						collectionViewHolder.collectionLayout.setOrientation(LinearLayout.VERTICAL);
					}
					populateBannerLayout(collectionViewHolder.collectionLayout, obj);
					break;
				case 2: {
					final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;

					final String header = category.getCategory_name();
					final AppHelper appHelper = AppHelper.getInstance();

					// The name is parsed as HTML, so markup in category names is rendered rather
					// than shown as text.
					listHeaderViewHolder.headerTextView.setText(Html.fromHtml(header));

					// The app-wide "capitalize" style, compared case-insensitively, shows the
					// header in all caps.
					if(!TextUtils.isEmpty(plobalFunctions.getAppTextStyle()) && plobalFunctions.getAppTextStyle().equalsIgnoreCase("capitalize")){
						listHeaderViewHolder.headerTextView.setAllCaps(true);
					}
					// The listener is replaced on every bind and captures this position's
					// category, so a recycled holder opens the category it currently shows.
					listHeaderViewHolder.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position, boolean isLongClick) {
							CrashReporter.logToCrashlytics("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-"+category.getCategory_name());
							appHelper.openCategory(context, category, categoryConfig, layoutId, "", sourcePage);
						}
					});
					break;
				}

				case 3:
				case 0: { //Category
					String title = category.getCategory_name();
					category.getParent_id();

					final AppHelper appHelper = AppHelper.getInstance();

					final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
					// The subtitle appears only when the config enables subtitles and the category
					// has a non-empty one; otherwise it is hidden.
					if(categoryConfig.isShow_sub_title()) {
						if(!TextUtils.isEmpty(category.getSub_title())) {
							categoryViewHolder.subtitleTextView.setVisibility(View.VISIBLE);
							categoryViewHolder.subtitleTextView.setText(category.getSub_title());
						} else {
							categoryViewHolder.subtitleTextView.setVisibility(View.GONE);
						}
					} else {
						categoryViewHolder.subtitleTextView.setVisibility(View.GONE);
					}
					int wh = 0;
					boolean show_thumbnail = false;
					if (categoryConfig != null) {
						// Color.parseColor throws on a malformed string. The catch then skips that
						// color and every color after it; for example, a bad background color also
						// leaves the text and icon colors unapplied.
						try {
							ThemeModel themeModel = categoryConfig.getTheme_model();
							if(!TextUtils.isEmpty(themeModel.getBg_color())) {
								int bgColor = Color.parseColor(themeModel.getBg_color());
								categoryViewHolder.mainLayout.setBackgroundColor(bgColor);
							}
							if(!TextUtils.isEmpty(themeModel.getText_color())) {
								int textColor = Color.parseColor(themeModel.getText_color());
								categoryViewHolder.titleTextView.setTextColor(textColor);
							}
							if(!TextUtils.isEmpty(themeModel.getSecondary_text_color())) {
								int sTextColor = Color.parseColor(themeModel.getSecondary_text_color());
								categoryViewHolder.subtitleTextView.setTextColor(sTextColor);
							}
							if(!TextUtils.isEmpty(themeModel.getIcon_color())) {
								int iconColor = Color.parseColor(themeModel.getIcon_color());
								categoryViewHolder.groupImageView.setColorFilter(iconColor);
							}
						} catch (Exception e) {
							//Skip Error
						}

						// Grid tiles (not compact ones) get a square thumbnail of half the screen
						// width minus the top_margin_15 dimension. For example, a 1080px screen
						// and a 30px dimension give a 510px thumbnail.
						if (categoryConfig.getTheme_model().getLayout_type().equals("grid") && holder.getItemViewType() != 3) {
							wh = halfScreenWidth - (int)context.getResources().getDimension(R.dimen.top_margin_15);

							// Even positions (0, 2, 4) get the wider margin on the left and odd
							// positions (1, 3, 5) get it on the right. In a two-column grid this
							// puts the larger gap on the outer edges.
							if ((position + 1) % 2 == 0){
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins((int)context.getResources().getDimension(R.dimen.top_margin_5), (int)context.getResources().getDimension(R.dimen.top_margin_5), (int)context.getResources().getDimension(R.dimen.top_margin_10), (int)context.getResources().getDimension(R.dimen.top_margin_5));
								categoryViewHolder.mainLayout.setLayoutParams(layoutParams);
							}else {
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins((int)context.getResources().getDimension(R.dimen.top_margin_10), (int)context.getResources().getDimension(R.dimen.top_margin_5), (int)context.getResources().getDimension(R.dimen.top_margin_5), (int)context.getResources().getDimension(R.dimen.top_margin_5));
								categoryViewHolder.mainLayout.setLayoutParams(layoutParams);
							}

							// Only counts above 1 fix the number of title lines; 0 or 1 leaves the
							// layout's own setting.
							if(categoryConfig.getTitle_max_line_count() > 1)
								categoryViewHolder.titleTextView.setLines(categoryConfig.getTitle_max_line_count());

							// In grid layout the thumbnail is always shown; the root and children
							// flags apply only to list layout.
							show_thumbnail = true;
						} else {
							// List layout at root level uses the top_margin_60 dimension, or
							// top_margin_80 for no_padding thumbnails.
							wh = (int) context.getResources().getDimension(R.dimen.top_margin_60);
							//Check if thumbnail is no_padding
							if(!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
								wh = (int) context.getResources().getDimension(R.dimen.top_margin_80);
							}

							if(isRoot) {
								show_thumbnail = categoryConfig.isShow_thumbnail_on_root();
							} else {
								// Child levels use the smaller top_margin_50, or top_margin_70 for
								// no_padding, and their own visibility flag.
								show_thumbnail = categoryConfig.isShow_thumbnail_on_children();

								wh = (int) context.getResources().getDimension(R.dimen.top_margin_50);
								//Check if thumbnail is no_padding
								if(!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
									wh = (int) context.getResources().getDimension(R.dimen.top_margin_70);
								}
							}
						}

						// Compact tiles never show a thumbnail or a subtitle, overriding the
						// choices made above.
						if(holder.getItemViewType() == 3){
							categoryViewHolder.subtitleTextView.setVisibility(View.GONE);
							show_thumbnail = false;
						}

						if(show_thumbnail) {

							categoryViewHolder.imageView.getLayoutParams().width = wh;
							categoryViewHolder.imageView.getLayoutParams().height = wh;
							// The tag records which category this holder shows, so the
							// asynchronous callbacks below can tell whether the holder was rebound
							// before the image arrived.
							categoryViewHolder.imageView.setTag(category);

							ImageInfo imageInfo = category.getImageInfo();
							if(imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
								// The image is loaded as a Bitmap into a custom target, so it can
								// be wrapped in a circular drawable instead of being set directly
								// by the library.
								Glide.with(context)
										.asBitmap()
										.load(imageInfo.getSrc())
										.placeholder(R.drawable.new_no_img)
										.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
											@Override
											public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
												// The identity check drops a result meant for a
												// category this recycled holder no longer shows.
												if (categoryViewHolder.imageView.getTag() != category) return;
												if(thumbnailType.equals("circle")) {
													RoundedBitmapDrawable driver = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
													driver.setCircular(true);
													categoryViewHolder.imageView.setImageDrawable(driver);
												} else {
													categoryViewHolder.imageView.setImageBitmap(resource);
												}
											}

											@Override
											public void onLoadCleared(Drawable placeholder) {
											}

											@Override
											public void onLoadFailed(Drawable errorDrawable) {
												super.onLoadFailed(errorDrawable);
												// On failure, the same guard applies, and the
												// placeholder is shown, cropped to a circle when
												// thumbnailType is "circle".
												if (categoryViewHolder.imageView.getTag() != category) return;
												if(thumbnailType.equals("circle")) {
													Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
													RoundedBitmapDrawable circularDrawable =
															RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
													circularDrawable.setCircular(true);
													categoryViewHolder.imageView.setImageDrawable(circularDrawable);
												} else {
													categoryViewHolder.imageView.setImageResource(R.drawable.new_no_img);

												}
											}
										});


							} else {
								// With no image source, no request is made and the placeholder is
								// set directly, in the same shape rules as the failure path.
								if(thumbnailType.equals("circle")) {
									Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
									RoundedBitmapDrawable circularDrawable =
											RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
									circularDrawable.setCircular(true);
									categoryViewHolder.imageView.setImageDrawable(circularDrawable);
								} else {
									categoryViewHolder.imageView.setImageResource(R.drawable.new_no_img);
								}
							}
						} else {
							categoryViewHolder.imageView.setVisibility(View.GONE);
						}

					}

					// The title is parsed as HTML when shown; otherwise it is hidden.
					if(categoryConfig.isShow_title()){
						categoryViewHolder.titleTextView.setText(Html.fromHtml(title));
					}else {
						categoryViewHolder.titleTextView.setVisibility(View.GONE);
					}

					// This per-category text color runs after the config-wide one, so it wins. It
					// is parsed outside the inner try, so a malformed value goes to the outer
					// crash report.
					final ThemeModel themeModel = category.getTheme_model();
					if (themeModel != null){
						if (!TextUtils.isEmpty(themeModel.getText_color())){
							categoryViewHolder.titleTextView.setTextColor(Color.parseColor(themeModel.getText_color()));
						}
					}

					if(!TextUtils.isEmpty(plobalFunctions.getAppTextStyle()) && plobalFunctions.getAppTextStyle().equalsIgnoreCase("capitalize")){
						categoryViewHolder.titleTextView.setAllCaps(true);
					}

					// The click listener is rebound on every bind and captures this row's
					// category.
					categoryViewHolder.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position, boolean isLongClick) {
							CrashReporter.logToCrashlytics("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-"+category.getCategory_name());
							// With subcategories on the product list enabled, every category entry
							// in the adapter whose category type matches the category string is
							// collected, the tapped one included when its type matches, and passed
							// to openCategory along with the tapped category.
							if (categoryConfig.isIs_Subcategories_on_plp()){
								final ArrayList<CategoryModel> subCategories = new ArrayList<>();
								for (int i = 0; i < layouts.size(); i++) {
									final LayoutModel model = layouts.get(i);
									final String type = model.getType();
									// Entries of any other type, such as promo rows, are skipped.
									switch (type) {

										case "category":
											final CategoryModel subCategoryModel = model.getCategoryModel();
											if (subCategoryModel.getCategoryType().equalsIgnoreCase(context.getString(R.string.category))) {
												subCategories.add(subCategoryModel);
											}
											break;
									}
								}
								appHelper.openCategory(context, category, categoryConfig, layoutId, "", sourcePage,subCategories);
							}else {
								appHelper.openCategory(context, category, categoryConfig, layoutId, "", sourcePage);
							}
						}
					});
					break;
				}

			}
		} catch (Exception e){
			new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
		}
	}

	@Override
	public int getItemCount() {
		// One row per layout entry; promo entries with a limit of 0 still take a row, but it is
		// hidden.
		return layouts.size();
	}

	/**
	 * The holders shown here always pass false for isLongClick, and the listeners here ignore the
	 * position in favour of the category captured at bind time.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position, boolean isLongClick);
	}

	/**
	 * Holds the container that populateBannerLayout fills with banner views on each bind.
	 */
	public class CollectionViewHolder extends RecyclerView.ViewHolder {

		LinearLayout collectionLayout;

		public CollectionViewHolder(View v) {
			super(v);
			collectionLayout = (LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout);
		}
	}

	/**
	 * Header row; a click anywhere on the root view is forwarded to the listener set during
	 * binding.
	 */
	public class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView headerTextView, shadowTextView;
		private OnItemClickListener listener;

		public ListHeaderViewHolder(View v) {
			super(v);
			headerTextView = (TextView) v.findViewById(R.id.txtListHeader);
			shadowTextView = (TextView) v.findViewById(R.id.textview_shadow);
			v.setOnClickListener(this);
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Nothing happens on a click until onBindViewHolder has set a listener.
				listener.onItemClick(v, getPosition(), false);
			}
		}
	}

	/**
	 * Tile row for view types 0 and 3. Its view lookups assume every tile layout uses the same
	 * view ids.
	 */
	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView titleTextView, subtitleTextView;
		private ImageView imageView, groupImageView;
		private ConstraintLayout mainLayout;
		private OnItemClickListener listener;

		public CategoryViewHolder(View v) {

			super(v);

			titleTextView = (TextView) v.findViewById(R.id.viewtype_category_title_textview);
			subtitleTextView = (TextView) v.findViewById(R.id.viewtype_category_sub_title_textview);
			mainLayout = v.findViewById(R.id.viewtype_category_main_relativeLayout);
			groupImageView = v.findViewById(R.id.viewtype_category_title_group_imageView);
			imageView = (ImageView) v.findViewById(R.id.viewtype_category_imageView);
			v.setOnClickListener(this);
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, getPosition(), false);
			}
		}
	}


	/**
	 * Rebuilds the banner strip for one promo entry. It creates one child view per banner with a
	 * usable URL, sizes it, starts the image load and wires its click to handleBannerClick.
	 */
	private void populateBannerLayout(LinearLayout bannerLayout, LayoutModel layoutModel) {
		ArrayList<BannerModel> bannerList =  layoutModel.getList();
		// A null or empty banner list hides the container instead of leaving stale banners
		// visible.
		if (bannerList != null && bannerList.size() > 0) {
			View layout2 = null;
			bannerLayout.setVisibility(View.VISIBLE);
			// The holder is reused, so views from the previous bind are removed before adding new
			// ones.
			bannerLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final int width = context.getResources().getDisplayMetrics().widthPixels;
			float weight = 0.0f;
			// Each banner gets an equal share of the weight; a limit of 4 gives 0.25 each.
			if (layoutModel.getLimit() > 0) {
				weight = 1.0f / layoutModel.getLimit();
			}
			// The limit sets how many banners are read, by index from the start of the list;
			// banners with an empty URL get no view.
			for (int i = 0; i < layoutModel.getLimit(); i++) {
				final BannerModel bannerModel = bannerList.get(i);
				final String url = bannerModel.getBanner_url();
				if (!TextUtils.isEmpty(url)){
					// Layout id "2" uses the circle item layout with the banner name shown under
					// the image.
					if (layoutModel.getLayout_id().equalsIgnoreCase("2")){
						layout2 = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
						TextView textView = (TextView) layout2.findViewById(R.id.home_page_collection_image_layout_textView);
						if (layoutModel.getLayout_id().equalsIgnoreCase("2")){
							textView.setText(bannerModel.getBanner_name());
							textView.setVisibility(View.VISIBLE);
						}

					}else {
						layout2 = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
					}

					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.weight = weight;


					layout2.setLayoutParams(layoutParams);
					final ImageView bannerImage = (ImageView) layout2.findViewById(R.id.popular_offer_1);
					// The loop index is kept in the tag and read back on click as the analytics
					// position.
					layout2.setTag(Integer.valueOf(i));
					// The default height is half the screen width minus the bottom margin
					// dimension.
					int height = halfScreenWidth - (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
					// For the layout_id_category_5 layout, items get a white background and a
					// bottom margin, and the height becomes the full half screen width.
					if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_5))){
						RelativeLayout relativeLayout = (RelativeLayout) layout2.findViewById(R.id.home_page_collection_image_RelativeLayout);
						relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
						layoutParams1.setMargins(0, 0, 0, (int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
						height = halfScreenWidth;
					}

					// Only ids "1" and "square" set the image height explicitly; other ids keep
					// the layout's height, but the computed value is still used to size the
					// download.
					if (layoutModel.getLayout_id().equalsIgnoreCase("1")){
						bannerImage.getLayoutParams().height = height;
					}else if (layoutModel.getLayout_id().equalsIgnoreCase("square")){
						// Square banners use the full display width minus twice the margin. For
						// example, 1080px with a 16px margin gives 1048px.
						int margin = (int) this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

						height = width - margin;
						bannerImage.getLayoutParams().height = height;
					}
					// A final copy lets the image-loading callbacks read the height.
					final int targetHeight = height;


					// GIFs go through Glide so they animate, with a 30-second timeout and an error
					// image; other formats go through Picasso.
					if(!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
						Glide.with(context)
								.load(url)
								.timeout(30000)
								.error(com.mikelau.croperino.R.drawable.icon_product_no_image)
								.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
								.into(bannerImage);
					} else {
						// A width of 0 with a target height makes Picasso scale the image to that
						// height and keep its aspect ratio.
						picasso.load(url)
								.resize(0, targetHeight)
								.into(bannerImage, new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
									}

									@Override
									public void onError() {
										// On failure, the image is retried once with a resize
										// transformation to width by targetHeight, and a second
										// failure shows the no-image drawable. Exceptions thrown
										// while starting the retry are ignored.
										try {
											picasso.load(url)
													.transform(new privaza.android.baselib.ResizeTransformation(context, width, targetHeight))
													.into(bannerImage, new com.squareup.picasso.Callback() {
														@Override
														public void onSuccess() {
														}

														@Override
														public void onError() {
															bannerImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
														}
													});
										} catch (Exception e){
										}

									}
								});
					}

					layout2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the tag cannot be parsed as a number, the position falls back to
							// 0.
							int tag = 0;
							try {
								tag = Integer.parseInt(v.getTag().toString());
							} catch(Exception e){}

							handleBannerClick(context.getString(R.string.tag_type_promo), bannerModel, tag);
						}
					});

					bannerLayout.addView(layout2);
				}
			}
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses a destination by comparing the banner type, case-insensitively, with string
	 * resources, then logs the promo analytics event. A null banner type throws and is reported
	 * through the catch.
	 */
	private void handleBannerClick(String tag, BannerModel bannerModel, int position) {
		try {
			AppHelper appHelper = AppHelper.getInstance();
			if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
				// A web URL that is empty or the literal text "null" is treated as absent, so
				// nothing opens.
				if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
					// The in-app web view is opened by sending its settings as a JSON string extra
					// that MainActivityContainer reads.
					JSONObject feature_data = new JSONObject();
					if (!TextUtils.isEmpty(bannerModel.getBanner_name())){
						feature_data.put("feature_name", bannerModel.getBanner_name());
					}else {
						feature_data.put("feature_name", " ");
					}

					feature_data.put("container_id", "4");
					feature_data.put("app_details", appHelper.getAppDetails(context));

					JSONObject webview_details = new JSONObject();
					webview_details.put("webview_url", bannerModel.getWeb_url());

					feature_data.put("elements_json", webview_details);
					Intent intent = new Intent(context, MainActivityContainer.class);
					intent.putExtra("feature_details", feature_data.toString());
					context.startActivity(intent);
				}
			} else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {

				// External web views open in a Custom Tab with the app's theme color on the
				// toolbar, the page title shown and a back-arrow close icon.
				if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
					Uri uri = Uri.parse(bannerModel.getWeb_url());
					androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
					builder.setToolbarColor(plobalFunctions.getThemeColor());
					builder.setShowTitle(true);
					builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_baseline_arrow_back_24));
					builder.enableUrlBarHiding();
					androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(context,uri);
				}
			} else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
				// The banner is converted to a product for the details screen, with ID fixed at 0.
				Intent intent = new Intent(context, ProductDetailsActivity.class);
				intent.putExtra("TAG", appHelper.bannerToProduct(bannerModel));
				intent.putExtra("ID", 0);
				context.startActivity(intent);
			} else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
				// Category banners open the product list using the banner's id, name and category
				// model.
				Intent intent = new Intent(context, ProductActivity.class);
				intent.putExtra("ID", bannerModel.getBanner_id());
				intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
				intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
				context.startActivity(intent);
			} else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))
					|| bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.all_products))) {
				// Sub-category and all-products banners open the same screen with the same extras
				// as category banners.
				Intent intent = new Intent(context, ProductActivity.class);
				intent.putExtra("ID", bannerModel.getBanner_id());
				intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
				intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
				context.startActivity(intent);
			} else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))){
				BrowserLauncher.INSTANCE.open(context, bannerModel.getWeb_url());
			}
			// Analytics are sent after any branch, including unmatched types and skipped empty
			// URLs. They are not sent when an earlier step threw, because the exception jumps
			// straight to the catch.
			eventLogger.sendBannerPromoAnalytics(context, tag, bannerModel, position);
		} catch (Exception e){
			new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
		}
	}
}
