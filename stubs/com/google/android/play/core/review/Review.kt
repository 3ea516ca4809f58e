// Stand-in for the Play Core in-app review API (the Play Store is not served here): the review
// flow always completes, and the request for it succeeds unless a test's own call sets
// ReviewManager.requestFails, as when offline.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

class ReviewInfo

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager()
}

class ReviewManager {
    fun requestReviewFlow() = if (requestFails) Task(null, Exception("offline")) else Task(ReviewInfo())

    /**
     * Completes at once and shows nothing; Play may show a review card.
     */
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) = Task<Void>(null)

    companion object {
        var requestFails = false
    }
}
