/*
 * Renders a BannerAd as an offerwall row whose layout depends on contentType. "I" hides the text
 * block and the icon, leaving only the large image. "T" hides the image-only view. Any other
 * value, or a null item, shows all three. Title and subtitle come from descUp and descLow.
 */
package com.callenia.pointcu.ui.common

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder

class OfferwallViewHolder(parent: ViewGroup) : InflatedViewHolder(parent, R.layout.callenia_list_item_offerwall) {
  /**
   * Every view except the title is required; the !! fails construction if the layout lacks one.
   */
  private val contentLayout: ConstraintLayout = contentView.findViewById<ConstraintLayout>(R.id.callenia_bg_item_content)!!
  private val titleView: AppCompatTextView? = contentView.findViewById(R.id.callenia_tv_item_title)
  private val subTitleView: AppCompatTextView = contentView.findViewById<AppCompatTextView>(R.id.callenia_tv_item_title_sub)!!
  private val imageOnlyView: AppCompatImageView = contentView.findViewById<AppCompatImageView>(R.id.callenia_iv_item_img_only)!!
  private val iconView: AppCompatImageView = contentView.findViewById<AppCompatImageView>(R.id.callenia_iv_item_icon)!!

  fun bind(item: BannerAd?) {
    // A null item gives a null contentType, which is neither "I" nor "T", so the text block is
    // shown.
    contentLayout.visibility = if (item?.contentType == "I") View.GONE
    else View.VISIBLE

    titleView?.text = item?.descUp
    subTitleView.text = item?.descLow

    // Example: contentType "I" sets contentLayout and iconView to GONE and leaves imageOnlyView
    // VISIBLE; "T" is the reverse for the image.
    iconView.visibility = if (item?.contentType == "I") View.GONE
    else View.VISIBLE
    // Both image views load the same imgUrl whatever the type, including a view that was just set
    // to GONE.
    iconView.loadImage(item?.imgUrl, null, "banner")

    imageOnlyView.visibility = if (item?.contentType == "T") View.GONE
    else View.VISIBLE
    imageOnlyView.loadImage(item?.imgUrl, null, "banner")
  }

}
