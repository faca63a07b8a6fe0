package app.activity

import android.content.Context
import android.os.Looper
import app.gallery.ManagerRegistry
import com.jallalio.unleashed.presentation.ui.activities.BaseActivity
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking

/**
 * Hands the activity on screen, and the managers it built in onCreate, to classes that outlive it
 * (view models, app-wide managers). A [BaseActivity] collects [actions] while it is at least in its
 * collecting state; the first action records it as the current activity, and it is dropped again
 * when that collection stops.
 */
class ActivityProvider(private val context: Context) {

    private val currentActivity = MutableStateFlow<BaseActivity?>(null)

    val actions: Flow<suspend BaseActivity.() -> Unit> = flow {
        var collecting: BaseActivity? = null
        try {
            emit { collecting = this; currentActivity.value = this }
            awaitCancellation()
        } finally {
            currentActivity.compareAndSet(collecting, null)
        }
    }

    /** The application context; usable when no activity is on screen. */
    fun getContext(): Context = context.applicationContext ?: context

    /**
     * Throws on the main thread when no activity is collecting; other threads (the start's init
     * tasks, run from the app's onCreate) wait for one, as [awaitActivity] does.
     */
    fun getActivity(): BaseActivity = currentActivity.value
        ?: if (Looper.myLooper() == Looper.getMainLooper()) throw IllegalStateException("No activity is on screen")
        else runBlocking { awaitActivity() }

    suspend fun awaitActivity(): BaseActivity = currentActivity.filterNotNull().first()

    fun getManagers(): ManagerRegistry = getActivity().managers

    val managerRegistry: ManagerRegistry get() = getManagers()

    suspend fun awaitManagers(): ManagerRegistry = awaitActivity().managers

    suspend fun getManagerRegistry(): ManagerRegistry = awaitManagers()

    suspend fun awaitManagerRegistry(): ManagerRegistry = awaitManagers()
}
