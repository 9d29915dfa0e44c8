package com.gartetix.lib_base.utils.queue

/**
 * The task the TaskScheduler is running, or ran last.
 */
object CurrentRunningTask {

    @Volatile
    private var currentTask: BaseTask? = null

    fun setCurrentShowingTask(task: BaseTask) {
        currentTask = task
    }

    /**
     * Only call it once a task has started, e.g. from the work a task started.
     */
    fun getCurrentShowingTask(): BaseTask = currentTask!!
}
