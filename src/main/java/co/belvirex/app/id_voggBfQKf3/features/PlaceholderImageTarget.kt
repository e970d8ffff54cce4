/*
 * Loads a Glide bitmap into one ImageView and makes the view visible on success or on failure, so
 * a view hidden before the request appears either way.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mikelau.croperino.R

class PlaceholderImageTarget(
    private val imageView: ImageView
) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        imageView.visibility = View.VISIBLE
        // A failed load shows the no-image drawable instead of leaving the view blank.
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageView.setImageBitmap(resource)
        imageView.visibility = View.VISIBLE
    }

    /**
     * Clearing the request leaves the view as it is.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
