/*
 * Stores a new Timer in the fragment's timer field and schedules a task that runs at once and then
 * every 30000 ms, checking that Request_Floor_Id and Request_Section_Id are both non-empty.
 */
package telvenex.com.fragment

import java.util.Timer
import java.util.TimerTask

internal class OnResumeTimerAction(private val fragment: HomeFragment) : Function0<Unit> {
    override fun invoke() {

        try {
            fragment.timer = Timer()
            fragment.timer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (fragment.Request_Floor_Id.length > 0 && fragment.Request_Section_Id.length > 0) {
                    }
                }
            }, 0, 30000)
        } catch (e: Exception) {

        }
    }
}
