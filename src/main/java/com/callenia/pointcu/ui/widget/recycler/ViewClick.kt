package com.callenia.pointcu.ui.widget.recycler

import android.view.View

/**
 * Attaches a click listener that invokes [onClick].
 *
 * @receiver The view to attach the listener to.
 * @param onClick Called when the view is clicked.
 * @see invokeClick
 */
fun View.setOnClick(
  onClick: () -> Unit,
) = setOnClickListener { invokeClick(onClick, it) }

/**
 * Invokes [onClick] for the clicked view.
 *
 * @param view The view that was clicked, or null.
 * @param onClick The callback to invoke.
 */
private fun invokeClick(
  onClick: () -> Unit,
  view: View?,
) {
  // The clicked view is not forwarded, so callers that need state must capture it in the lambda.
  onClick()
}
