package `in`.mirelin.track

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.startup.InitializationProvider
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program the way Android does, with Robolectric as the host: the manifest's
 * application, then the launcher activity, then each activity the app asks for; it runs the main
 * loop for a while and writes a picture of the screen to target/host/screen.png. The server is the
 * one the system property track.server names (README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @Test
    fun start() {
        // the manifest's start-up provider, which Android runs before the first activity
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        // setup() takes the activity through create, start and resume, as a launch does.
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The run length is host.seconds, 8 seconds by default.
        val end = System.currentTimeMillis() + (System.getProperty("host.seconds") ?: "8").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // A start for a result is read from the current activity, so the new activity can be
            // given it as its caller.
            val forResult = shadowOf(activity).nextStartedActivityForResult
            val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) activity = start(next, if (forResult != null) activity else null)
            // The pause lets network answers on other threads arrive and post to the main looper.
            Thread.sleep(50)
        }
        screenshot(activity, File("target/host/screen.png"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent, caller: Activity?): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        // started for a result, the new activity knows its caller
        if (caller != null) shadowOf(controller.get()).setCallingActivity(caller.componentName)
        return controller.setup().get()
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The qualifiers give 360dp × 640dp at xhdpi (2 px per dp), so the bitmap is 720 × 1280
        // px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("host: ${activity.javaClass.simpleName} -> ${file.path}")
    }
}
