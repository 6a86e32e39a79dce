package com.syvitia.sdk.apprating

/**
 * Feedback a player gives instead of a store rating: the star score, the feedback type id and the text.
 */
class IGGAppRatingFeedback(var score: Int, var type: String, var content: String)
