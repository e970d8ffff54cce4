/*
 * Shows a list mixing section headers and currency rows, and switches the app's currency when a
 * currency row is tapped. setRows must be called before the list is displayed, since getCount and
 * getRow read rows directly. A tap shows a blocking progress dialog and fetches rates on an I/O
 * thread through CurrencyRateFetcher. On the main thread it then saves the choice to preferences,
 * logs the change, stores it in the shared AppConfig.clientInfo and calls loadLogo on the context.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.network.fetch.CurrencyRateFetcher;
import privaza.android.baselib.model.CurrencyModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Adapter for a list of section headers and selectable currency rows. */
public class FeatureListAdapter extends BaseAdapter {

	/**
	 * Common base so one list holds both row kinds; getItemViewType tells them apart by class.
	 */
	public static abstract class FeatureRow {
	}

	public static final class SectionRow extends FeatureRow {
		public final String title;

		public SectionRow(String title) {
			this.title = title;
		}
	}

	public static final class CurrencyRow extends FeatureRow {
		public final String key;
		public final CurrencyModel currency;
		public final Context context = null;

		public CurrencyRow(String key, CurrencyModel currency) {
			this.key = key;
			this.currency = currency;
		}
	}

	private List<FeatureRow> rows;

	public void setRows(List<FeatureRow> rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public FeatureRow getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		final FeatureRow item = getRow(position);
		// Types 0 and 1 stay within the two that getViewTypeCount declares, so ListView only
		// passes back a convertView built for the same type.
		return item instanceof SectionRow ? 1 : 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (getItemViewType(position) == 0) {

			View layout;

			// A recycled view already has this type's layout; only a null convertView is inflated.
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater) parent.getContext().getSystemService(inflater);
				layout = (LinearLayout) li.inflate(R.layout.row_item, parent, false);
			} else {
				layout = convertView;
			}

			//Data
			final CurrencyRow row = (CurrencyRow) getRow(position);

			//Content
			final TextView titleTextView = (TextView) layout.findViewById(R.id.textView1);
			final ImageView imgIcon = (ImageView) layout.findViewById(R.id.icon);
			final ProgressBar mProgress = (ProgressBar) layout.findViewById(R.id.icon_progressBar);

			// A non-null isUrl() value is passed to StoreHelper as the image source with the
			// progress bar; otherwise the bar is hidden and the image cleared so a recycled row
			// drops the previous icon.
			if (row.currency.isUrl() != null) {

				co.belvirex.app.id_voggBfQKf3.features.StoreHelper.instance.loadImageWithProgressBar(parent.getContext(), imgIcon, row.currency.isUrl(), mProgress);

			} else {

				mProgress.setVisibility(View.GONE);
				imgIcon.setImageDrawable(null);

			}

			titleTextView.setText(row.currency.getName());

			// Set again on every bind so the listener carries this row's position and currency,
			// not those the view showed before.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					selectCurrency(parent.getContext(), position, row.currency);

				}
			});

			convertView = layout;
		} else {
			View layout;
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater) parent.getContext().getSystemService(inflater);
				layout = (LinearLayout) li.inflate(R.layout.row_section, parent, false);
			} else {
				layout = convertView;
			}
			final SectionRow row = (SectionRow) getRow(position);
			final TextView textView = (TextView) layout.findViewById(R.id.textView1);
			textView.setText(row.title);

			convertView = layout;
		}
		return convertView;
	}

	private void selectCurrency(final Context context, final int listpos, final CurrencyModel currency) {

		try {
			final ProgressDialog progress = new ProgressDialog(context);
			progress.setCancelable(false);

			final Bundle args = new Bundle();
			// CurrencyRateFetcher receives the position under the tag_position key and the
			// currency under "ID".
			args.putInt(context.getString(R.string.tag_position), listpos);
			args.putParcelable("ID", currency);

			// Before the request the format is refreshed from the currency still selected,
			// HTML-decoded and trimmed.
			if (AppConfig.clientInfo.getSelectedCurrency() != null) {
				String temp_format = PlobalFunctions.getInstance(context)
						.formatCurrencyPlaceholder(Html.fromHtml(AppConfig.clientInfo.getSelectedCurrency().getCurrency_format()).toString().trim());
				AppConfig.clientInfo.setCurrency_format(temp_format);
			}

			progress.setMessage(context.getResources().getString(R.string.please_wait));
			progress.setCanceledOnTouchOutside(false);
			progress.show();

			// The context has to be an AppActionListener for loadLogo to be called later.
			final AppActionListener mListener = (AppActionListener) context;

			CurrencyRateFetcher currencyRate = new CurrencyRateFetcher(context, args);
			// Rates are fetched on the I/O scheduler and the callbacks run on the main thread,
			// where the dialog and preferences are used.
			currencyRate.fetchCurrencyRates()
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Observer<Object>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(Object object) {

							Bundle result = (Bundle) object;

							try {

								progress.dismiss();

								result.putBoolean("REQUEST_STATUS", true);
								// A currency returned under "ID" sets the format; that inner
								// variable shadows the tapped currency only inside this block.
								if (result.containsKey("ID")) {
									CurrencyModel currency = result.getParcelable("ID");
									String temp_format = PlobalFunctions.getInstance(context)
											.formatCurrencyPlaceholder(Html.fromHtml(currency.getCurrency_format()).toString().trim());
									AppConfig.clientInfo.setCurrency_format(temp_format);
								}

								//Set in Preference
								SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								// Here currency is the tapped CurrencyModel again; commit() writes
								// synchronously.
								editor.putString(context.getString(R.string.tag_selected_currency), currency.toString());
								editor.commit();

								final PlobalFunctions appFunctions = PlobalFunctions.getInstance(context.getApplicationContext());

								// Logged before setSelectedCurrency below, because the previous
								// code and name come from the still-current selection; reversing
								// the order would log the new currency as its own predecessor.
								if (AppConfig.clientInfo.getSelectedCurrency() != null) {

									LinkedHashMap<String, Object> map = new LinkedHashMap<>();
									map.put("Name", currency.getName());
									map.put("Code", currency.getCurrency_code());
									map.put("Previous Code", AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
									map.put("Previous Name", AppConfig.clientInfo.getSelectedCurrency().getName());

									appFunctions.logEventMap("Currency Changed", map);
								}

								//stored as the current Currency
								AppConfig.clientInfo.setSelectedCurrency(currency);

								mListener.loadLogo("close", "");

							} catch (Exception e) {
							}
						}

						@Override
						public void onError(Throwable e) {
							try {
								progress.dismiss();
							} catch (Exception ex) {
							}
						}

						@Override
						public void onComplete() {
							progress.dismiss();
						}
					});
		} catch (Exception e) {
		}

	}

}
