package com.syvitia.sdk.eventcollection.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The one thread all event collection work runs on, so tasks run one at a time in the order queued.
 */
class EventCollectionExcutor private constructor() {
    /**
     * A single thread means tasks never run at the same time and finish in the order they were
     * queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private var instance: EventCollectionExcutor? = null

        /**
         * Synchronized, so concurrent first calls still create only one executor.
         */
        @Synchronized
        fun instance(): EventCollectionExcutor {
            if (instance == null) {
                instance = EventCollectionExcutor()
            }
            return instance!!
        }
    }
}
