// Stand-in for Anko's (org.jetbrains.anko, 0.8-0.9) async/uiThread helpers, which the app imports; Anko is
// not served by any registry. async runs the task on a background thread; uiThread runs f with the
// receiver on the main thread (posted to the main looper unless already on it), and skips it once the
// receiver is gone.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    Thread { context.task() }.start()
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        Handler(Looper.getMainLooper()).post { f(ref) }
    }
    return true
}
