// Stand-in for the Play Core library's tasks (Play Store services are not served here): a task
// that is already complete and calls each listener when it is added.
package com.google.android.play.core.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(private val value: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean
        get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = value as T

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        // Runs the listener within this call; Play Core runs it later on the main thread.
        if (isSuccessful) listener.onSuccess(result)
        return this
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}
