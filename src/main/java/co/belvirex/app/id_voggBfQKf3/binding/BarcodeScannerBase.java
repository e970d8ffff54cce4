/*
 * Holds fixed references to the barcode screen's views, so callers reach them as fields instead of
 * looking them up by id. A subclass supplies twelve views to the constructor. The constructor
 * hands the binding component, the root view and the count of observed local fields to
 * ViewDataBinding, then stores each view in a final field that never changes afterwards.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import co.belvirex.app.id_voggBfQKf3.view.camera.CameraSourcePreview;
import co.belvirex.app.id_voggBfQKf3.view.camera.GraphicOverlay;

/**
 * Base binding for the barcode screen; the subclass passes the views in this order.
 */
public abstract class BarcodeScannerBase extends ViewDataBinding {
  @NonNull
  public final ImageView backArrow;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final TextView orText;

  @NonNull
  public final ImageView overlayImage;

  @NonNull
  public final CameraSourcePreview preview;

  @NonNull
  public final TextView scanText;

  @NonNull
  public final TextView searchEditText;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final RelativeLayout searchBoxLayout;

  @NonNull
  public final RelativeLayout textSearchLayout;

  @NonNull
  public final RelativeLayout scannerRootLayout;

  protected BarcodeScannerBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backArrow, GraphicOverlay graphicOverlay, TextView orText, ImageView overlayImage, CameraSourcePreview preview, TextView scanText, TextView searchEditText, ImageView searchButton, TextView searchText, RelativeLayout searchBoxLayout, RelativeLayout textSearchLayout, RelativeLayout scannerRootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backArrow = backArrow;
    this.graphicOverlay = graphicOverlay;
    this.orText = orText;
    this.overlayImage = overlayImage;
    this.preview = preview;
    this.scanText = scanText;
    this.searchEditText = searchEditText;
    this.searchButton = searchButton;
    this.searchText = searchText;
    this.searchBoxLayout = searchBoxLayout;
    this.textSearchLayout = textSearchLayout;
    this.scannerRootLayout = scannerRootLayout;
  }
}
