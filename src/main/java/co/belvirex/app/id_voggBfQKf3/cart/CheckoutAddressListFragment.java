/*
 * Shows a bottom sheet listing the customer's addresses. The user can pick, edit, remove or add
 * one, and the picked address is reported to the host through CartCallbacks.onValueChanged under a
 * key derived from the launch arguments. onCreateView reads those arguments, wires the views and
 * calls loadAddresses. For a signed-in customer, loadAddresses fills the list from the AppSession
 * cache refreshed by LoginHandler; for a guest it uses an AddressTask keyed by email. The
 * selectedAddress field is shared with the inner adapter: the adapter ticks the row whose id
 * matches it, row taps replace it and confirm sends it. Add and edit open EditAddressActivity, and
 * onActivityResult runs loadAddresses again when that activity returns data.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.EditAddressActivity;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.privaza.shopify.cart3.AddressTask2;
import ecommerce.privaza.shopify.cart3.LoginHandler;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.AddressModel;

/**
 * The activity, dataManager and sessionManager fields and showToast are inherited rather than
 * declared here; activity must be set before onCreateView, which casts it and reads its
 * application context.
 */
public class CheckoutAddressListFragment extends BaseBottomSheetFragment {
    /**
     * Receives every result of this sheet as a key plus an AddressModel, or a null address when
     * the list became empty after a removal.
     */
    private CartCallbacks listener;

