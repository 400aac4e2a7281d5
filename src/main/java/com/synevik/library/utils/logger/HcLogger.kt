/*
 * Writes messages to the Android log at debug level under the given tag.
 */
package com.synevik.library.utils.logger

import android.util.Log

class HcLogger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
