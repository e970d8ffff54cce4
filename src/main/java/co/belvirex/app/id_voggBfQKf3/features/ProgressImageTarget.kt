/*
 * Pairs a DotProgressBar with an ImageView for a Glide bitmap load. Either ending hides the
 * progress bar and shows the image view, with the bitmap on success or the no-image drawable on
 * failure.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mikelau.croperino.R
import privaza.android.baselib.customView.DotProgressBar

class ProgressImageTarget(
    private val progressBar: DotProgressBar,
    private val imageView: ImageView
) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        progressBar.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageView.setImageBitmap(resource)
        // The bitmap is set before the view is shown, so the view becomes visible already holding
        // the new image.
        progressBar.visibility = View.GONE
        imageView.visibility = View.VISIBLE
    }

    /**
     * The progress bar and image are left unchanged when Glide clears the request.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
