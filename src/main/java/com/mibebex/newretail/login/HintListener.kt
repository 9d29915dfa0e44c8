/*
 * Declares cancel and confirm callbacks, each taking one nullable value.
 */
package com.mibebex.newretail.login

interface HintListener {
    fun setCancelListener(data:Any?)
    fun setConfirmListener(data:Any?)
}
