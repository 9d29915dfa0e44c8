package com.mibebex.newretail

import com.gartetix.lib_base.utils.queue.BaseTask
import org.greenrobot.eventbus.EventBus

/**
 * Uploads one picked image: when its turn comes it posts itself on EventBus, and the screen that
 * receives it uploads [result] (a local path) and then calls unLockBlock() to let the next one run.
 */
class UpLoadTask(val result: String) : BaseTask() {

    override fun doTask() {
        EventBus.getDefault().post(this)
    }
}
