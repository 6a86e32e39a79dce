package com.syvitia.sdk.apprating

/**
 * Feedback a player gives instead of a store rating: the star score, the feedback type id and the text.
 */
class IGGAppRatingFeedback(val score: Int, val type: String, val content: String)
