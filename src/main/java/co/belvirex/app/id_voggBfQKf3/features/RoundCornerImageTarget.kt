/*
 * Glide bitmap target for a RoundRectCornerImageView that shows the loaded bitmap, or the no-image
 * drawable on failure.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import co.belvirex.app.store.view.RoundRectCornerImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mikelau.croperino.R

class RoundCornerImageTarget(
    private val imageView: RoundRectCornerImageView
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Visibility is not changed here; only the image is set.
        imageView.setImageBitmap(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        imageView.setImageResource(R.drawable.icon_product_no_image)
    }

    /**
     * Clearing the request leaves the current image in place.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
