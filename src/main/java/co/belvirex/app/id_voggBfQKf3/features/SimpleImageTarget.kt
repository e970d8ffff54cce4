/*
 * A minimal Glide target that puts a loaded bitmap into an ImageView and does nothing else.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SimpleImageTarget(
    private val imageView: ImageView
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageView.setImageBitmap(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failure only runs the base handling. No fallback image is set, so the view keeps
        // whatever it showed before.
        super.onLoadFailed(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
