/*
 * Base binding for a content screen. It keeps public references to banner, article text, hashtag,
 * related-list and writer-detail views, plus a second set of fields that point at some of those
 * same views under other names. A concrete binding supplies every view through the protected
 * constructor, and the fields are never reassigned afterwards. Nothing is bound to data here; the
 * class only exposes the views to its users.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.FlowLayout;

/**
 * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding. Every other
 * argument becomes a public final field.
 */
public abstract class ContentBinding extends ViewDataBinding {

  @NonNull
  public final RelativeLayout contentDeviceBannerRl;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final RelativeLayout relativeLayout4;

  @NonNull
  public final TextView textView1;

  /**
   * Despite the tv prefix, this is a FlowLayout, not a TextView.
   */
  @NonNull
  public final FlowLayout tvContentHashTag;

  @NonNull
  public final TextView tvViewContentAuthorName;

  @NonNull
  public final TextView tvViewContentDate;

  @NonNull
  public final TextView tvViewContentMinsRead;

  @NonNull
  public final RelativeLayout viewContentBlog2RelativeLayout3;

  @NonNull
  public final Button viewContentBlog2ShowMoreBtn;

  @NonNull
  public final RelativeLayout viewContentBlogRelativeLayout3;

  @NonNull
  public final TextView viewContentBlogRelativeText1;

  /**
   * The only RecyclerView here, also reachable as recyclerView.
   */
  @NonNull
  public final RecyclerView viewContentBlogRv;

  @NonNull
  public final RelativeLayout viewContentRelativeLayout1;

  @NonNull
  public final TextView viewContentTvContent;

  @NonNull
  public final LinearLayout viewContentWriterLL;

  @NonNull
  public final RelativeLayout writerDetail;

  @NonNull
  public final RelativeLayout writerImgNameTagsRl;

  @NonNull
  public final TextView writerInfo;

  @NonNull
  public final RelativeLayout writerLayout;

  @NonNull
  public final TextView writerName;

  @NonNull
  public final TextView writerSocialMediaLink1;

  @NonNull
  public final RelativeLayout writerSocialMediaLinkRl;

  @NonNull
  public final TextView writerSocialMediaLink2;

  @NonNull
  public final TextView writerSocialMediaLink3;

  @NonNull
  public final RelativeLayout writerTagRl;

  @NonNull
  public final TextView writerTag2;

  @NonNull
  public final TextView writerTagTv;

  @NonNull
  public final TextView writtenBy;

  /*
   * The checkout summary (fragment_summary_checkout, through CartSummaryBinding) reads some of the
   * views above under these names; each is the same view as the field it is set from below.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final FlowLayout flowLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * relativeLayout2 to 4 and textView1 are views in their own right, while relativeLayout5,
   * relativeLayout6 and textView2 to textView13 are aliases. The numbers in the names do not tell
   * the two groups apart.
   */
  @NonNull
  public final RelativeLayout relativeLayout5;

  @NonNull
  public final RelativeLayout relativeLayout6;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView13;

  /**
   * The 34 view parameters are positional and many share a type. A subclass that swaps two
   * TextViews still compiles but puts the wrong view behind both fields, so its argument order
   * must match this list exactly.
   */
  protected ContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout contentDeviceBannerRl, ImageView imageView1, ImageView imageView2,
      ImageView imageView3, ImageView imageView4, RelativeLayout relativeLayout2,
      RelativeLayout relativeLayout3, RelativeLayout relativeLayout4, TextView textView1,
      FlowLayout tvContentHashTag, TextView tvViewContentAuthorName, TextView tvViewContentDate,
      TextView tvViewContentMinsRead, RelativeLayout viewContentBlog2RelativeLayout3,
      Button viewContentBlog2ShowMoreBtn, RelativeLayout viewContentBlogRelativeLayout3,
      TextView viewContentBlogRelativeText1, RecyclerView viewContentBlogRv,
      RelativeLayout viewContentRelativeLayout1, TextView viewContentTvContent,
      LinearLayout viewContentWriterLL, RelativeLayout writerDetail,
      RelativeLayout writerImgNameTagsRl, TextView writerInfo, RelativeLayout writerLayout,
      TextView writerName, TextView writerSocialMediaLink1,
      RelativeLayout writerSocialMediaLinkRl, TextView writerSocialMediaLink2,
      TextView writerSocialMediaLink3, RelativeLayout writerTagRl, TextView writerTag2,
      TextView writerTagTv, TextView writtenBy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentDeviceBannerRl = contentDeviceBannerRl;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.relativeLayout4 = relativeLayout4;
    this.textView1 = textView1;
    this.tvContentHashTag = tvContentHashTag;
    this.tvViewContentAuthorName = tvViewContentAuthorName;
    this.tvViewContentDate = tvViewContentDate;
    this.tvViewContentMinsRead = tvViewContentMinsRead;
    this.viewContentBlog2RelativeLayout3 = viewContentBlog2RelativeLayout3;
    this.viewContentBlog2ShowMoreBtn = viewContentBlog2ShowMoreBtn;
    this.viewContentBlogRelativeLayout3 = viewContentBlogRelativeLayout3;
    this.viewContentBlogRelativeText1 = viewContentBlogRelativeText1;
    this.viewContentBlogRv = viewContentBlogRv;
    this.viewContentRelativeLayout1 = viewContentRelativeLayout1;
    this.viewContentTvContent = viewContentTvContent;
    this.viewContentWriterLL = viewContentWriterLL;
    this.writerDetail = writerDetail;
    this.writerImgNameTagsRl = writerImgNameTagsRl;
    this.writerInfo = writerInfo;
    this.writerLayout = writerLayout;
    this.writerName = writerName;
    this.writerSocialMediaLink1 = writerSocialMediaLink1;
    this.writerSocialMediaLinkRl = writerSocialMediaLinkRl;
    this.writerSocialMediaLink2 = writerSocialMediaLink2;
    this.writerSocialMediaLink3 = writerSocialMediaLink3;
    this.writerTagRl = writerTagRl;
    this.writerTag2 = writerTag2;
    this.writerTagTv = writerTagTv;
    this.writtenBy = writtenBy;
    // Each alias reuses a constructor parameter, so both names hold one object. For example,
    // textView2 and tvViewContentAuthorName are the same TextView, and text or visibility set
    // through either is seen through the other.
    this.button = viewContentBlog2ShowMoreBtn;
    this.flowLayout = tvContentHashTag;
    this.linearLayout = viewContentWriterLL;
    this.recyclerView = viewContentBlogRv;
    this.relativeLayout5 = viewContentBlog2RelativeLayout3;
    this.relativeLayout6 = viewContentBlogRelativeLayout3;
    this.textView2 = tvViewContentAuthorName;
    this.textView4 = tvViewContentMinsRead;
    this.textView5 = viewContentBlogRelativeText1;
    this.textView6 = viewContentTvContent;
    this.textView9 = writerSocialMediaLink1;
    this.textView10 = writerSocialMediaLink2;
    this.textView11 = writerSocialMediaLink3;
    this.textView13 = writerTagTv;
  }

}
