/*
 * Shows a fixed list of order line items in a RecyclerView, one row per item, using the
 * order_confirm_item data-binding layout. onCreateViewHolder hands off to createItemHolder, which
 * also fills the context fields and the PlobalFunctions instance. onBindViewHolder hands off to
 * bindItemHolder, which reads that instance, so a holder must be created before any bind, which is
 * the order RecyclerView uses. Each bind sizes the row from the screen width, writes the title,
 * variant, options and price text, and starts a Glide image load whose listener hides the row's
 * loading view once the load ends either way.
 */
package co.belvirex.app.id_voggBfQKf3.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.id_voggBfQKf3.binding.ShoppingCartItemBase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import co.belvirex.app.store.R
import ecommerce.privaza.shopify.service.model.LineItem
import privaza.android.baselib.analytics.PlobalFunctions
import kotlin.math.roundToInt

/**
 * The list is only read by position and size and the adapter never changes it, so callers that
 * change it must notify the adapter themselves.
 */
class OrderItemAdapter(
    private val orderItems: ArrayList<LineItem>,
    private val activity: Context, private var currency: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ItemHolder(val binding: ShoppingCartItemBase) : RecyclerView.ViewHolder(binding.root)

    private lateinit var context: Context
    private var selectedPosition = -1

    private lateinit var inflateContext: Context
    /**
     * Public and lateinit: reading it before createItemHolder has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plobalFunctions: PlobalFunctions


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemHolder(holder as ItemHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    /**
     * Runs for every new holder and reassigns the shared fields each time, always from the
     * constructor's activity; the layout is inflated with the parent's context and not attached,
     * as RecyclerView requires.
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        context = activity
        inflateContext = activity
        plobalFunctions = PlobalFunctions.getInstance(activity.applicationContext)
        val binding = DataBindingUtil.inflate<ShoppingCartItemBase>(
            LayoutInflater.from(parent.context),
            R.layout.order_confirm_item,
            parent, false
        )
        return ItemHolder(binding)

    }

    fun bindItemHolder(holder: ItemHolder, position: Int) {
        // Row width is 70% of the screen width, rounded, so a screenWidth of 1080 gives 756.
        holder.binding.productContainer.layoutParams.width =
            (plobalFunctions.screenWidth * 0.7).roundToInt()
        val item = orderItems.get(position)
        holder.binding.titleText.setText(item.title)
        // A variant title of Red with quantity 2 shows as "Red  |  Qty:2".
        holder.binding.variantText.setText(item.variantTitle + "  |" + "  Qty:" + item.quantity)
        // Rows without options hide the view entirely so it takes no space; otherwise the options
        // are shown in their toString form.
        if (item.options.size > 0) {
            holder.binding.optionsText.visibility = View.VISIBLE
            holder.binding.optionsText.setText(item.options.toString())
        } else {
            holder.binding.optionsText.visibility = View.GONE
        }
        // When price is null the price view is not touched, so a recycled row keeps the text from
        // its earlier item.
        if (item.price != null) {
            holder.binding.priceText.setText(
                plobalFunctions.formatDisplayPrice(
                    item.price.toString()
                )
            )
        }

        if (item.quantity > 1) {
            holder.binding.quantityText.visibility = View.GONE
            holder.binding.quantityText.setText(item.quantity.toString())

        } else {
            holder.binding.quantityText.visibility = View.GONE
        }
        // A null src skips the load, leaving the image view and loading view as they were.
        if (item.image.src != null) {
            Glide.with(activity).load(item.image.src).listener(
                ImageListener(
                    holder
                )
            ).into(holder.binding.productImage)

        }
    }

    /**
     * Sets the loading spinner to be hidden when image load is finished
     */
    private class ImageListener internal constructor(private val holder: ItemHolder) :
        RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.loadingView.visibility = View.GONE
            // Returning false lets Glide go on with its default handling of the target, such as
            // showing an error drawable.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.loadingView.visibility = View.GONE
            // False again, so Glide itself puts the drawable into the product image view.
            return false
        }

    }

    override fun getItemCount(): Int {
        return orderItems.size
    }

}
