/*
 * Shows FAQ entries as question rows with at most one answer open at a time. onBindViewHolder
 * compares each row with expandedPosition to show or hide the answer and pick the arrow. Each
 * row's click calls toggleExpanded, which moves expandedPosition and rebinds the old and new rows.
 * addItems replaces the whole backing list.
 */
package com.callenia.pointcu.ui.info

import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeInfo

class CalleNiaFaqAdapter(private val items: ArrayList<NoticeInfo>) : RecyclerView.Adapter<FaqViewHolder>() {
    /**
     * -1 means no row is open; otherwise it is the adapter position whose answer shows.
     */
    private var expandedPosition = -1

    private fun toggleExpanded(isExpanded: Boolean, position: Int, holder: FaqViewHolder) {
        // Example: row 2 is open and row 5 is tapped, so previousPosition is 2, expandedPosition
        // becomes 5, and both rows are rebound. Tapping the open row instead sets -1 and rebinds
        // that row twice.
        val previousPosition = expandedPosition
        expandedPosition = if (isExpanded) {
            -1
        } else {
            position
        }

        // The delayed transition animates the layout change that the rebinds cause inside this
        // row.
        TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    /**
     * Shows newItems, the whole list loaded so far, and redraws the whole list.
     */
    fun addItems(newItems: MutableList<NoticeInfo>) {
        items.clear()
        items.addAll(newItems)
        // expandedPosition is kept, so after a reload the row at the same position stays open.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.callenia_list_item_faq, parent, false)

        return FaqViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        val item = items[position]
        holder.questionView.text = item.title
        holder.answerView.text = item.content
        val isExpanded = position == expandedPosition
        holder.answerBackground.visibility = if (isExpanded) View.VISIBLE else View.GONE
        holder.arrowView.setImageResource(
            if (isExpanded) R.drawable.callenia_ic_cu_list_arrow_top else R.drawable.callenia_ic_cu_list_arrow_bottom
        )
        // isExpanded and position are captured at bind time, and the rebinds in toggleExpanded
        // refresh them after each tap.
        holder.itemView.setOnClickListener { toggleExpanded(isExpanded, position, holder) }
    }
}
