package telvenex.com

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import telvenex.backend.BackendServer

/** Starts the backend stand-in on the port the app's base_url setting names, and drives the app's screens. */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var server: BackendServer

    @Before
    fun startBackend() {
        val baseUrl = URL(RuntimeEnvironment.getApplication().getString(R.string.base_url))
        server = BackendServer.start(baseUrl.port)
    }

    @After
    fun stopBackend() {
        server.stop()
    }

    /** Restarts the backend stand-in on its port with the seed data changed by [change], its placeholder image beside it. */
    fun restartServer(change: (JsonObject) -> Unit) {
        val seed = JsonParser().parse(File("stubs/backend/seed.json").readText()).asJsonObject
        change(seed)
        val dir = File("target/seed").apply { mkdirs() }
        File(dir, "seed.json").writeText(seed.toString())
        File("stubs/backend/placeholder.png").copyTo(File(dir, "placeholder.png"), true)
        val port = server.port
        server.stop()
        System.setProperty("backend.seed", File(dir, "seed.json").path)
        try {
            server = BackendServer.start(port)
        } finally {
            System.clearProperty("backend.seed")
        }
    }

    /** Runs the main looper until [done] holds (a view not there yet counts as not yet), as a device would while replies arrive. */
    fun idleUntil(what: String, done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (runCatching(done).getOrDefault(false)) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Signs in from LoginActivity with the seeded account and returns the MainActivity it starts. */
    fun login(): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.Login_email, "admin@telvenex.com")
        login.type(R.id.Login_Password, "admin123")
        login.click(R.id.proceed)
        val started = { shadowOf(login).nextStartedActivity }
        var intent = started()
        idleUntil("MainActivity to start") { intent = intent ?: started(); intent != null }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }
}
