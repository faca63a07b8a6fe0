package app.devices

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import app.logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [LiveData] class that will notify observers of changes, but only once.
 *
 *
 * Multiple observers can be registered, but only one will be notified of a change, and that will
 * only happen once. That is, they "race" for a change and the first to notify the LiveData owner
 * wins.
 *
 * @param T The type of data expected by the observers.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {
  private val pending = AtomicBoolean(false)

  @MainThread
  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    // Warns when another observer is already registered.
    if (hasObservers()) {
      Logger.warn("Multiple observers registered but only one will be notified of changes.")
    }
    // Only the first wrapped observer to clear the flag receives the value; the others skip it.
    super.observe(owner, Observer { t ->
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(t)
      }
    })
  }

  override fun setValue(value: T?) {
    // The flag is raised before delegating, so observers called during super.setValue see it set.
    pending.set(true)
    super.setValue(value)
  }

  /**
   * Drops an undelivered value so no observer receives it.
   */
  fun clearPending() {
    pending.set(false)
  }
}
