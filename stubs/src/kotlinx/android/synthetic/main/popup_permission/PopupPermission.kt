// Stand-in for the accessors that the Gradle-only kotlin-android-extensions plugin generated for layout
// popup_permission (import kotlinx.android.synthetic.main.popup_permission.*). Only the ones KitchenFragment
// uses, on a Dialog whose content view is that layout; null when the dialog has no such view.
package kotlinx.android.synthetic.main.popup_permission

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import telvenex.com.R

val Dialog.msg: TextView?
    get() = findViewById<TextView>(R.id.msg)

val Dialog.proceed: Button?
    get() = findViewById<Button>(R.id.proceed)

val Dialog.cancel: Button?
    get() = findViewById<Button>(R.id.cancel)
