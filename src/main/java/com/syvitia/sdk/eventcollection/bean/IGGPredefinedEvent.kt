package com.syvitia.sdk.eventcollection.bean

/**
 * An event name the game registers with the importance its pushes get.
 */
class IGGPredefinedEvent(val name: String, val importance: IGGEventImportance)
