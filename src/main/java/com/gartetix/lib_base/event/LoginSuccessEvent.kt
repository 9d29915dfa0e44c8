/*
 * Carries no fields: receivers react to its type alone.
 */
package com.gartetix.lib_base.event

class LoginSuccessEvent
