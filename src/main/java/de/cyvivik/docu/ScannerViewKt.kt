package de.cyvivik.docu

import android.Manifest

/**
 * Every entry must be granted before the camera view initialises normally; adding a permission
 * here widens that check.
 */
internal val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * onRequestPermissionsResult ignores results whose request code differs from this value.
 */
internal const val REQUEST_CODE_PERMISSIONS = 10
