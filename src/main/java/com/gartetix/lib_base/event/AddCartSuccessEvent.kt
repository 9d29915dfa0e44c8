package com.gartetix.lib_base.event

/**
 * The cart changed: screens showing it reload.
 */
class AddCartSuccessEvent
