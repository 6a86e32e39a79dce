package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Uploads when any of its triggers says so; every trigger sees every packet, so counting triggers
 * keep their count.
 */
class UploadingTrigger : Trigger {
    private val triggers = ArrayList<Trigger>()

    fun addTrigger(trigger: Trigger) {
        triggers.add(trigger)
    }

    override fun shouldFlush(packet: EventPacket): Boolean {
        var flush = false
        for (trigger in triggers) {
            // No early exit: every trigger must see the packet, or VolumeTrigger would miss
            // counts.
            if (trigger.shouldFlush(packet)) flush = true
        }
        return flush
    }

    override fun flush() {
        // Resets every trigger, not only the ones that asked for the upload.
        for (trigger in triggers) trigger.flush()
    }
}
