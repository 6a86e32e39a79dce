package com.syvitia.sdk.eventcollection.bean

/**
 * How much an event is raised above its importance; the value is added to the importance value.
 */
enum class IGGEventEscalation(val value: Int) {
    /**
     * Added to the importance value: CRUCIAL(3) with LEVEL_2 gives level 5.
     */
    NONE(0),
    LEVEL_1(1),
    LEVEL_2(2)
}
