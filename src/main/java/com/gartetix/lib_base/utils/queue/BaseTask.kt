package com.gartetix.lib_base.utils.queue

import java.util.concurrent.CountDownLatch

/**
 * A task of the TaskScheduler queue. The scheduler runs doTask() on its worker thread and then
 * waits until someone calls unLockBlock(), e.g. when the work started in doTask() has finished;
 * only then does the next task run.
 */
abstract class BaseTask {

    private val latch = CountDownLatch(1)

    abstract fun doTask()

    /**
     * Adds this task to the end of the queue.
     */
    fun enqueue() {
        TaskScheduler.getInstance().enqueue(this)
    }

    /**
     * Ends this task; the scheduler's count drops before this returns. Only the first call counts.
     */
    @Synchronized
    fun unLockBlock() {
        if (latch.count > 0) {
            TaskScheduler.getInstance().finished()
            latch.countDown()
        }
    }

    internal fun awaitUnlock() {
        latch.await()
    }
}
