/*
 * Extension functions that load an image URL into an ImageView with Glide. Relative paths are
 * prefixed with a base URL, chosen by two local settings flags: the test-server flag, then the
 * test AWS flag. Loaded images are disk cached with the raw imageUrl as the signature. The given
 * drawable, or else the view's current one, serves as both the placeholder and the error image.
 */
package com.callenia.pointcu.ui.base

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.util.AdLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey

internal fun ImageView.loadImage(imageUrl: String?, logFrom: String?) {
    // With no default drawable, the view's current drawable becomes the placeholder and the error
    // image.
    loadImage(imageUrl, null, logFrom)
}

internal fun ImageView.loadImage(imageUrl: String?, defaultDrawable: Drawable?, logFrom: String?) {
    AdLog.logError("extension", "loadImage() from $logFrom. $imageUrl")

    val context = this.context
    if (imageUrl.isNullOrEmpty()) {
        // A null or empty URL just reloads the drawable the view already shows, and no request is
        // made.
        Glide.with(this).load(this.drawable).into(this)
        return
    }

    try {
        // Builds a preferences store when none is provided.
        val localSource = RepositoryProvider.localSource
            ?: LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache"))
        // Relative image paths are resolved against the server selected in local settings
        val baseUrl =
            if (localSource.isUseTestServer()) {
                if (localSource.isUseTestAWSServer()) "https://aws.api.rewards.example" else "https://stg.api.rewards.example"
            } else {
                "https://api.rewards.example"
            }
        // Any value starting with "http", including "https", is used as is. For example,
        // "/img/a.png" with the test server off gets the production base prepended.
        val url = if (!imageUrl.startsWith("http")) "$baseUrl$imageUrl" else imageUrl
            AdLog.logError("extension", "loadImage() 11 from $logFrom. full Url : $url")

        // The signature is combined with the request's own cache key, so cached entries are tied
        // to the raw imageUrl string.
        Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(ObjectKey(imageUrl))
            .placeholder(defaultDrawable ?: this.drawable)
            .error(defaultDrawable ?: this.drawable)
            .listener(GlideLoadListener())
            .into(this)
    } catch (e: Exception) {
        // A failure while building the request is only logged, and the view keeps its current
        // image.
        AdLog.logError("extension", "loadImage() exception : ${e.message}")
    }
}
