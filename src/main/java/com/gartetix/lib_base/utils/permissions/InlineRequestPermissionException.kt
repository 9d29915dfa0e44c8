package com.gartetix.lib_base.utils.permissions

/**
 * Thrown by requestPermissionsForResult when the user refuses any of the permissions.
 */
class InlineRequestPermissionException(val deniedPermissions: List<String>) :
    Exception("Permissions denied: $deniedPermissions")
