package com.gartetix.lib_base.utils.queue

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs queued tasks one at a time on a worker thread.
 */
class TaskScheduler private constructor() {

    companion object {
        private val sInstance by lazy { TaskScheduler() }

        fun getInstance(): TaskScheduler = sInstance
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val count = AtomicInteger()

    fun enqueue(task: BaseTask) {
        count.incrementAndGet()
        executor.execute {
            CurrentRunningTask.setCurrentShowingTask(task)
            task.doTask()
            task.awaitUnlock()
        }
    }

    /**
     * Tasks queued or running whose unLockBlock() has not been called yet.
     */
    fun executorSize(): Int = count.get()

    internal fun finished() {
        count.decrementAndGet()
    }
}