    private AddressListAdapter addressAdapter;
    private int animPosition = 0;
    private boolean fromNotification = false;
    private RecyclerView addressList;
    private DotProgressBar progressBar;
    /**
     * The address currently picked. It starts as the selected_address argument, falls back to the
     * first loaded address, changes on row taps and after removals, and is what confirm sends.
     */
    private AddressModel selectedAddress;
    private TextView confirmButton;
    private String sourceScreen;
    private AppSession addressStore;
    /**
     * Signed-in list as read from AppSession; showAddressList hands this same list object to a new
     * adapter.
     */
    private List<AddressModel> cachedAddresses = new ArrayList<>();
    /**
     * Both add and edit launch EditAddressActivity with this code, so onActivityResult reloads the
     * list after either one.
     */
    private final int addAddressRequestCode = 110;
    private final int editAddressRequestCode = 108;
    private TextView noAddressesMessage;
    /**
     * Guest list returned by the list-tagged AddressTask; each load replaces it and builds a new
     * adapter over it.
     */
    private ArrayList<AddressModel> addressesResult;
    private String guestEmail;
    /**
     * Id of the address passed in at launch, never changed afterwards; confirm compares the
     * current pick to it, and removal compares the deleted address to it.
     */
    private String selectedAddressId;
    /**
     * Forwarded as add_email to EditAddressActivity when true; nothing else in this class reads
     * it.
     */
    private boolean addEmail;
    /**
     * Set only when source_screen is checkout_single_page_2, account or checkout_single_page. It
     * then chooses the callback key, hides the remove control for non-shipping types and is
     * forwarded to EditAddressActivity.
     */
    private String addressType;
    /**
     * Shown by showEmptyState; separate from the add row that the adapter draws after the last
     * address.
     */
    private TextView addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_list_checkout, container, false);

        // The host activity must implement CartCallbacks, or this cast throws ClassCastException
        // when the view is created.
        listener = (CartCallbacks) activity;

        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // When the dialog appears, its bottom sheet view is put into STATE_EXPANDED, so the whole
        // list shows at once instead of the collapsed peek height. The cast requires the dialog to
        // be a BottomSheetDialog.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        Bundle bundle = getArguments();
        if(bundle!=null){
            // A guest_email argument switches loading, deleting and adding to the guest path keyed
            // by that email.
            if(bundle.containsKey(getString(R.string.guest_email))){
                guestEmail=bundle.getString(getString(R.string.guest_email));
            }
            if(bundle.containsKey("source_screen")){
                sourceScreen=bundle.getString("source_screen");
            }

            if(bundle.containsKey(getString(R.string.selected_address))){
                // A selected_address argument must hold an AddressModel, because its id is read at
                // once; that id is then kept in selectedAddressId for the comparisons made on
                // confirm and on removal.
                selectedAddress=bundle.getParcelable(getString(R.string.selected_address));
                selectedAddressId=selectedAddress.getId();
            }
            // address_type is read only for these three screen names, matched ignoring case; for
            // any other screen addressType stays null even if the argument is present.
            if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase("checkout_single_page_2")){
                if(bundle.containsKey("address_type")){
                    addressType=bundle.getString("address_type");
                }
            }
            if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase("account")){
                if(bundle.containsKey("address_type")){
                    addressType=bundle.getString("address_type");
                }
            }

            if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase("checkout_single_page")){
                if(bundle.containsKey("address_type")){
                    addressType=bundle.getString("address_type");
                }
            }
            if(bundle.containsKey("add_email")){
                addEmail=bundle.getBoolean("add_email");
            }
        }

        // AppSession obtained from the application context; loadAddresses and the signed-in delete
        // path read the address list from it.
        addressStore = AppSession.getInstance(activity.getApplicationContext());


        addressList = (RecyclerView) rootView.findViewById(R.id.myaddresses_listview);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.myaddresses_progressbar);

        addressList.setLayoutManager(new PALinearLayoutManager(activity));
        // Declares that the RecyclerView's own size does not depend on its items, which lets it
        // skip re-measuring itself when the adapter changes.
        addressList.setHasFixedSize(true);
        confirmButton = (TextView) rootView.findViewById(R.id.my_addresses_confirm_button);
        noAddressesMessage = (TextView) rootView.findViewById(R.id.no_address_message);

        addButton=(TextView)rootView.findViewById(R.id.btn_addNewAddress);

        // Confirm stays disabled until a load completes. The signed-in callback always enables it,
        // the guest callback enables it only for a non-empty list, and showing the cached list
        // does not enable it.
        confirmButton.setEnabled(false);


        if (!TextUtils.isEmpty(sourceScreen)){
            TextView titleLabel = (TextView) rootView.findViewById(R.id.myaddresses_title_textView);

            // Profile and account screens use the sheet to manage addresses, so confirm is hidden
            // and the margins change; the credit card screen retitles it for billing; other
            // screens keep the layout's defaults.
            switch (sourceScreen) {
                case "user_profile_page":
                case "account":
                case "user_profile_page_35":
                    titleLabel.setText(getString(R.string.my_addresses));
                    confirmButton.setVisibility(View.GONE);

                    RelativeLayout myaddressesView = (RelativeLayout) rootView.findViewById(R.id.myaddresses_view);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myaddressesView.getLayoutParams();
                    // Top margin top_margin_50, bottom margin top_margin_24, left and right zero.
                    // The cast requires myaddresses_view to sit directly inside a FrameLayout.
                    layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_50), 0, (int) getResources().getDimension(R.dimen.top_margin_24));
                    myaddressesView.setLayoutParams(layoutParams);
                    break;


                case "checkout_credit_card_page":
                    titleLabel.setText(getString(R.string.choose_billing_addresses));

                    break;
                default:
                    break;
            }
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding needs the network; offline, only a toast appears and the sheet stays
                // open. Online, EditAddressActivity is started first and then this sheet's dialog
                // is dismissed.
                if (dataManager.isNetworkAvailable()) {
                    openAddAddress();
                    getDialog().dismiss();
                } else {
                    showToast(getString(R.string.check_internet));
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirm always dismisses, and notifies the host only when the pick differs from
                // the address passed in; a null or empty selectedAddressId always counts as a
                // change. When selectedAddressId is non-empty, selectedAddress must be non-null
                // here, since its id is read.
                if (!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(selectedAddress.getId())){
                    dismiss();
                }else {
                    dismiss();
                    // Screens are matched exactly here, although address_type was read ignoring
                    // case, so a differently cased name stored addressType yet falls to the last
                    // branch. For checkout_single_page, a non-shipping type such as
                    // billing_address becomes the key itself; shipping_address or no type sends
                    // address_shipping_page_update_address.
                    if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page")){
                        if(!TextUtils.isEmpty(addressType)){
                            if(addressType.equalsIgnoreCase("shipping_address")){
                                listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                            }else {
                                listener.onValueChanged(addressType, selectedAddress);
                            }
                        }else {
                            listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                        }
                    }else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                        if(!TextUtils.isEmpty(addressType)){
                            if(addressType.equalsIgnoreCase("shipping_address")){
                                listener.onValueChanged(addressType, selectedAddress);
                            }else {
                                listener.onValueChanged(addressType, selectedAddress);
                            }
                        }else {
                            listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                        }
                    } else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_credit_card_page")){
                        // The credit card screen always reports under its billing key, whatever
                        // addressType holds.
                        listener.onValueChanged("credit_card_page_update_billing_address", selectedAddress);
                    }else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("account")){
                        listener.onValueChanged("account", selectedAddress);
                    }else {
                        if(!TextUtils.isEmpty(guestEmail)){
                            if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                                if(!TextUtils.isEmpty(addressType)){
                                    if(addressType.equalsIgnoreCase("shipping_address")){
                                        listener.onValueChanged(addressType, selectedAddress);
                                    }else {
                                        listener.onValueChanged(addressType, selectedAddress);
                                    }
                                }else {
                                    listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                                }
                            }else {
                                listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                            }
                        }else {
                            listener.onValueChanged("address_shipping_page_update_address", selectedAddress);
                        }
                    }
                }
            }
        });

        // Loading starts only after the listeners and views are set, since its callbacks enable
        // confirm and may show the empty state.
        loadAddresses();

        // The screen is tracked under the my_addresses title whatever the source screen.
        sessionManager.trackScreen(getString(R.string.my_addresses), getActivity());


        return rootView;
    }

    /**
     * Chooses the source by guestEmail: empty means a signed-in customer, anything else is looked
     * up as a guest by that email. Both paths rebuild the adapter, and both can run again from
     * onActivityResult.
     */
    private void loadAddresses() {
        if(TextUtils.isEmpty(guestEmail)){
            cachedAddresses = addressStore.getAddresses();
            // Cached addresses are shown at once while the fetch runs; the progress bar appears
            // only when there is nothing cached to show.
            if (null != cachedAddresses && cachedAddresses.size() > 0) {
                showAddressList();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            LoginHandler loginHandler = new LoginHandler(-1, null, activity.getApplicationContext(),
                    getString(R.string.list), new TaskCallback() {

                @Override
                public void onTaskCompleted(Object obj) {
                    // The list is read again from AppSession rather than from obj, so the rows
                    // show whatever the session holds once fetchCustomer completes.
                    cachedAddresses = addressStore.getAddresses();
                    showAddressList();
                    confirmButton.setEnabled(true);
                    // Sends the address_broadcast action so any receiver registered for it can
                    // react after the fetch.
                    Intent intent = new Intent("address_broadcast");
                    activity.sendBroadcast(intent);
                    // A null list makes size() throw; the exception is caught and ignored, so the
                    // empty state appears only for a non-null empty list.
                    try {
                        if(cachedAddresses.size()==0){
                            showEmptyState();
                        }
                    }catch (Exception e){
                    }
                }

                @Override
                public void onTaskFailed(Object errorMessage) {
                    // A failed fetch closes the sheet, even if cached addresses were already on
                    // screen, and toasts the message when it has text.
                    dismiss();
                    if(errorMessage!=null && !TextUtils.isEmpty(errorMessage.toString())){
                        showToast(errorMessage.toString());
                    }
                }
            });

            loginHandler.fetchCustomer();
        }else {

            // A query model carrying only the guest email, sent with the list tag.
            AddressModel addressModel = new AddressModel();
            addressModel.setEmail(guestEmail);

            AddressTask addressListTask = new AddressTask(-1,
                    null, activity.getApplicationContext(), addressModel,
                    getString(R.string.list), new TaskCallback() {

                @Override
                public void onTaskCompleted(Object obj) {
                    if(obj!=null){
                        // obj must be an ArrayList of AddressModel; any other type fails here with
                        // ClassCastException.
                        addressesResult = (ArrayList<AddressModel>)obj;
                        if(addressesResult!=null && addressesResult.size()>0){
                            // A pick that came in with the arguments is kept; otherwise the first
                            // result becomes the default.
                            if (null == selectedAddress){
                                selectedAddress = addressesResult.get(0);
                            }
                            addressAdapter = new AddressListAdapter(addressesResult);
                            addressList.setAdapter(addressAdapter);
                            addressList.setVisibility(View.VISIBLE);
                            // The progress bar is hidden and confirm enabled only when the guest
                            // list has entries.
                            progressBar.setVisibility(View.GONE);
                            confirmButton.setEnabled(true);
                        }else {
                            showEmptyState();
                        }
                    }
                }

                // Guest list failures are ignored: no toast, no dismiss, and confirm stays
                // disabled.
                @Override
                public void onTaskFailed(Object errorMessage) {
                }
            });
            addressListTask.execute();
        }
    }
    /**
     * Shows cachedAddresses and defaults the pick to the first entry when none was passed in. A
     * null or empty list yields an adapter with zero rows, so the add row is absent too.
     */
    private void showAddressList() {
        addressList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (null == selectedAddress){
            if (null != cachedAddresses && cachedAddresses.size() > 0) {
                selectedAddress = cachedAddresses.get(0);
            }
        }
        // The adapter keeps this same list object rather than a copy, so a later reassignment of
        // cachedAddresses does not reach it until this method runs again.
        addressAdapter = new AddressListAdapter(cachedAddresses);
        addressList.setAdapter(addressAdapter);

    }

    /**
     * Asks for confirmation and then deletes with the task that matches the user: AddressTask2
     * with the delete tag for a signed-in customer, or AddressTask for a guest. The cancel button
     * only closes the prompt.
     */
    private void confirmRemoveAddress(final AddressModel address) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(R.string.should_remove_address)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if(TextUtils.isEmpty(guestEmail)){
                            AddressTask2 task = new AddressTask2(-1,
                                    null, activity.getApplicationContext(), address,
                                    getString(R.string.delete), new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object obj) {

                                    // After the delete, the remaining list is reread from
                                    // AppSession and copied into the existing adapter by
                                    // updateAddresses; a null list is treated as empty.
                                    List<AddressModel> addresses = AppSession.getInstance(activity).getAddresses();

                                    if (null == addresses) {
                                        addresses = new ArrayList<AddressModel>();
                                    }
                                    addressAdapter.updateAddresses(addresses);
                                    // When nothing is left, the sheet closes and the host gets a
                                    // null address. user_profile_page is notified twice: first
                                    // under its own key, then under
                                    // address_shipping_page_update_address, because the chain
                                    // below does not match it.
                                    if(addresses.size()==0){
                                        dismiss();

                                        if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("user_profile_page")){
                                            listener.onValueChanged("user_profile_page", null);
                                        }
                                        if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                                            listener.onValueChanged(addressType, null);
                                        }else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("user_profile_page_35")){
                                            listener.onValueChanged("user_profile_page_35", null);
                                        }else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("account")){
                                            // For account, the host hears of an empty list only
                                            // when the removed address was the one passed in.
                                            if(!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(address.getId())){
                                                listener.onValueChanged("account", null);
                                            }
                                        }else {

                                            listener.onValueChanged("address_shipping_page_update_address", null);
                                        }
                                    }else{
                                        // Addresses remain, so the first one becomes the pick and
                                        // the rows are redrawn to move the tick.
                                        selectedAddress=addresses.get(0);
                                        addressAdapter.notifyDataSetChanged();
                                    }

                                }

                                @Override
                                public void onTaskFailed(Object errorMessage) {
                                    if(errorMessage!=null && !TextUtils.isEmpty(errorMessage.toString())){
                                        showToast(errorMessage.toString());
                                    }
                                }
                            });
                            task.execute();
                        }else {
                            // After a guest delete succeeds, the remaining addresses are fetched
                            // by a second, list-tagged AddressTask for the same email.
                            AddressTask addressListTask = new AddressTask(-1,
                                    null, activity.getApplicationContext(), address,
                                    getString(R.string.delete), new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object obj) {
                                    AddressModel addressModel = new AddressModel();
                                    addressModel.setEmail(guestEmail);

                                    AddressTask addressListTask = new AddressTask(-1,
                                            null, activity.getApplicationContext(), addressModel,
                                            getString(R.string.list), new TaskCallback() {

                                        @Override
                                        public void onTaskCompleted(Object obj) {
                                            if(obj!=null){
                                                addressesResult = (ArrayList<AddressModel>)obj;
                                                if(addressesResult!=null && addressesResult.size()>0){
                                                    // When the deleted address was the caller's original
                                                    // choice, setCancelable(false) is called before the new list is
                                                    // shown.
                                                    if(!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(address.getId())){
                                                        setCancelable(false);
                                                    }
                                                    // The first remaining address becomes the pick, and
                                                    // a new adapter replaces the old one.
                                                    selectedAddress = addressesResult.get(0);
                                                    addressAdapter = new AddressListAdapter(addressesResult);
                                                    addressList.setAdapter(addressAdapter);
                                                    addressList.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                }else {
                                                    // With no addresses left, the host gets null under
                                                    // addressType when checkout_single_page_2 has a
                                                    // type, and under
                                                    // address_shipping_page_update_address otherwise;
                                                    // then the sheet closes.
                                                    if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                                                        if(!TextUtils.isEmpty(addressType)){
                                                            if(addressType.equalsIgnoreCase("shipping_address")){
                                                                listener.onValueChanged(addressType, null);
                                                            }else {
                                                                listener.onValueChanged(addressType, null);
                                                            }
                                                        }else {
                                                            listener.onValueChanged("address_shipping_page_update_address", null);
                                                        }
                                                    }else {
                                                        listener.onValueChanged("address_shipping_page_update_address", null);
                                                    }
                                                    dismiss();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorMessage) {
                                        }
                                    });
                                    addressListTask.execute();
                                }

                                @Override
                                public void onTaskFailed(Object errorMessage) {
                                    // Only a message containing the tag_access_denied text is
                                    // acted on: a logout broadcast is sent and a non-cancelable
                                    // session-expired alert is shown, whose OK closes both the
                                    // alert and this sheet. Other delete failures show nothing.
                                    if(errorMessage!=null && !TextUtils.isEmpty(errorMessage.toString()) && errorMessage.toString().contains(getString(R.string.tag_access_denied))){
                                        Intent intent = new Intent("logout_broadcast");
                                        activity.sendBroadcast(intent);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setMessage(getString(R.string.session_expire));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(
                                                getString(R.string.Ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                                                        dismiss();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                            addressListTask.execute();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();


    }

    /**
     * Starts EditAddressActivity in add mode. A missing source_screen is sent as
     * user_profile_page_35, checkout_single_page_2 is forwarded with its address type, and any
     * other screen sends no source_screen at all. For example, from checkout_credit_card_page the
     * bundle carries TAG plus, when set, the guest email and add_email.
     */
    public void openAddAddress() {
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(guestEmail)){
            bundle.putString(getString(R.string.guest_email), guestEmail);
        }
        if(addEmail){
            bundle.putBoolean("add_email", true);
        }
        if (TextUtils.isEmpty(sourceScreen)){
            bundle.putString("source_screen", "user_profile_page_35");
        }else {
            if(sourceScreen.equalsIgnoreCase("checkout_single_page_2")){
                bundle.putString("source_screen", "checkout_single_page_2");
                if(!TextUtils.isEmpty(addressType)){
                    bundle.putString("address_type", addressType);
                }
            }

        }
        // TAG carries the add string, and no address model is put in the bundle in this mode.
        bundle.putString("TAG", getString(R.string.add));

        Intent intent = new Intent(activity, EditAddressActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, addAddressRequestCode);
    }

    /**
     * Used when a load returns no addresses: the list and confirm are hidden, and the separate add
     * button and the no-address message are shown instead.
     */
    public void showEmptyState() {
        addressList.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        noAddressesMessage.setVisibility(View.VISIBLE);

    }


    /**
     * Adapter over one address list plus a trailing add row; view type 1 is an address row and
     * type 2 is the add row. It reads and writes the fragment's selectedAddress directly, so a tap
     * in one row redraws all rows.
     */
    private class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AddressModel> addresses;
        private final int defaultViewType = 1;

        @Override
        public int getItemViewType(int position) {
            // the row after the last address is the add-address button
            if (position == addresses.size()) {
                return 2;
            }
            return 1;
        }

        /**
         * Copies the given list, so later changes to the caller's list do not alter the rows; the
         * constructor, by contrast, keeps the caller's list itself.
         */
        public void updateAddresses(List<AddressModel> addresses) {
            this.addresses = new ArrayList<AddressModel>(addresses);
            notifyDataSetChanged();
        }

        public AddressListAdapter(List<AddressModel> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getItemCount() {
            // Three addresses give four rows: positions 0 to 2 for addresses and 3 for the add
            // row. A null or empty list gives zero rows, so the add row is not shown either.
            if(null != addresses && addresses.size() > 0){
                return addresses.size() + 1;
            }else{
                return 0;
            }

        }

        @Override
        public long getItemId(final int position) {
            // Row ids are just positions, so they follow the slot, not a particular address.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int itemType) {
            RecyclerView.ViewHolder holder;
            View convertView;
            LayoutInflater vi;

            // Any view type other than 1 or 2 returns a null holder; getItemViewType only produces
            // those two.
            switch (itemType) {

                case 1:
                    vi = LayoutInflater.from(parent.getContext());
                    convertView = vi.inflate(R.layout.activity_myaddresses_onpagecheckout_item, null);
                    holder = new AddressViewHolder(convertView);
                    break;
                case 2:
                    vi = LayoutInflater.from(parent.getContext());
                    convertView = vi.inflate(R.layout.add_button_address_layout, null);
                    holder = new AddButtonViewHolder(convertView);
                    break;
                default:
                    holder = null;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = holder.getItemViewType();
            switch (type) {
                case 1:
                    try {
                        final AddressViewHolder addressHolder = (AddressViewHolder) holder;
                        // For type 1 rows the position is always below addresses.size(), because
                        // the only larger position is the add row.
                        final AddressModel addressModel = addresses.get(position);

                        addressHolder.nameText.setText(addressModel.getFirst_name() + " " + addressModel.getLast_name());

                        bindAddressDetails(addressHolder, position);

                        // The tick marks the row whose id equals the pick's id; other rows get an
                        // empty bordered circle. With no pick at all, the icon keeps whatever the
                        // layout or a recycled row last set.
                        if (null != selectedAddress){
                            if (null!= selectedAddress.getId() && selectedAddress.getId().equals(addressModel.getId())) {
                                addressHolder.selectedIcon.setImageResource(R.drawable.ic_tick);
                                addressHolder.selectedIcon.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
                            }  else{
                                addressHolder.selectedIcon.setImageResource((R.drawable.circle_with_border_drawable));
                                addressHolder.selectedIcon.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
                            }
                        }
                        // Removal is hidden for any set address type other than shipping_address,
                        // such as billing_address; the switch below then hides more controls per
                        // screen.
                        if(!TextUtils.isEmpty(addressType) && !addressType.equalsIgnoreCase("shipping_address")){
                            addressHolder.removeView.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(sourceScreen)){
                            switch (sourceScreen) {
                                case "checkout_credit_card_page":
                                    addressHolder.removeView.setVisibility(View.GONE);
                                    break;
                                case "user_profile_page":
                                    addressHolder.selectedIcon.setVisibility(View.GONE);
                                    break;
                                case "user_profile_page_35":
                                    addressHolder.selectedIcon.setVisibility(View.GONE);
                                    addressHolder.selectedIcon.setVisibility(View.GONE);

                                    break;
                                case "account":
                                    addressHolder.selectedIcon.setVisibility(View.GONE);


                                    break;
                                default:
                                    break;
                            }
                        }

                        // Editing needs the network. source_screen is renamed for
                        // EditAddressActivity: user_profile_page becomes
                        // user_profile_page_update_address, user_profile_page_35 becomes
                        // user_profile_page_update_address_35, and checkout_single_page_2 becomes
                        // checkout_single_page; credit card and account keep their names. account
                        // and checkout_single_page_2 also pass address_type, and other screens
                        // send no source_screen.
                        addressHolder.editView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dataManager.isNetworkAvailable()) {
                                    Bundle bundle = new Bundle();
                                    if(!TextUtils.isEmpty(guestEmail)){
                                        bundle.putString(getString(R.string.guest_email), guestEmail);
                                    }
                                    if(addEmail){
                                        bundle.putBoolean("add_email", true);
                                    }
                                    if (!TextUtils.isEmpty(sourceScreen)){
                                        switch (sourceScreen) {
                                            case "checkout_credit_card_page":
                                                bundle.putString("source_screen", "checkout_credit_card_page");
                                                break;
                                            case "user_profile_page":
                                                bundle.putString("source_screen", "user_profile_page_update_address");
                                                break;
                                            case "user_profile_page_35":
                                                bundle.putString("source_screen", "user_profile_page_update_address_35");
                                                break;
                                            case "account":
                                                bundle.putString("source_screen", "account");
                                                if(!TextUtils.isEmpty(addressType)){
                                                    bundle.putString("address_type", addressType);
                                                }
                                                break;
                                            case "checkout_single_page_2":
                                                bundle.putString("source_screen", "checkout_single_page");
                                                if(!TextUtils.isEmpty(addressType)){
                                                    bundle.putString("address_type", addressType);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    bundle.putString("TAG", getString(R.string.edit));
                                    // The address at this row's bound position goes along under
                                    // address_model, with TAG set to edit.
                                    bundle.putParcelable(getString(R.string.address_model),addresses.get(position));

                                    Intent i = new Intent(activity, EditAddressActivity.class);
                                    i.putExtras(bundle);
                                    startActivityForResult(i, addAddressRequestCode);
                                }else {
                                    showToast(getString(R.string.check_internet));
                                }
                            }
                        });

                        addressHolder.removeView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (dataManager.isNetworkAvailable()) {
                                    // position is the one captured when the row was bound, so it
                                    // indexes the list this adapter held at that time.
                                    confirmRemoveAddress(addresses.get(position));
                                }else {
                                    showToast(getString(R.string.check_internet));
                                }
                            }
                        });
                        addressHolder.mainView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                try {
                                    // Only the fragment's pick changes; nothing reaches the host
                                    // until confirm is pressed.
                                    selectedAddress = addressModel;
                                    notifyDataSetChanged();
                                } catch (Exception e) {

                                }

                            }
                        });

                    } catch (Exception e) {
                        // Any exception while binding a row is swallowed here, which can leave
                        // that row partly filled.
                        e.getLocalizedMessage();
                    }

                    break;
                case 2:
                    // The add row repeats the edit row's source_screen mapping, except that
                    // account sends no address_type. Unlike openAddAddress, it sets no TAG and
                    // leaves the sheet open.
                    AddButtonViewHolder buttonHolder = (AddButtonViewHolder) holder;
                    buttonHolder.addButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (dataManager.isNetworkAvailable()) {
                                Bundle bundle = new Bundle();
                                if(!TextUtils.isEmpty(guestEmail)){
                                    bundle.putString(getString(R.string.guest_email), guestEmail);
                                }
                                if(addEmail){
                                    bundle.putBoolean("add_email", true);
                                }
                                if (!TextUtils.isEmpty(sourceScreen)){
                                    switch (sourceScreen) {
                                        case "checkout_credit_card_page":
                                            bundle.putString("source_screen", "checkout_credit_card_page");
                                            break;
                                        case "user_profile_page":
                                            bundle.putString("source_screen", "user_profile_page_update_address");
                                            break;
                                        case "user_profile_page_35":
                                            bundle.putString("source_screen", "user_profile_page_update_address_35");
                                            break;
                                        case "account":
                                            bundle.putString("source_screen", "account");
                                            break;
                                        case "checkout_single_page_2":
                                            bundle.putString("source_screen", "checkout_single_page");
                                            if(!TextUtils.isEmpty(addressType)){
                                                bundle.putString("address_type", addressType);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                Intent i = new Intent(activity, EditAddressActivity.class);
                                i.putExtras(bundle);
                                startActivityForResult(i, addAddressRequestCode);
                            } else {
                                showToast(getString(R.string.check_internet));
                            }

                        }
                    });
                    break;
                default:
                    break;
            }

        }

        /**
         * Builds the address text. Example: company Acme, address1 12 Hill Rd, empty address2,
         * city Springfield, state IL, pincode 62701, country USA and mobile 5550100 give Acme, a
         * newline, then 12 Hill Rd, Springfield, IL - 62701, USA, a newline, then 5550100. Without
         * a company there is no first line. address1, city and country are appended unchecked, so
         * a null one shows as the word null.
         */
        private void bindAddressDetails(AddressViewHolder addressHolder, int position) {
            AddressModel addressModel = addresses.get(position);
            String addressDetail = "";
            if (!TextUtils.isEmpty(addressModel.getCompany()))
                addressDetail += addressModel.getCompany();

            if (!TextUtils.isEmpty(addressDetail))
                addressDetail += "\n";

            addressDetail += addressModel.getAddress1();

            if (!TextUtils.isEmpty(addressModel.getAddress2()))
                addressDetail += ", " + addressModel.getAddress2();


            addressDetail += ", ";


            // Both branches append the city; a state, when present, follows it after a comma.
            if (!TextUtils.isEmpty(addressModel.getState())) {
                addressDetail += addressModel.getCity();
                addressDetail += ", " + addressModel.getState();
            } else {
                addressDetail += addressModel.getCity();
            }

            if (!TextUtils.isEmpty(addressModel.getPincode()))
                addressDetail += " - " + addressModel.getPincode();

            addressDetail += ", " + addressModel.getCountry();

            if (!TextUtils.isEmpty(addressModel.getMobile()))
                addressDetail += "\n" + addressModel.getMobile();

            addressHolder.addressText.setText(addressDetail);
        }


        public class AddressViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout editView;
            RelativeLayout removeView;
            RelativeLayout mainView;
            LinearLayout detailView;
            TextView nameText;
            TextView addressText;
            ImageView selectedIcon;

            /**
             * Looks up the row's views once per holder, so binding does not search the view tree
             * again.
             */
            public AddressViewHolder(View itemView) {
                super(itemView);

                editView = (RelativeLayout) itemView.findViewById(R.id.myaddresses_item_row_edit_view);
                removeView = (RelativeLayout) itemView.findViewById(R.id.myaddresses_item_row_remove_view);
                mainView = (RelativeLayout) itemView.findViewById(R.id.myaddresses_item_row_main_relative);
                detailView = (LinearLayout) itemView.findViewById(R.id.myaddresses_detail_view);
                nameText = (TextView) itemView.findViewById(R.id.myaddresses_item_row_name);
                addressText = (TextView) itemView.findViewById(R.id.myaddresses_item_row_address);
                selectedIcon = (ImageView) itemView.findViewById(R.id.myaddresses_item_row_address_selected);


            }
        }

        public class AddButtonViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout addButtonView;

            public AddButtonViewHolder(View itemView) {
                super(itemView);
                addButtonView = (RelativeLayout) itemView.findViewById(R.id.my_addresses_add_address_view);

            }
        }
    }


    /**
     * Any result that carries an Intent reloads the list, whatever resultCode is; a result without
     * data leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == addAddressRequestCode) {
            if (null != data) {
                loadAddresses();
            }
        }
    }

}
