/*
 * Turns an SDKEvent into an IGGInternalEvent and hands it to the shared IGGInternalEventCollection
 * through pushWithPlanB, always with escalation NONE and importance CRUCIAL. The failure path
 * masks the event's fields, names the event sdk.api.failed and also writes its JSON to the debug
 * log. logEvent takes a name from the caller and sends the fields as they are, without masking.
 */
package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LogUtils

class SDKEventHelper private constructor() {
    companion object {

        const val TAG = "SDKEventHelper"
        const val EVENT_API_FAILED = "sdk.api.failed"

        fun sdkAPIFailedEvent(value: SDKEvent) {
            val eventCollection = IGGInternalEventCollection.sharedInstance()
            // Tokens are masked before the event JSON is built and logged.
            value.sensitiveData()
            val event = IGGInternalEvent(EVENT_API_FAILED, value.toJson())
            LogUtils.d(TAG, value.toJson().toString())
            eventCollection.pushWithPlanB(event, IGGEventEscalation.NONE, IGGEventImportance.CRUCIAL)
        }

        fun logEvent(name: String, value: SDKEvent) {
            val eventCollection = IGGInternalEventCollection.sharedInstance()
            val event = IGGInternalEvent(name, value.toJson())
            eventCollection.pushWithPlanB(event, IGGEventEscalation.NONE, IGGEventImportance.CRUCIAL)
        }
    }
}
