package com.fenvotor.android.controller.activity.util

/**
 * A LiveData value that is meant to be acted on once: contentIfNotHandled hands the content out on
 * the first read only (null afterwards), while peekContent always returns it.
 */
open class SingleEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
