package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance

/**
 * A pushed event with its importance (none until set) and escalation (NONE until set).
 */
class EventPackage(val event: IGGEvent) {
    /**
     * Null until setImportance is called, so readers must handle an event pushed without one.
     */
    var importance: IGGEventImportance? = null
        private set
    /**
     * NONE rather than null, so the escalation can always be read.
     */
    var escalation: IGGEventEscalation = IGGEventEscalation.NONE
        private set

    fun setImportance(importance: IGGEventImportance) {
        this.importance = importance
    }

    fun setEscalation(escalation: IGGEventEscalation) {
        this.escalation = escalation
    }
}
