/*
 * Shows a mixed list of survey, benefit, offerwall banner and two kinds of ad rows in a
 * RecyclerView, choosing each row's layout by the item's runtime class. getItemViewType maps each
 * item class to a type constant, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts both holder and item by that same type, so the three must stay in step.
 * Native ad rows record their bound positions in the caller's namBannerPositionList and are
 * destroyed before each rebind. Every InflatedViewHolder row forwards clicks to the listener with
 * its item.
 */
package com.callenia.pointcu.ui.common

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.advertise.AdPopcornBannerType
import com.callenia.pointcu.advertise.AdPopcornNamBannerType
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.data.model.event.SurveyData
import com.callenia.pointcu.ui.home.BannerListCallbacks
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder
import com.callenia.pointcu.ui.widget.recycler.setOnClick
import com.callenia.pointcu.util.AdLog

class EventListAdapter(
    val listener: BannerListCallbacks,
    val titleTextColor: String? = null,
    val namBannerPositionList: ArrayList<Int>
) : ListAdapter<Any, RecyclerView.ViewHolder>(AdapterDiffCallback())
{
    val TAG = EventListAdapter::class.java.simpleName

    init {
        // Stable ids let RecyclerView match rows across updates by getItemId rather than by
        // position, so getItemId must give distinct values for distinct rows.
        setHasStableIds(true)
    }

    fun submitEventList(list: ArrayList<Any>) {
        AdLog.logDebug(TAG, "setEventList : $list")

        // ListAdapter diffs the new list against the current one with AdapterDiffCallback and
        // dispatches the changes; getItem then reads from the list it settles on.
        submitList(list)
    }

    companion object{
        /**
         * View type codes; getItemViewType returns 0 for an unrecognised item, which is none of
         * these and so reaches the else branch of onCreateViewHolder.
         */
        private const val TYPE_EVENT_BENEFIT_TINT = 1
        private const val TYPE_EVENT_BENEFIT = 2

        private const val TYPE_MOTTO = 3
        private const val TYPE_OFFERWALL = 4
        private const val TYPE_ADPOP_BANNER = 5
        private const val TYPE_ADPOP_NAM = 6
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EVENT_BENEFIT_TINT -> {
                EventBenefitTintViewHolder(parent, titleTextColor)
            }

            TYPE_EVENT_BENEFIT -> {
                EventBenefitViewHolder(parent)
            }

            TYPE_MOTTO -> {
                EventMottoViewHolder(parent, titleTextColor)
            }

            TYPE_OFFERWALL -> {
                OfferwallViewHolder(parent)
            }

            TYPE_ADPOP_BANNER -> {
                BannerAdViewHolder(parent)
            }

            TYPE_ADPOP_NAM -> {
                NativeAdViewHolder(parent)
            }

            else -> {
                // A type without its own case, such as 0 for an unknown item, still gets an
                // offerwall holder, but onBindViewHolder has no branch for it, so only the click
                // handler is set on it.
                OfferwallViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)
        val viewType = getItemViewType(position)
        // The casts rely on getItemViewType deriving the type from this same item: a BenefitData
        // item gives 2, so onCreateViewHolder made an EventBenefitViewHolder.
        when (viewType) {
            TYPE_EVENT_BENEFIT_TINT -> {
                (holder as EventBenefitTintViewHolder).bind(item as SurveyData)
            }

            TYPE_EVENT_BENEFIT -> {
                (holder as EventBenefitViewHolder).bind(item as BenefitData)
            }

            TYPE_MOTTO -> {
                (holder as EventMottoViewHolder).clear()
            }

            TYPE_OFFERWALL -> {
                (holder as OfferwallViewHolder).bind(item as BannerAd)
            }

            TYPE_ADPOP_BANNER -> {
                (holder as BannerAdViewHolder).bind(item as AdPopcornBannerType)
            }

            TYPE_ADPOP_NAM -> {
                (holder as NativeAdViewHolder).bind(item as AdPopcornNamBannerType)

                // A position is appended on every bind, so scrolling a native row off screen and
                // back adds the same position again; the list is the caller's own instance.
                namBannerPositionList.add(position)
                AdLog.logDebug(TAG, "[ADS] [BANNER] namBannerPositionList : $namBannerPositionList")

            }
        }

        // The handler is set again on each bind, so it captures the item at the current position
        // rather than the one the holder first showed.
        if(holder is InflatedViewHolder) {
            val view = holder.contentView
            view.setOnClick {
                listener.onItemClick(item!!)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids come from uiListIndex or loadTime depending on the type, both the row's place in the
        // built list, so two items sharing a value would be taken as the same row. A banner ad
        // has no such field (its timeoutMs is the same for every banner), so its place is used.
        return when (val item = getItem(position)) {
            is SurveyData -> {
                item.uiListIndex
            }

            is BenefitData -> {
                item.uiListIndex
            }

            is BannerAd -> {
                item.uiListIndex
            }

            // ADS
            is AdPopcornBannerType -> {
                position.toLong()
            }

            is AdPopcornNamBannerType -> {
                item.loadTime
            }
            else -> {
                // Items that match no branch get no id.
                RecyclerView.NO_ID
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        when (item) {
            is SurveyData -> {
                return TYPE_EVENT_BENEFIT_TINT
            }

            is BenefitData -> {
                return TYPE_EVENT_BENEFIT
            }

            is BannerAd -> {
                return TYPE_OFFERWALL
            }

            is AdPopcornBannerType -> {
                return TYPE_ADPOP_BANNER
            }

            is AdPopcornNamBannerType -> {
                return TYPE_ADPOP_NAM
            }
        }

        return 0
    }

    /**
     * RecyclerView calls this three-argument form, and the base implementation forwards to the
     * two-argument onBindViewHolder, so a native ad row is destroyed first and then bound again
     * with its current item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        val item = getItem(position)
        val viewType = getItemViewType(position)

        when (viewType) {
            TYPE_ADPOP_NAM -> {
                (holder as NativeAdViewHolder).destroy()
            }
        }

        super.onBindViewHolder(holder, position, payloads)
    }
}
