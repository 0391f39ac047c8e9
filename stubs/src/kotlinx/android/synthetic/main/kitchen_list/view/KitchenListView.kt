// Stand-in for the view accessor that the Gradle-only kotlin-android-extensions plugin generated for
// layout kitchen_list (import kotlinx.android.synthetic.main.kitchen_list.view.*). Only the one
// KitchenFragment uses; it looks up its id on the receiver view.
package kotlinx.android.synthetic.main.kitchen_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import telvenex.com.R

val View.recyclerViewKitchenList: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerViewKitchenList)
