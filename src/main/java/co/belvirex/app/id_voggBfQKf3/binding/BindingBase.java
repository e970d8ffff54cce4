/*
 * Holds 77 views of one layout as public final fields so screen code can reach them without
 * looking them up by id. The abstract class extends ViewDataBinding, and its single constructor is
 * the only place the fields are set. A subclass maps the views from the inflated root and passes
 * them in one positional call, together with the binding component, the root view and the count of
 * observed fields. Those three go to ViewDataBinding; every other argument is stored as given.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public abstract class BindingBase extends ViewDataBinding {
    /**
     * Each view field is final and public. It is written once by the constructor and read directly
     * afterwards. A field holds null if the subclass passed null for that position.
     */
    public final ImageView backArrowImage;
    public final TextView titleTextView;
    public final TextView subtitleTextView;
    public final RelativeLayout headerLayout;
    public final ImageView iconImage;
    public final ImageView checkIconImage;
    public final RelativeLayout statusLayout;
    public final TextView nameTextView;
    public final TextView valueTextView;
    public final RelativeLayout progressLayout;
    public final TextView percentTextView;
    public final ImageView selectImage;
    /**
     * The declared type is DotProgressBar, so only that class or a subclass of it can be passed
     * here. The same holds for imageProgress below.
     */
    public final DotProgressBar loadingProgress;
    public final RelativeLayout priceLayout;
    public final TextView mrpTextView;
    public final RelativeLayout itemLayout;
    public final TextView quantityTextView;
    public final TextView discountTextView;
    public final LinearLayout optionsLayout;
    public final TextView optionTextView;
    public final ImageView videoImage;
    public final Button addToCartButton;
    public final DotProgressBar imageProgress;
    /**
     * Typed as plain View, so any view class is accepted for this position. Code reading the field
     * gets only View methods unless it casts.
     */
    public final View dividerView;
    public final ImageView productImage;
    public final RelativeLayout outOfStockLayout;
    public final TextView productNameTextView;
    public final TextView productViewTextView;
    public final RelativeLayout variantLayout;
    public final TextView variantOptionTextView;
    /**
     * Five ImageView fields in a row share a type. Passing them in the wrong order still compiles,
     * but each field then refers to a different view.
     */
    public final ImageView optionIconOne;
    public final ImageView optionIconTwo;
    public final ImageView optionIconThree;
    public final ImageView optionIconFour;
    public final ImageView optionIconFive;
    public final LinearLayout detailsLayout;
    public final RelativeLayout sectionLayoutOne;
    public final RelativeLayout sectionLayoutTwo;
    public final RelativeLayout sectionLayoutThree;
    public final LinearLayout itemsLayout;
    public final RelativeLayout rowLayoutOne;
    public final RelativeLayout rowLayoutTwo;
    public final RelativeLayout rowLayoutThree;
    public final TextView headingTextView;
    public final ImageView checkImageOne;
    public final ImageView checkImageTwo;
    /**
     * The only FlowLayout field. Its type is the baselib class, so the argument must be that class
     * or a subclass of it.
     */
    public final FlowLayout flowLayout;
    public final TextView labelTextView;
    public final RelativeLayout labelLayout;
    public final TextView codeTextView;
    public final ImageView closeImage;
    public final RelativeLayout footerLayout;
    /**
     * One of two RecyclerView fields, with secondaryRecyclerView below. Nothing in this class sets
     * an adapter or layout manager on either, so a list shows no items until other code does.
     */
    public final RecyclerView listRecyclerView;
    public final TextView captionTextViewOne;
    public final TextView captionTextViewTwo;
    public final TextView captionTextViewThree;
    public final RelativeLayout captionLayout;
    public final TextView hintTextViewOne;
    public final TextView hintTextViewTwo;
    /**
     * Declared as ConstraintLayout, so the argument must be that type. A layout whose top view is
     * another kind of layout cannot be passed here.
     */
    public final ConstraintLayout rootLayout;
    public final RelativeLayout bottomLayout;
    public final TextView buttonTextView;
    public final RecyclerView secondaryRecyclerView;
    public final RelativeLayout checkoutLayout;
    public final TextView totalTextView;
    public final LinearLayout summaryLayout;
    public final RelativeLayout stripLayoutOne;
    public final RelativeLayout stripLayoutTwo;
    public final TextView stripTextView;
    public final RelativeLayout stripLayoutThree;
    public final TextView stripTextViewOne;
    public final TextView stripTextViewTwo;
    public final TextView stripTextViewThree;
    /**
     * Another field typed as plain View, like dividerView. It accepts any view class.
     */
    public final View stripDivider;
    public final TextView stripTextViewFour;
    public final TextView stripTextViewFive;
    public final LinearLayout stripContainer;

    /**
     * Parameters are positional and follow the field declaration order exactly. Many share a type;
     * for instance, the strip TextViews run back to back. Swapping two arguments of the same type
     * compiles without complaint but silently wires the wrong views, so a subclass must keep this
     * order.
     */
    protected BindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView backArrowImage
        , TextView titleTextView
        , TextView subtitleTextView
        , RelativeLayout headerLayout
        , ImageView iconImage
        , ImageView checkIconImage
        , RelativeLayout statusLayout
        , TextView nameTextView
        , TextView valueTextView
        , RelativeLayout progressLayout
        , TextView percentTextView
        , ImageView selectImage
        , DotProgressBar loadingProgress
        , RelativeLayout priceLayout
        , TextView mrpTextView
        , RelativeLayout itemLayout
        , TextView quantityTextView
        , TextView discountTextView
        , LinearLayout optionsLayout
        , TextView optionTextView
        , ImageView videoImage
        , Button addToCartButton
        , DotProgressBar imageProgress
        , View dividerView
        , ImageView productImage
        , RelativeLayout outOfStockLayout
        , TextView productNameTextView
        , TextView productViewTextView
        , RelativeLayout variantLayout
        , TextView variantOptionTextView
        , ImageView optionIconOne
        , ImageView optionIconTwo
        , ImageView optionIconThree
        , ImageView optionIconFour
        , ImageView optionIconFive
        , LinearLayout detailsLayout
        , RelativeLayout sectionLayoutOne
        , RelativeLayout sectionLayoutTwo
        , RelativeLayout sectionLayoutThree
        , LinearLayout itemsLayout
        , RelativeLayout rowLayoutOne
        , RelativeLayout rowLayoutTwo
        , RelativeLayout rowLayoutThree
        , TextView headingTextView
        , ImageView checkImageOne
        , ImageView checkImageTwo
        , FlowLayout flowLayout
        , TextView labelTextView
        , RelativeLayout labelLayout
        , TextView codeTextView
        , ImageView closeImage
        , RelativeLayout footerLayout
        , RecyclerView listRecyclerView
        , TextView captionTextViewOne
        , TextView captionTextViewTwo
        , TextView captionTextViewThree
        , RelativeLayout captionLayout
        , TextView hintTextViewOne
        , TextView hintTextViewTwo
        , ConstraintLayout rootLayout
        , RelativeLayout bottomLayout
        , TextView buttonTextView
        , RecyclerView secondaryRecyclerView
        , RelativeLayout checkoutLayout
        , TextView totalTextView
        , LinearLayout summaryLayout
        , RelativeLayout stripLayoutOne
        , RelativeLayout stripLayoutTwo
        , TextView stripTextView
        , RelativeLayout stripLayoutThree
        , TextView stripTextViewOne
        , TextView stripTextViewTwo
        , TextView stripTextViewThree
        , View stripDivider
        , TextView stripTextViewFour
        , TextView stripTextViewFive
        , LinearLayout stripContainer
    ) {
        // Only the binding component, root view and observed-field count go to ViewDataBinding.
        // The 77 view arguments are kept only in the fields below. super must run first, as Java
        // requires.
        super(_bindingComponent, _root, _localFieldCount);
        // The this. prefix is required: each parameter has the same name as the field it fills,
        // and without the prefix the parameter would shadow the field and the assignment would do
        // nothing to it.
        this.backArrowImage = backArrowImage;
        this.titleTextView = titleTextView;
        this.subtitleTextView = subtitleTextView;
        this.headerLayout = headerLayout;
        this.iconImage = iconImage;
        this.checkIconImage = checkIconImage;
        this.statusLayout = statusLayout;
        this.nameTextView = nameTextView;
        this.valueTextView = valueTextView;
        this.progressLayout = progressLayout;
        this.percentTextView = percentTextView;
        this.selectImage = selectImage;
        this.loadingProgress = loadingProgress;
        this.priceLayout = priceLayout;
        this.mrpTextView = mrpTextView;
        this.itemLayout = itemLayout;
        this.quantityTextView = quantityTextView;
        this.discountTextView = discountTextView;
        this.optionsLayout = optionsLayout;
        this.optionTextView = optionTextView;
        this.videoImage = videoImage;
        this.addToCartButton = addToCartButton;
        this.imageProgress = imageProgress;
        this.dividerView = dividerView;
        this.productImage = productImage;
        this.outOfStockLayout = outOfStockLayout;
        this.productNameTextView = productNameTextView;
        this.productViewTextView = productViewTextView;
        this.variantLayout = variantLayout;
        this.variantOptionTextView = variantOptionTextView;
        this.optionIconOne = optionIconOne;
        this.optionIconTwo = optionIconTwo;
        this.optionIconThree = optionIconThree;
        this.optionIconFour = optionIconFour;
        this.optionIconFive = optionIconFive;
        this.detailsLayout = detailsLayout;
        this.sectionLayoutOne = sectionLayoutOne;
        // Each numbered group (sectionLayout, rowLayout, checkImage, captionTextView,
        // stripTextView) is assigned in the same order as it is declared. That keeps each
        // parameter tied to the field of the same name.
        this.sectionLayoutTwo = sectionLayoutTwo;
        this.sectionLayoutThree = sectionLayoutThree;
        this.itemsLayout = itemsLayout;
        this.rowLayoutOne = rowLayoutOne;
        this.rowLayoutTwo = rowLayoutTwo;
        this.rowLayoutThree = rowLayoutThree;
        this.headingTextView = headingTextView;
        this.checkImageOne = checkImageOne;
        this.checkImageTwo = checkImageTwo;
        this.flowLayout = flowLayout;
        this.labelTextView = labelTextView;
        this.labelLayout = labelLayout;
        this.codeTextView = codeTextView;
        this.closeImage = closeImage;
        this.footerLayout = footerLayout;
        this.listRecyclerView = listRecyclerView;
        this.captionTextViewOne = captionTextViewOne;
        this.captionTextViewTwo = captionTextViewTwo;
        this.captionTextViewThree = captionTextViewThree;
        this.captionLayout = captionLayout;
        this.hintTextViewOne = hintTextViewOne;
        this.hintTextViewTwo = hintTextViewTwo;
        // Assigned from the ConstraintLayout parameter, not the root View given to super. The two
        // may refer to different views, depending on what the subclass passes.
        this.rootLayout = rootLayout;
        this.bottomLayout = bottomLayout;
        this.buttonTextView = buttonTextView;
        this.secondaryRecyclerView = secondaryRecyclerView;
        this.checkoutLayout = checkoutLayout;
        this.totalTextView = totalTextView;
        this.summaryLayout = summaryLayout;
        this.stripLayoutOne = stripLayoutOne;
        this.stripLayoutTwo = stripLayoutTwo;
        this.stripTextView = stripTextView;
        this.stripLayoutThree = stripLayoutThree;
        this.stripTextViewOne = stripTextViewOne;
        this.stripTextViewTwo = stripTextViewTwo;
        this.stripTextViewThree = stripTextViewThree;
        this.stripDivider = stripDivider;
        this.stripTextViewFour = stripTextViewFour;
        this.stripTextViewFive = stripTextViewFive;
        // This is the last assignment. Every final field must be assigned exactly once here or the
        // class will not compile. A new field therefore needs a matching parameter in the
        // constructor and an assignment in this block.
        this.stripContainer = stripContainer;
    }
}
