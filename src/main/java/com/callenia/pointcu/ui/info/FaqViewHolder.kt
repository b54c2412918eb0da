/*
 * Holds the four views of one FAQ row that CalleNiaFaqAdapter fills: the question, the answer, the
 * answer's container that is shown or hidden, and the arrow. Each lookup is forced non-null, so a
 * layout missing one of these ids throws when the holder is built.
 */
package com.callenia.pointcu.ui.info

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.R

class FaqViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val questionView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.callenia_tv_question)!!
    val answerBackground: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.callenia_bg_answer)!!
    val answerView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.callenia_tv_answer)!!
    val arrowView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.callenia_iv_info_arrow)!!
}
