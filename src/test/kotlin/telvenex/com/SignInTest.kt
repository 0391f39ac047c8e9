package telvenex.com

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import telvenex.com.services.SessionManager

class SignInTest : JobTest() {
    @Test
    fun loggedOutStartShowsLoginForm() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun loginOpensMainWithDrawerHeader() {
        val main = login()
        assertTrue(SessionManager(main).loginStatus())
        idleUntil("drawer header") { main.text(R.id.profileName).isNotEmpty() }
    }
}
