// Stand-in for the Anko (org.jetbrains.anko, 0.8-0.9) view property extensions the app imports; Anko is
// not served by any registry. Each one reads and writes the View's own property of that name.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var View.enabled: Boolean
    get() = isEnabled
    set(v) {
        isEnabled = v
    }

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

// Sets the same padding on all four sides; reading it gives the left padding.
var View.padding: Int
    get() = paddingLeft
    set(v) = setPadding(v, v, v, v)
