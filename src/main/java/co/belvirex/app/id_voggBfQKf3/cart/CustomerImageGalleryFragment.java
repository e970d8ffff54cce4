/*
 * Shows a three-column grid of approved customer images loaded page by page from the app's
 * backend, and lets a logged-in customer add a photo from the camera or the gallery. Loaded images
 * go into the shared AppConfig.customerImages list. Paging uses AppConfig.startPage as the next
 * page to fetch and AppConfig.offset as the total page count. loadImages, checkForUpdate, onResume
 * and the scroll listener all read and reset these values. An upload goes through a permission
 * request, then the camera or a picker, then a square crop, then a PUT of the Base64 image to the
 * store's theme-assets endpoint, and ends with a POST of the returned public URL to the backend
 * with status pending. Network work uses RxJava: each request subscribes off the main thread and
 * delivers its results on the main thread.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;

import com.mikelau.croperino.CropImage;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.mikelau.croperino.InternalStorageContentProvider;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.cart3.SimpleGetRequest;
import ecommerce.plobalapps.shopify.cart3.request.JsonApiRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;

/**
 * Uses dataManager, sessionManager, showCustomToast and saveBoolean, which are inherited from
 * BaseUpdateFragment.
 */
public class CustomerImageGalleryFragment extends BaseUpdateFragment {
    private RecyclerView imagesRecyclerView;
    private Picasso picasso;
    private DotProgressBar gridProgressBar;
    private DotProgressBar footerProgressBar;
    private TextView footerEndsText;
    private View footerView;
    private CustomerImageAdapter adapter;
    private LinearLayout uploadPhotoLayout;
    private CompositeDisposable disposables;
    private RelativeLayout errorScreenView;
    /**
     * Stops page requests from overlapping. loadImages sets it to true before sending. It is set
     * back to false on response, error or completion, and also in onResume.
     */
    private boolean isLoading = false;
    private PAGridLayoutManager layoutManager;
    private TextView errorTitleText, errorDescriptionText;
    private Button errorRetryButton;
    private TextView uploadImageText;
    private TextView noImageText;
    /**
     * Holds the camera-or-gallery choice dialog. It stays null until showImageSourceDialog runs,
     * and it is dismissed from onRequestPermissionsResult.
     */
    private Dialog dialog;
    private FragmentActivity activity;
    /**
     * Filled in later by loadGridConfig from the config response. uploadBitmapToShopify skips the
     * upload while this is empty.
     */
    private String apiVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_grid_image, container, false);
        activity = getActivity();
        picasso = ImageLoader.getPicasso(activity);
        disposables = new CompositeDisposable();
        uploadImageText = rootView.findViewById(R.id.upload_image);
        noImageText = rootView.findViewById(R.id.textView_no_image);
        errorScreenView = rootView.findViewById(R.id.error_screen_view);
        errorTitleText = rootView.findViewById(R.id.error_screen_title);
        errorDescriptionText = rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = rootView.findViewById(R.id.error_screen_retry_btn);
        // The error screen here is only shown for offline states, so its description is set once
        // to the no-internet text.
        errorDescriptionText.setText(getString(R.string.internet_unavailble));
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When back online with an empty list, the retry reloads from page 1 behind the
                // full-screen spinner. With images already present, it only rebinds the adapter
                // through checkForUpdate.
                if (dataManager.isConnected()) {
                    errorScreenView.setVisibility(View.GONE);
                    if (AppConfig.customerImages.size() == 0) {
                        gridProgressBar.setVisibility(View.VISIBLE);
                        imagesRecyclerView.setVisibility(View.GONE);
                        // The "page_call" tag makes the response handler build a new adapter
                        // through checkForUpdate instead of only notifying the current one.
                        loadImages("page_call");
                    } else {
                        checkForUpdate();
                    }
                } else
                    showCustomToast(getString(R.string.internet_unavailble));
            }
        });

        uploadPhotoLayout = rootView.findViewById(R.id.layout_upload_photo);
        errorScreenView = rootView.findViewById(R.id.error_screen_view);
        imagesRecyclerView = rootView.findViewById(R.id.recyclerView_images);
        gridProgressBar = rootView.findViewById(R.id.product_grid_item_image_progressBar);
        // Croperino gets a timestamped JPEG file name and folder names based on the package before
        // any camera or gallery file is created, so the temp file used later lives in these
        // folders.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        new CroperinoConfig(fileName, activity.getPackageName() + "Pictures", activity.getPackageName() + "/Pictures");
        CroperinoFileUtil.setupDirectory(activity);

        try {
            layoutManager = new PAGridLayoutManager(activity, 3);
            // The footer fills a whole row of three columns and each image takes one cell. For
            // example, with 7 images, positions 0 to 6 are cells and position 7 is the footer on
            // its own row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
                }
            });
            imagesRecyclerView.setLayoutManager(layoutManager);
            imagesRecyclerView.setHasFixedSize(false);

            // The footer view is inflated once here. Every adapter that checkForUpdate creates
            // reuses it, so its progress bar and end text are shared across adapters.
            LayoutInflater inflater1 = (LayoutInflater) activity
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            footerView = inflater1.inflate(
                    R.layout.home_page_footer, imagesRecyclerView, false);
            footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
            footerEndsText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a toast. Logged-out taps open LoginActivity with request
                // code 201, unless checkOtpLogin returns true, and a successful result reopens the
                // source dialog in onActivityResult.
                if (dataManager.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        showImageSourceDialog();
                    } else {
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                            Intent loginintent = new Intent(activity, LoginActivity.class);
                            loginintent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            loginintent.putExtra("isFromPlaceOrder", true);
                            loginintent.putExtra("is_guest_login", false);

                            startActivityForResult(loginintent, 201);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else
                    showCustomToast(getString(R.string.check_internet));
            }
        });

        imagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer sits at index size(), so a last visible position at or past the image
                // count means the footer is on screen. For example, with 15 images the footer is
                // position 15, and seeing it asks for the next page.
                int lastCompletePosition = layoutManager.findLastVisibleItemPosition();
                if (lastCompletePosition >= AppConfig.customerImages.size()) {
                    try {
                        if (!isLoading) {
                            // offset holds totalPages from the last response. It is 0 until a page
                            // has loaded, so the scroll does nothing before the first response.
                            if (AppConfig.offset > 0) {
                                if (footerEndsText.getVisibility() == View.VISIBLE)
                                    footerEndsText.setVisibility(View.GONE);
                                if (dataManager.isConnected()) {
                                    // startPage is the next page to request. For example, with
                                    // totalPages 3, after pages 1 to 3 have loaded startPage is 4,
                                    // which is greater than 3, so the footer shows the end text
                                    // instead of loading.
                                    if (AppConfig.startPage <= AppConfig.offset) {
                                        if (AppConfig.customerImages.size() > 0)
                                            footerProgressBar.setVisibility(View.VISIBLE);
                                        if (footerEndsText.getVisibility() == View.VISIBLE)
                                            footerEndsText.setVisibility(View.GONE);
                                        loadImages("page_scroll");
                                    } else {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerEndsText.setVisibility(View.VISIBLE);

                                        if (AppConfig.startPage < AppConfig.offset) {
                                            footerEndsText.setText(R.string.popular_image_end_error);
                                        } else {
                                            footerEndsText.setText(getString(R.string.no_more_images));
                                        }
                                    }
                                } else {
                                    // When offline, the footer shows the end-error text instead of
                                    // a spinner, and no request is sent.
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerEndsText.setVisibility(View.VISIBLE);
                                    footerEndsText.setText(R.string.popular_image_end_error);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Starts the config request early, so apiVersion is usually ready before the user uploads.
        loadGridConfig();

        // Add log for image gallery opened
        sessionManager.logScreenView(getString(R.string.tag_analytics_image_gallery), getActivity());

        return rootView;
    }

    /**
     * With images in the shared list, a new adapter bound to that list is created and attached.
     * With none, the grid is hidden behind the spinner and page 1 is requested, but only when
     * startPage is 1 and no request is running, which avoids sending the first page twice.
     */
    public void checkForUpdate() {
        try {
            if (AppConfig.customerImages.size() > 0) {
                imagesRecyclerView.setVisibility(View.VISIBLE);
                adapter = new CustomerImageAdapter(footerView);
                adapter.setHasStableIds(true);
                imagesRecyclerView.setAdapter(adapter);
            } else {
                imagesRecyclerView.setVisibility(View.GONE);
                gridProgressBar.setVisibility(View.VISIBLE);
                if (AppConfig.startPage == 1 && !isLoading) {
                    if (AppConfig.customerImages.size() > 0)
                        AppConfig.customerImages.clear();

                    AppConfig.startPage = 1;
                    AppConfig.offset = 0;
                    loadImages("page_call");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid from the current contents of the shared list when the fragment comes
        // back.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // onStop disposes any page request still running, so its callbacks never reset this flag.
        // Clearing it here lets the next scroll or load go ahead.
        isLoading = false;
        if (AppConfig.customerImages.size() > 0) {
            gridProgressBar.setVisibility(View.GONE);
        } else if (dataManager.isConnected()) {
            errorScreenView.setVisibility(View.GONE);
            if (AppConfig.customerImages.size() == 0) {
                AppConfig.startPage = 1;
                loadImages("page_call");
            }
        } else {
            // Offline with no images, so the error screen is shown.
            imagesRecyclerView.setVisibility(View.VISIBLE);
            errorScreenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the source dialog. Each option only asks for permissions: code 2 for camera plus
     * storage, code 4 for storage alone. The camera or picker is actually started from
     * onRequestPermissionsResult.
     */
    private void showImageSourceDialog() {

        try {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout cameraRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout galleryRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView galleryTextView = dialog.findViewById(R.id.browse_btnPost_gallery_textView);
            galleryTextView.setText(getString(R.string.file_browser));
            cameraRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(perms, 2);
                }
            });

            galleryRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(perms, 4);
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which happens when the request is interrupted, counts as denied.
        // Any single denied permission also makes the whole request count as denied.
        boolean havePermissions = grantResults.length > 0;

        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    havePermissions = false;
            }
        }

        if (havePermissions) {
            Logger.verbose("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // Permission request codes are separate from activity result codes. Permission code 2
            // is the camera, but result code 2 in onActivityResult is the gallery.
            if (requestCode == 2) {
                saveBoolean(getString(R.string.has_camera_permission), true);
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output URI is chosen like this: with external storage mounted, it is a
                    // FileProvider URI on API 23 and above, or a plain file URI below that.
                    // Without mounted storage, it is the Croperino internal content provider. The
                    // ".provider" authority has to match a FileProvider declared for this package.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                                    Uri.fromFile(CroperinoFileUtil.newCameraFile()) != null ?
                                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                                    FileProvider.getUriForFile(activity,
                                                            activity.getPackageName() + ".provider", CroperinoFileUtil.newCameraFile()) :
                                                    Uri.fromFile(CroperinoFileUtil.newCameraFile()) :
                                            FileProvider.getUriForFile(getActivity(), activity.getPackageName() + ".provider",
                                                    CroperinoFileUtil.newCameraFile()) :
                                    InternalStorageContentProvider.CONTENT_URI);
                    cameraIntent.putExtra("return-data", true);

                    // Result code 1 makes onActivityResult crop the temp file that the camera
                    // wrote.
                    startActivityForResult(cameraIntent, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
            if (requestCode == 4) {

                String[] mimetypes = {"image/jpeg", "image/png", "image/jpg"};

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(photoPickerIntent, 2);
                dialog.dismiss();
            }
        } else {
            // On denial an alert is shown that cannot be dismissed by tapping outside. Its OK
            // button closes the alert and the source dialog if it is still open. The stored
            // camera-permission flag is set to false.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (CustomerImageGalleryFragment.this.dialog.isShowing())
                        CustomerImageGalleryFragment.this.dialog.dismiss();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.app_name)).setMessage
                    (R.string.no_file_permission).setPositiveButton("Ok", listener)
                    .show();

            saveBoolean(getString(R.string.has_camera_permission), false);
            dialog.dismiss();
        }
    }

    /**
     * Returns the bitmap compressed as PNG and encoded as Base64.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
        // breaks into the output string.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Opens the Croperino CropImage screen on the given file, with scale, aspect and colour
     * extras, and expects the result under code 3. Both callers pass a 1:1 aspect, so the crops
     * are square.
     */
    public void startCropActivity(File sourceImage, Activity activity, boolean scale, int aspectX, int aspectY, int color, int bgColor) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", sourceImage.getPath());
        intent.putExtra("scale", scale);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("color", color);
        intent.putExtra("bgColor", bgColor);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chain runs like this: code 1 (camera) or code 2 (gallery) leads to a crop under code
        // 3, and code 3 decodes the cropped temp file and uploads it. Code 201 is the login
        // screen's result.
        switch (requestCode) {
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // After cropping, the cropped image is read back from Croperino's temp
                        // file rather than from the returned intent. A null bitmap or a decode
                        // exception ends the flow with no message.
                        File file = CroperinoFileUtil.getTempFile();
                        Uri photoUri = Uri.fromFile(file);
                        Bitmap bitmapProfile = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), photoUri);
                        if (bitmapProfile != null) {
                            uploadBitmapToShopify(bitmapProfile);
                        }
                        break;
                    } catch (Exception e) {

                    }
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK)
                    startCropActivity(CroperinoFileUtil.getTempFile(), getActivity(),
                            true, 1, 1, R.color.white_color, R.color.black);
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picked item is passed to CroperinoFileUtil first, so that the temp file
                    // the crop reads holds the chosen image.
                    CroperinoFileUtil.newGalleryFile(data, getActivity());
                    startCropActivity(CroperinoFileUtil.getTempFile(), getActivity(),
                            true, 1, 1, R.color.white_color, R.color.black);
                }
                break;
            }
            case 201: {
                if (data != null) {
                    // Only a login result whose "login" extra equals 10 continues. In that case
                    // the source dialog is reopened, and a grid that is already showing is
                    // reloaded from page 1 so the request includes logged_in_customer_id.
                    int checkStatus = data.getIntExtra("login", 0);
                    if (checkStatus == 10) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dataManager.isConnected()) {
                                    errorScreenView.setVisibility(View.GONE);
                                    showImageSourceDialog();
                                    if (AppConfig.customerImages.size() > 0) {
                                        AppConfig.startPage = 1;
                                        loadImages("page_call");
                                    }
                                } else {
                                    errorScreenView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Needs the store domain, the asset theme id from shared preferences and apiVersion. If
     * apiVersion is empty, loadGridConfig is started, but it answers asynchronously, so this call
     * still sees an empty version and returns without uploading.
     */
    public void uploadBitmapToShopify(Bitmap bitmap) {
        try {

            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String currentAssetThemeId = prefs.getString("plobal_asset_theme_id", "");

            String shopifyDomain = AppConfig.clientInfo.getMyshopify_domain();
            if (TextUtils.isEmpty(this.apiVersion))
                loadGridConfig();

            if (!TextUtils.isEmpty(shopifyDomain) && !TextUtils.isEmpty(currentAssetThemeId) && !TextUtils.isEmpty(apiVersion)) {

                // body json
                String attachmentName = "assets/" + (System.currentTimeMillis() / 1000) + ".jpeg";

                JSONObject json = new JSONObject();
                json.put("key", attachmentName);
                json.put("attachment", encodeBitmapToBase64(bitmap));
                JSONObject body = new JSONObject();
                body.put("asset", json);
                // Builds the admin themes-assets URL for the current theme and API version. The
                // PUT below sends the body as an asset with a key and a Base64 attachment.
                String url = "https://" + shopifyDomain + "/admin/api/" + apiVersion + "/themes/" + currentAssetThemeId + "/assets.json";

                JsonApiRequest editAssetRequest = new JsonApiRequest(url, body, getContext(), "PUT");
                editAssetRequest.fetch().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object object) {
                        handleUploadResponse((JSONObject) object);
                    }

                    private void handleUploadResponse(JSONObject responseObj) {

                        // The response can arrive after the fragment is detached. isAdded keeps
                        // getString, toasts and the next request from running in that case.
                        if (isAdded()) {
                            try {

                                // The flow only moves on to saveCustomerImage when the response
                                // holds asset.public_url. Otherwise it ends silently.
                                if (responseObj.has("asset")) {

                                    JSONObject asset = responseObj.getJSONObject("asset");
                                    if (asset.has("public_url")) {
                                        String imageUrl = asset.getString("public_url");
                                        saveCustomerImage(imageUrl);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows a failure toast and logs the same failure three times: as a
                        // LinkedHashMap, as a Bundle, and as a map keyed with af_customer_user_id.
                        if (isAdded()) {
                            showCustomToast(getString(R.string.upload_failed));

                            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                            Map<String, Object> afHasMap = new HashMap<>();
                            map.put("Customer Id", SDKUtility.getCustomer().id);
                            map.put("Status", "Image upload fail on shopify");
                            sessionManager.logEvent("Image Upload", map);

                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", SDKUtility.getCustomer().id);
                            bundle.putString("status", "Image upload fail on shopify");
                            sessionManager.logEvent("image_upload", bundle);

                            afHasMap.put("af_customer_user_id", SDKUtility.getCustomer().id);
                            afHasMap.put("status", "Image upload fail on shopify");
                            sessionManager.logEvent("image_upload", afHasMap);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the uploaded image in the backend with status "pending", and only for a logged-in
     * customer. Because loadImages asks only for status=approved, the new image does not appear in
     * the grid until it is approved.
     */
    public void saveCustomerImage(String imageUrl) {
        try {
            String domain = sessionManager.getBaseUrl(activity);
            if (!TextUtils.isEmpty(domain)) {

                String url = domain + "imageGallery/customerImages";
                // body json
                JSONObject body = new JSONObject();
                if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    body.put("customer_id", SDKUtility.getCustomer().id);
                    body.put("email", SDKUtility.getCustomer().email);
                    body.put("first_name", SDKUtility.getCustomer().firstName);
                    body.put("last_name", SDKUtility.getCustomer().lastName);
                    body.put("app_key", AppConfig.clientInfo.getApp_key());
                    body.put("image_url", imageUrl);
                    body.put("status", "pending");

                    JsonApiRequest editAssetRequest = new JsonApiRequest(url, body, getContext(), "POST");
                    editAssetRequest.fetch().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object object) {
                            handleSaveResponse((JSONObject) object);
                        }

                        private void handleSaveResponse(JSONObject responseObj) {
                            if (isAdded()) {
                                try {
                                    // Responses without an "error" key are ignored. An error value
                                    // of 0 means success and logs the new image id if data.images
                                    // is present. Any other value logs the code and an optional
                                    // message, then shows a failure toast.
                                    if (responseObj.has("error")) {

                                        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                                        Bundle bundle = new Bundle();
                                        Map<String, Object> afHasMap = new HashMap<>();
                                        if (responseObj.getInt("error") == 0) {
                                            if (responseObj.has("data")) {
                                                JSONObject data = responseObj.getJSONObject("data");
                                                if (data.has("images")) {
                                                    JSONObject image = data.getJSONObject("images");

                                                    map.put("Image Id", image.getString("id"));
                                                    map.put("Customer Id", SDKUtility.getCustomer().id);
                                                    map.put("Status", "Success");
                                                    bundle.putString("image_id", image.getString("id"));
                                                    bundle.putString("status", "Success");

                                                    afHasMap.put("image_id", image.getString("id"));
                                                    afHasMap.put("status", "Success");
                                                }
                                            }
                                            showCustomToast(getString(R.string.upload_successfully));
                                        } else {
                                            map.put("Customer Id", SDKUtility.getCustomer().id);
                                            map.put("Status", "Fail");
                                            map.put(" Error Code", responseObj.getInt("error"));
                                            bundle.putString("status", "Fail");
                                            bundle.putInt("error_code", responseObj.getInt("error"));
                                            afHasMap.put("status", "Fail");
                                            afHasMap.put("error_code", responseObj.getInt("error"));

                                            if (responseObj.has("message")) {
                                                map.put(" Error Message", responseObj.getString("message"));
                                                bundle.putString("error_message", responseObj.getString("message"));
                                                afHasMap.put("error_message", responseObj.getString("message"));
                                            }
                                            showCustomToast(getString(R.string.upload_failed));
                                        }
                                        // Events are logged in all three formats for both success
                                        // and failure, and the customer id is added to each.
                                        sessionManager.logEvent("Image Upload", map);
                                        bundle.putString("customer_id", SDKUtility.getCustomer().id);

                                        afHasMap.put("af_customer_user_id", SDKUtility.getCustomer().id);
                                        sessionManager.logEvent("image_upload", bundle);
                                        sessionManager.logEvent("image_upload", afHasMap);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            // A transport failure only shows the toast. No analytics event is
                            // logged here, unlike in the upload step.
                            if (isAdded())
                                showCustomToast(getString(R.string.upload_failed));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The source argument is "page_call" for a fresh load or "page_scroll" for the next page. When
     * startPage is 1, the shared list and offset are cleared first and the full-screen spinner is
     * shown.
     */
    public void loadImages(String source) {
        if (AppConfig.startPage == 1) {
            AppConfig.customerImages.clear();
            AppConfig.startPage = 1;
            AppConfig.offset = 0;
            gridProgressBar.setVisibility(View.VISIBLE);
        }

        this.isLoading = true;

        String domain = sessionManager.getBaseUrl(activity);
        // With an empty base URL no request is sent, and isLoading stays true until onResume
        // resets it.
        if (!TextUtils.isEmpty(domain)) {

            String url = "";
            // Requests 15 approved images per page for this app key. When a customer is logged in,
            // the customer id is added, which lets the backend send per-customer fields such as
            // my_image_likes_count.
            if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
                url = domain + "imageGallery/customerImages?app_key=" + AppConfig.clientInfo.getApp_key() + "&status=approved&page=" + AppConfig.startPage + "&limit=15" + "&logged_in_customer_id=" + SDKUtility.getCustomer().id;

            else
                url = domain + "imageGallery/customerImages?app_key=" + AppConfig.clientInfo.getApp_key() + "&status=approved&page=" + AppConfig.startPage + "&limit=15";

            SimpleGetRequest getRequest = new SimpleGetRequest(url);
            getRequest.fetch().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Registers the request so that onStop can dispose of it.
                    disposables.add(d);
                }

                @Override
                public void onNext(Object responseObj) {
                    handleImagesResponse((String) responseObj);

                }

                @Override
                public void onError(Throwable e) {
                    // A failed page hides both spinners. The no-image text is shown only when
                    // nothing has loaded yet, so images already in the grid stay visible.
                    try {
                        isLoading = false;
                        gridProgressBar.setVisibility(View.GONE);
                        if (AppConfig.customerImages.size() == 0)
                            noImageText.setVisibility(View.VISIBLE);
                        if (footerProgressBar.getVisibility() == View.VISIBLE)
                            footerProgressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onComplete() {
                    isLoading = false;
                    gridProgressBar.setVisibility(View.GONE);
                    if (footerProgressBar.getVisibility() == View.VISIBLE)
                        footerProgressBar.setVisibility(View.GONE);
                }

                // Only a body whose "error" value is 0 is used. totalPages goes into offset, and
                // each parsed image is appended to the shared list, skipping any that fail to
                // parse.
                private void handleImagesResponse(String responseObj) {
                    if (isAdded()) {
                        isLoading = false;
                        gridProgressBar.setVisibility(View.GONE);
                        try {
                            if (!TextUtils.isEmpty(responseObj)) {

                                JSONObject responseObject = new JSONObject(responseObj);
                                if (responseObject.has("error") && responseObject.getInt("error") == 0) {
                                    JSONObject data = responseObject.getJSONObject("data");
                                    JSONArray imagesArray = data.getJSONArray("images");
                                    if (data.has("totalPages")) {
                                        AppConfig.offset = data.getInt("totalPages");
                                    }

                                    for (int i = 0; i < imagesArray.length(); i++) {
                                        JSONObject imageObject = imagesArray.getJSONObject(i);
                                        CustomerImageModel image = parseCustomerImage(imageObject);
                                        if (image != null)
                                            AppConfig.customerImages.add(image);
                                    }

                                    // The check is on the whole list, so an empty later page still
                                    // advances startPage. For example, page 1 with 15 images and
                                    // totalPages 2 gives startPage 2, and a scroll to page 2 then
                                    // moves it to 3, which ends paging.
                                    if (AppConfig.customerImages.size() > 0) {
                                        noImageText.setVisibility(View.GONE);
                                        imagesRecyclerView.setVisibility(View.VISIBLE);
                                        AppConfig.startPage++;
                                        // A scroll load appends to the list the current adapter
                                        // already holds, so notifying it is enough. A fresh load
                                        // goes through checkForUpdate, which creates a new
                                        // adapter.
                                        if (source.equalsIgnoreCase("page_scroll"))
                                            adapter.notifyDataSetChanged();
                                        else
                                            checkForUpdate();
                                    } else {
                                        // An empty first page leaves paging at page 1 and shows
                                        // the no-image text.
                                        AppConfig.startPage = 1;
                                        noImageText.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            isLoading = false;
                            gridProgressBar.setVisibility(View.GONE);
                            if (footerProgressBar.getVisibility() == View.VISIBLE)
                                footerProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the shared AppConfig.customerImages list by reference, so items that loadImages
     * appends show up after a notify without building a new adapter. The last position always
     * holds the footer.
     */
    private class CustomerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type 1 is an image cell and view type 2 is the footer. getItemViewType returns only
         * these two values.
         */
        private final int imageViewType = 1;

        private ArrayList<CustomerImageModel> images;

        // The footer takes the position right after the last image, or position 0 when there are none.
        public boolean isFooterPosition(int position) {
            return ((images != null && images.size() > 0 ?
                    (position == images.size() ? true : false) :
                    (position == 0 ? true : false)));
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooterPosition(position)) {
                return 2;
            } else
                return 1;
        }

        /**
         * The view argument is not used. Footer holders take the fragment's footerView field
         * instead.
         */
        public CustomerImageAdapter(View view) {
            super();
            images = AppConfig.customerImages;
        }

        @Override
        public int getItemCount() {
            // The count is the number of images plus one for the footer. For example, 15 images
            // give 16 items. An empty or null list gives 1, so only the footer shows.
            if (images != null && images.size() > 0)
                return images.size() + 1;
            else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case imageViewType:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.product_grid_item_images, null);

                    ImageViewHolder imageView = new ImageViewHolder(itemView);
                    return imageView;
                case 2:
                    // Every footer holder wraps the same footerView instance, so there is a single
                    // footer view that keeps its state.
                    return new FooterViewHolder(footerView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
            if (holderBase.getItemViewType() == imageViewType) {
                // Runs only for image-type holders, which sit at positions below images.size(), so
                // this get stays inside the list.
                final CustomerImageModel image = images.get(position);
                if (holderBase instanceof ImageViewHolder) {
                    final ImageViewHolder holder = (ImageViewHolder) holderBase;

                    // Each cell is a square one third of the full screen width. For example, a
                    // 1080 px wide screen gives 360 by 360 px cells.
                    holder.thumbnail.getLayoutParams().height = getScreenWidth() / 3;
                    holder.thumbnail.getLayoutParams().width = getScreenWidth() / 3;

                    loadThumbnail(picasso, holder.thumbnail, holder.progressBar, image.getImage_url());

                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Thumbnails tagged "failed_image" by loadThumbnail do not open
                                // anything. Until a load finishes the tag is null, the equals call
                                // throws, and the catch ignores the tap.
                                if (!holder.thumbnail.getTag().equals("failed_image")) {
                                    JSONObject featureDetailJson = new JSONObject();
                                    // Opens MainActivityContainer on the images-list container and
                                    // passes the tapped position.
                                    featureDetailJson.put("container_id", "CONTAINER_IMAGES_LIST");
                                    featureDetailJson.put("feature_name", getString(R.string.explore));
                                    Intent intent = new Intent(activity, MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureDetailJson.toString());
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            DotProgressBar progressBar;

            public ImageViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imageview_product);
                progressBar = itemView.findViewById(R.id.product_grid_item_image_progressBar);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);


            }
        }

    }

    /**
     * Picasso loads the URL as a centre-cropped square sized from home_page_item_height. Success
     * tags the view "load_image" and hides the progress bar. An error shows the no-image drawable
     * on white and tags the view "failed_image". A null URL shows the placeholder without setting
     * a tag.
     */
    private void loadThumbnail(Picasso picasso, ImageView thumbnail,
                               DotProgressBar progressBar, String url) {
        if (url != null) {
            int imageSize = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(url).resize(imageSize, imageSize).transform(new ResizeTransformation(activity, imageSize, imageSize)).centerCrop()
                    .into(thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            thumbnail.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            thumbnail.setTag("load_image");
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            thumbnail.setVisibility(View.VISIBLE);
                            thumbnail.setBackgroundColor(thumbnail.getResources().getColor(R.color.white));
                            thumbnail.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            thumbnail.setTag("failed_image");
                        }
                    });
        } else {
            thumbnail.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the display metrics from system resources, so it reports the device display width in
     * pixels and not this window's width.
     */
    public static int getScreenWidth() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        int screenWidth = m.widthPixels;
        return screenWidth;
    }

    /**
     * Each key that is present is copied into a new CustomerImageModel. Missing keys leave that
     * field at its default. Any parse exception returns null, and loadImages skips null results.
     */
    public CustomerImageModel parseCustomerImage(JSONObject pushJson) {
        CustomerImageModel pushNotification = null;
        try {
            pushNotification = new CustomerImageModel();
            if (pushJson.has("id"))
                pushNotification.setId(pushJson.getInt("id"));
            if (pushJson.has("image_url"))
                pushNotification.setImage_url(pushJson.getString("image_url"));
            if (pushJson.has("app_key"))
                pushNotification.setApp_key(pushJson.getString("app_key"));
            if (pushJson.has("customer_id"))
                pushNotification.setCustomer_id(pushJson.getInt("customer_id"));
            if (pushJson.has("customer_email"))
                pushNotification.setCustomer_email(pushJson.getString("customer_email"));
            if (pushJson.has("status"))
                pushNotification.setStatus(pushJson.getString("status"));
            if (pushJson.has("created_at"))
                pushNotification.setCreated_at(pushJson.getString("created_at"));
            if (pushJson.has("updated_at"))
                pushNotification.setUpdated_at(pushJson.getString("updated_at"));
            if (pushJson.has("deleted_at"))
                pushNotification.setDeleted_at(pushJson.getString("deleted_at"));
            if (pushJson.has("image_likes_count"))
                pushNotification.setImage_likes_count(pushJson.getInt("image_likes_count"));
            if (pushJson.has("my_image_likes_count"))
                pushNotification.setMy_image_likes_count(pushJson.getInt("my_image_likes_count"));
            // isNull is true both when the key is missing and when it holds a JSON null, so either
            // case skips the user-name step.
            if (!pushJson.isNull("customer_details")) {

                JSONObject customerDetails = pushJson.getJSONObject("customer_details");
                String userName;
                // The display name joins first and last name with a space. A missing part, or one
                // holding the literal text "null", is left out. For example, first "X" with last
                // "null" gives "X", and a missing first with last "Y" gives "Y".
                if (customerDetails.has("first_name") && !customerDetails.getString("first_name").equalsIgnoreCase("null")) {
                    userName = customerDetails.getString("first_name");
                } else {
                    userName = "";
                }
                if (customerDetails.has("last_name") && !customerDetails.getString("last_name").equalsIgnoreCase("null")) {
                    if (!TextUtils.isEmpty(userName)) {
                        userName = userName + " " + customerDetails.getString("last_name");
                    } else {
                        userName = customerDetails.getString("last_name");
                    }

                }
                pushNotification.setUserName(userName);
                pushNotification.setCustomer_details(pushJson.getJSONObject("customer_details"));
            }
        } catch (Exception e) {
            return null;
        }
        return pushNotification;
    }

    /**
     * Shows or hides the error screen based on current connectivity. When online, it also calls
     * checkForUpdate, which rebinds the adapter or reloads page 1.
     */
    public void updateConnectionState() {
        try {
            if (dataManager.isConnected()) {
                errorScreenView.setVisibility(View.GONE);
                checkForUpdate();
            } else
                errorScreenView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Disposes any page request still running, so its callbacks do not touch views after
            // the fragment stops. The isLoading reset in onResume covers for the callbacks that
            // are skipped this way.
            disposables.clear();
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the CONTAINER_IMAGES_GRID config and stores assets.api_version from the response's
     * object1 into apiVersion. Errors and missing keys are ignored, which leaves apiVersion empty,
     * so uploads are skipped.
     */
    private void loadGridConfig() {

        GetConfigHandler configHandler = new GetConfigHandler(activity, "CONTAINER_IMAGES_GRID", new JSONObject());
        configHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object configModel) {
                        handleConfig((ConfigModel) configModel);
                    }

                    private void handleConfig(ConfigModel configModel) {
                        try {
                            if (configModel.object1 != null) {
                                JSONObject data = (JSONObject) configModel.object1;
                                if (data.has("assets")) {
                                    JSONObject assets = data.getJSONObject("assets");
                                    if (assets.has("api_version")) {
                                        apiVersion = assets.getString("api_version");
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
    }
}
