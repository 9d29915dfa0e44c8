package com.mibebex.newretail

/**
 * Pairs a store id with remark content that may be null.
 */
data class RemarkBean(val  store_id:String,val  content:String?)
