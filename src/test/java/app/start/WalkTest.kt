package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.manage.ManageUnleashedsFragment
import app.standin.StandInUnit
import app.timelapse.TimelapseModeFragment
import app.ui.about.AboutFragment
import app.ui.editunleashed.EditUnleashedFragment
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.AddUnleashedActivity
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingActivity
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import photomode.PhotoModeFragment
import ui.info.home.InfoHomeFragment
import java.util.concurrent.TimeUnit

/**
 * On a phone of 360 by 740 dp, from the first screen, by touch only: onboarding, adding a unit, the
 * main screen, its drawer and the screens that its rows open, down to editing the unit. Each control
 * the walk uses must have a size, lie wholly on the screen and take a touch at its centre.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class WalkTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Each round runs 200 ms of main-looper work, then sleeps 50 ms for work on other threads.
     */
    private fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    /**
     * Builds the activity the intent names through setup(), then idles. A null intent, or one with
     * no component, fails on !!.
     */
    private fun open(intent: Intent?): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Polls for up to 30 idle rounds for the activity this one starts, and stops idling once it is
     * found; returns null if none starts.
     */
    private fun next(activity: Activity): Intent? {
        var intent: Intent? = null
        repeat(30) { if (intent == null) { idle(); intent = shadowOf(activity).nextStartedActivity } }
        return intent
    }

    /**
     * Failure messages use the id's resource name, or the class name when the view has no id.
     */
    private fun name(view: View) = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)

    /** Fails unless [view] has a size and lies wholly on the screen. */
    private fun onScreen(view: View) {
        val shown = Rect()
        // getGlobalVisibleRect is false when no part is visible. The next check also needs the
        // visible part to be the whole view, so a view 100 px tall with 80 px on screen fails.
        assertTrue("${name(view)} is not shown", view.isShown && view.getGlobalVisibleRect(shown))
        assertTrue("${name(view)} is ${view.width} by ${view.height} px, ${shown.width()} by ${shown.height()} of it on the screen",
            view.width > 0 && view.height > 0 && shown.width() == view.width && shown.height() == view.height)
    }

    /** A finger's tap at the centre of [view], given to its window. */
    private fun touch(view: View) {
        onScreen(view)
        // The centre of the visible rectangle, which onScreen has just shown to be the whole view.
        val at = Rect().also { view.getGlobalVisibleRect(it) }
        gesture(view.rootView, at.exactCenterX() to at.exactCenterY())
    }

    private fun gesture(root: View, vararg points: Pair<Float, Float>) {
        // One gesture: DOWN at the first point, MOVE at each later point 20 ms apart, and UP at
        // the last point. With five points, UP comes at start + 100 ms.
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + 20L * i, action, x, y, 0))
        }
        val (x, y) = points.last()
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 20L * points.size, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        // The screen's frames, which move the drawer as it slides.
        val screen = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
        // Ten draws with 50 ms of looper time between them.
        repeat(10) { root.draw(screen); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
    }

    private fun shown(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.activity_frame)!!

    /** Opens the drawer with a swipe from the left edge, then taps [row] in it. */
    private fun fromDrawer(main: MainActivity, row: (MainActivity) -> View): Class<*> {
        val root = main.window.decorView
        // Starts 1 px from the left edge and drags to x = 340 at a fixed y of 370 in window
        // pixels, so the drawer's edge drag takes the swipe.
        gesture(root, 1f to 370f, 40f to 370f, 120f to 370f, 240f to 370f, 340f to 370f)
        touch(row(main))
        return shown(main).javaClass
    }

    private fun navRow(main: MainActivity, text: String): View {
        val list = main.findViewById<ListView>(R.id.navList)
        // Searches only the list's child views, so only rows laid out on screen count. single
        // fails unless exactly one row has the text, and each child must be a TextView.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { (it as android.widget.TextView).text == text }
    }

    @Test
    fun eachWayInFromTheFirstScreenTakesATouch() {
        // On a fresh start, the splash leads to onboarding.
        val onboarding = open(next(open(Intent(app, SplashScreenActivity::class.java))))
        assertEquals(OnBoardingActivity::class.java, onboarding.javaClass)
        listOf(R.id.imageOne, R.id.imageTwo, R.id.imageThree, R.id.imageFour).forEach { onScreen(onboarding.findViewById(it)) }
        touch(onboarding.findViewById(R.id.add_unleashed))

        val add = open(next(onboarding))
        assertEquals(AddUnleashedActivity::class.java, add.javaClass)
        // Advertises after the add screen opens and before the search is confirmed, so the search
        // finds the unit.
        val unit = StandInUnit(serial = 4242).apply { advertise() }
        touch(add.findViewById(R.id.confirmButton))
        val found = add.findViewById<ListView>(R.id.deviceListView)
        touch(found.getChildAt(0))
        assertTrue(unit.isConnected)
        touch(add.findViewById(R.id.doneSearchingButton))

        val main = open(next(add)) as MainActivity
        // After the unit is added, the main screen opens on photo mode.
        assertEquals(PhotoModeFragment::class.java, shown(main).javaClass)
        listOf(R.id.setting_preview_composeview, R.id.compose_row_indicator, R.id.gridView, R.id.composeTop).forEach { onScreen(main.findViewById(it)) }

        assertEquals(TimelapseModeFragment::class.java, fromDrawer(main) { navRow(it, "Timelapse") })
        listOf(R.id.arrowIcon, R.id.composeBottom).forEach { onScreen(shown(main).requireView().findViewById(it)) }

        assertEquals(InfoHomeFragment::class.java, fromDrawer(main) { it.findViewById(R.id.drawerEmptyLayout) })
        touch(main.findViewById(R.id.title_text))
        assertEquals(AboutFragment::class.java, shown(main).javaClass)

        assertEquals(ManageUnleashedsFragment::class.java, fromDrawer(main) { it.findViewById(R.id.drawerFooterLayout) })
        // The first laid-out row of the manage list is the unit added above; its manage area opens
        // the edit screen.
        touch(main.findViewById<ListView>(R.id.mainList).getChildAt(0).findViewById(R.id.manage_camera_row))
        assertEquals(EditUnleashedFragment::class.java, shown(main).javaClass)
        listOf(R.id.imageView, R.id.iconEnd).forEach { onScreen(shown(main).requireView().findViewById(it)) }
    }
}
