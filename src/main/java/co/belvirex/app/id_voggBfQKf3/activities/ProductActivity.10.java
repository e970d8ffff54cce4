package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.storefront.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callbacks.ResultCallback;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ResultCallback {

	public AppHelper appConfig4;

	private ArrayList<ProductModel> products = null;
	AlertDialog alertDialog = null;
	TextView headerTextView = null;
	TextView subtitleTextView = null;

	private String sortKey = "";
	private String sortBy = "";

	private BottomSheetDialog bottomSheet;
	private ArrayList<SortItems> sortItems = null;

	private LayoutInflater inflater;

	private IntegrationsModel integration;
	private CategoryModel category;
	private ArrayList<FilterModel> filters;

	private class FilterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CrashReporter.logToCrashlytics("PLPg-FilterOnClickListener-onClick");
			if (connectivity.isConnected()) {
				try {
					// The filter screen always receives a list, so an empty one is created here
					// rather than passing null.
					if (filters == null) {
						filters = new ArrayList<FilterModel>();
					}

					// The inner catch reports failures in building or starting the intent; the
					// outer one covers the list setup before it.
					try {
						String filterVersion = prefs.getString("filter_version", "");

						Intent intent;

						// Only "filter_v1.0", case ignored, opens FilterActivity2; a missing,
						// empty or any other value opens FilterActivity3.
						if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
							intent = new Intent(view.getContext(), FilterActivity2.class);
						} else {
							intent = new Intent(view.getContext(), FilterActivity3.class);
						}

						intent.putExtra(getString(R.string.list), filters);
						if (integration != null) {
							intent.putExtra(getString(R.string.integrations), integration);
						}

						intent.putExtra(getString(R.string.categorymodel), category);
						intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
						// The current sort order is passed only when one is chosen, so the filter
						// screen can keep it.
						if (!TextUtils.isEmpty(sortBy)) {
							intent.putExtra("sort_order", sortBy);
						}
						// Request code 101 is what the result of the filter screen comes back
						// under; changing it means changing the matching result handling.
						startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					} catch (Exception e) {
						new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
								this.getClass().getSimpleName()).execute();
					}

				} catch (Exception e) {
					new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
							this.getClass().getSimpleName()).execute();
				}
			} else {
				showToast(getString(R.string.internet_unavailble));
			}
		}
	}

	private class SortClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			CrashReporter.logToCrashlytics("PLPg-SortOnClickListener-onClick");
			// sortItems is dereferenced without a null check, so it must be set before this
			// listener can fire; an empty list or no loaded products makes the tap do nothing.
			if (sortItems.size() > 0) {
				if ((products != null) && (products.size() > 0)) {

					String sortingVersion = prefs.getString("sorting_layout_id", "");
					// Only the exact value "version_1", case ignored, selects the dialog; an empty
					// or unknown setting falls through to the bottom sheet.
					if (!TextUtils.isEmpty(sortingVersion) && sortingVersion.equalsIgnoreCase("version_1")) {
						showSortDialog();
					} else {
						bottomSheet = new BottomSheetDialog(ProductActivity.this);

						bottomSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

						// The inflated view has no parent yet; setContentView attaches it to the
						// sheet.
						View dialogView = inflater.inflate(R.layout.item_recyclerview_view, null);
						RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.option_listview);

						bottomSheet.setContentView(dialogView);
						bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								// Open the sheet fully expanded
								BottomSheetDialog d = (BottomSheetDialog) dialog;
								// This local shadows the bottomSheet field and holds the sheet's
								// container view, not the dialog.
								View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
								// Expanding on show keeps every sort option visible at once
								// instead of the default partly collapsed state.
								BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
							}
						});

						// The adapter gets only the display names, in the same order as sortItems,
						// so positions in both lists match.
						ArrayList<String> listStrings = new ArrayList<>();
						for (int index = 0; index < sortItems.size(); index++)
							listStrings.add(sortItems.get(index).getName());
						rv.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
						rv.setHasFixedSize(true);
						rv.setAdapter(new SortAdapter(listStrings));

						bottomSheet.show();

					}

				}
			}

		}
	}

	// Routes service replies to their handlers by message code
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The cases are message codes sent by the service; any other code goes to the default
			// Handler behaviour.
			switch (msg.what) {
				case 9:
					handleProductResponse(msg);
					break;

				case 10:
					handleFilterResponse(msg);
					break;

				case 12:
					handleSortResponse(msg);
					break;
				case 33:
					handleDefaultsResponse(msg);
					break;

				case 34:
					handleLogoutResponse(msg);
					break;

				case 59:
					handleItemChanged(msg);
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

}
