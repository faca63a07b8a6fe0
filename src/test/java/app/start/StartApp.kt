package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.standin.StandInCard
import app.standin.StandInUnit
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: Robolectric (the host) launches the manifest's launcher activity with
 * the real Application class, lets it run, then writes what is on screen as target/start/screen.png
 * and the visible texts as target/start/texts.txt. Like a device, it follows the activities that the
 * app starts (splash -> onboarding or main screen). -Dstart.screen=N passes N as MainActivity's
 * EXTRAS_FORCE_FRAGMENT extra through the launch intent, which the splash forwards;
 * -Dstart.unit=ADDRESS puts a stand-in unit (stubs/test) with that address on the air and saves it
 * first, -Dstart.tap=ID[,ID...] taps views in turn (e.g. test_without_unleashed, onboarding's demo unit). Not part of the test run (see the pom's surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private companion object {
        const val FORCE_FRAGMENT = "EXTRAS_FORCE_FRAGMENT"
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val out = File("start").apply { mkdirs() }
        if (launch == null) {
            File(out, "texts.txt").writeText("no launcher activity in the manifest yet\n")
            println("START: no launcher activity in the manifest yet")
            return
        }
        System.getProperty("start.screen")?.takeIf { it.isNotBlank() }?.let {
            launch.putExtra(FORCE_FRAGMENT, it.toInt())
        }
        // -Dstart.unit=ADDRESS: a stand-in unit with that address on the air (its camera with a card of
        // a few images) and saved in the local database before the start, as after adding it.
        var card: StandInCard? = null
        System.getProperty("start.unit")?.takeIf { it.isNotBlank() }?.let { address ->
            val unit = StandInUnit(address = address, serial = 10042)
            card = StandInCard(unit, mutableMapOf(1 to "IMG_0001.JPG", 2 to "IMG_0002.JPG", 3 to "IMG_0003.JPG")).apply { attach() }
            unit.advertise()
            val graph = (context as dagger.hilt.internal.GeneratedComponentManager<*>).generatedComponent()
                as app.camera.settings.ApplicationComponents
            kotlinx.coroutines.runBlocking { graph.unleashedLocalSource.save(entity.Camera(address, String.format("%06d", unit.serial), "My unit", enabled = true)) }
        }
        // -Dstart.tap=ID[,ID...]: each view of that id name is tapped, in turn, on the first screen that has it.
        val taps = System.getProperty("start.tap")?.split(',')?.filter { it.isNotBlank() }.orEmpty().toMutableList()
        var activity = open(launch)
        repeat(5) {
            while (taps.isNotEmpty()) {
                val view = activity.findViewById<View>(activity.resources.getIdentifier(taps[0], "id", activity.packageName)) ?: break
                view.performClick()
                taps.removeAt(0)
                idle()
            }
            val next = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity ?: return@repeat
            if (next.component == null) return@repeat
            activity = open(next)
        }
        // The camera reports itself again once the app is linked and listens (as on a camera switched on).
        card?.let { it.attach(); repeat(3) { idle() } }
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        File(out, "texts.txt").writeText(activity.javaClass.name + "\n" + texts.joinToString("\n") + "\n")
        println("START: " + activity.javaClass.name + " shows " + texts)
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, Intent(intent)).setup()
        idle()
        return controller.get()
    }

    private fun idle() = repeat(10) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(100)
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
