package com.syvitia.sdk.eventcollection.bean

/**
 * Importance of an event; with the escalation it gives the level the event level filter compares.
 */
enum class IGGEventImportance(val value: Int) {
    /**
     * Starts at 1, above the importance 0 of EmptyEventPacket.
     */
    BASIC(1),
    IMPORTANT(2),
    CRUCIAL(3)
}
