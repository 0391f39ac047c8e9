/*
 * Application subclass that, when the process starts, stores itself and its application context in
 * companion fields for static access and initializes Firebase. The companion also offers a helper
 * that reports whether a network is active and connected or connecting.
 */
package telvenex.com

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

import com.google.firebase.FirebaseApp

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this@MyApplication
        context = getApplicationContext();
        FirebaseApp.initializeApp(this); //Initialize firebaseApp
    }

    companion object {
        val TAG = MyApplication::class.java.simpleName

        @get:Synchronized
        var instance: MyApplication? = null
            private set
        private val KEY_REMEBER: String = "REMEMBER"
        private val KEY: String = "bmt"
        var context: Context? = null

        fun isConnectivityAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // Returns false as soon as there is no active network, so isConnectedOrConnecting is
            // read only on a non-null network info.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }

    }
}
