package telvenex.com

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not part of the test run): launches the manifest's launcher under
 * Robolectric against the backend stand-in and prints the screen it leads to.
 */
class StartApp : JobTest() {
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        val screen = if (next == null) main else Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        println("Showing " + screen.javaClass.simpleName + ":")
        show(screen.window.decorView)
    }

    private fun show(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is EditText) println("  [" + v.hint + "] " + v.text)
        else if (v is TextView && v.text.isNotEmpty()) println("  " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
    }
}
