package com.gartetix.lib_base.event

/**
 * The pay password was wrong (server code 1188).
 */
class PaymentNotEvent
