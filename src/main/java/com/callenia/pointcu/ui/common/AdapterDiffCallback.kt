/*
 * Lets DiffUtil decide, for a list that mixes several item types, whether an old and a new item
 * are the same entry and whether the row they show has changed. Both methods switch on the old
 * item's runtime type. For a listed type, the new item must be of that same type, and selected
 * fields are compared. DiffUtil asks areContentsTheSame only about pairs that areItemsTheSame
 * accepted.
 */
package com.callenia.pointcu.ui.common

import androidx.recyclerview.widget.DiffUtil
import com.callenia.pointcu.advertise.AdPopcornBannerType
import com.callenia.pointcu.advertise.AdPopcornNamBannerType
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.data.model.common.OfferWallData
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.data.model.event.SurveyData

/**
 * Compares mixed list items. A listed type never matches a different type. An old item of an
 * unlisted type matches only an equal new item.
 */
class AdapterDiffCallback : DiffUtil.ItemCallback<Any>() {
  override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
    when (oldItem) {
      is SurveyData -> {
        // A survey counts as the same entry only if surveyId, surveyTotalLimitYn and eventType all
        // match, so a change in any of them makes DiffUtil treat the row as removed and inserted
        // rather than updated.
        if (newItem is SurveyData && oldItem.surveyId == newItem.surveyId && oldItem.surveyTotalLimitYn == newItem.surveyTotalLimitYn && oldItem.eventType == newItem.eventType)
          return true
      }

      is BenefitData -> {
        // currentParticipate is part of identity, so when the participation value changes,
        // DiffUtil replaces the row instead of rebinding it in place.
        if (newItem is BenefitData && oldItem.id == newItem.id && oldItem.currentParticipate == newItem.currentParticipate && oldItem.eventType == newItem.eventType)
          return true
      }

      is AdPopcornBannerType -> {
        if (newItem is AdPopcornBannerType)
          // Ad slots are identified only by adKey; two slots with the same key are one entry.
          return oldItem.adKey == newItem.adKey
      }

      is AdPopcornNamBannerType -> {
        if (newItem is AdPopcornNamBannerType)
          return oldItem.adKey == newItem.adKey
      }

      is BannerAd -> {
        // Banners have no id field here, so title plus imgUrl act as the key.
        if (newItem is BannerAd && oldItem.title == newItem.title && oldItem.imgUrl == newItem.imgUrl)
          return true
      }

      is OfferWallData -> {
        // order is part of the key, so moving an offerwall entry to a new position counts as a
        // different item.
        if (newItem is OfferWallData && oldItem.order == newItem.order && oldItem.title == newItem.title && oldItem.imgUrl == newItem.imgUrl)
          return true
      }

      else -> {
        // For unlisted types, falls back to equals, so only equal objects count as the same entry.
        return oldItem == newItem
      }
    }
    // Reached when a listed branch's condition fails, for example an old SurveyData paired with a
    // new BenefitData.
    return false
  }


  /**
   * Repeats the identity checks, so for every listed type a pair that passed areItemsTheSame also
   * passes here.
   */
  override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
    when (oldItem) {
      is SurveyData -> {
        if (newItem is SurveyData && oldItem.surveyId == newItem.surveyId && oldItem.surveyTotalLimitYn == newItem.surveyTotalLimitYn && oldItem.eventType == newItem.eventType)
          return true
      }

      is BenefitData -> {
        if (newItem is BenefitData && oldItem.id == newItem.id && oldItem.currentParticipate == newItem.currentParticipate && oldItem.eventType == newItem.eventType)
          return true
      }

      is AdPopcornBannerType -> {
        if (newItem is AdPopcornBannerType)
          return oldItem.adKey == newItem.adKey
      }

      is AdPopcornNamBannerType -> {
        if (newItem is AdPopcornNamBannerType)
          return oldItem.adKey == newItem.adKey
      }

      is BannerAd -> {
        if (newItem is BannerAd && oldItem.title == newItem.title && oldItem.imgUrl == newItem.imgUrl)
          return true
      }

      is OfferWallData -> {
        if (newItem is OfferWallData && oldItem.order == newItem.order && oldItem.title == newItem.title && oldItem.imgUrl == newItem.imgUrl)
          return true
      }

      else -> {
        // An unlisted pair only gets here after equals returned true, so reporting unchanged
        // content is consistent.
        return true
      }
    }
    return false
  }
}
