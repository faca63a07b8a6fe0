/*
 * Sets up the application process once at startup. It uses injected collaborators to start the
 * managers, open a new log session and plant the Timber trees that suit the build type. It then
 * attaches the process lifecycle listener, installs the default font through ViewPump, forces the
 * in-process animator scale to 1 and creates the DFU notification channel. The crash handler saves
 * the existing default handler first and is installed as the default only at the very end, so the
 * saved handler is never the crash handler itself.
 */
package com.jallalio.unleashed

import android.os.Build
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.camera.settings.BaseUnleashedApplication
import app.camera.settings.CrashLogHandler
import app.crashlytics.CrashlyticsManager
import app.gallery.ManagerInitializer
import app.logging.CrashlyticsTree
import app.logging.DedupingTree
import app.logging.FileLoggingManager
import app.logging.LineNumberTree
import app.logging.ReleaseTree
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import javax.inject.Inject
import no.nordicsemi.android.dfu.DfuServiceInitiator
import timber.log.Timber

class App : BaseUnleashedApplication() {
	/**
	 * All of these are lateinit, so each one must be injected before onCreate reads it, or Kotlin
	 * throws UninitializedPropertyAccessException.
	 */
	@Inject
	lateinit var sessionID: String
	@Inject
	lateinit var fileLoggingManager: FileLoggingManager
	@Inject
	lateinit var managerInitHelper: ManagerInitializer
	@Inject
	lateinit var firebaseCrashlyticsManager: CrashlyticsManager
	@Inject
	lateinit var fileLoggingTree: DedupingTree
	@Inject
	lateinit var crashlyticsLogTree: CrashlyticsTree
	@Inject
	lateinit var customUncaughtExceptionHandler: CrashLogHandler
	@Inject
	lateinit var applicationLifecycleListener: ApplicationLifecycleListener

	companion object {
		/**
		 * True only while the process-wide lifecycle is RESUMED, which means at least one activity
		 * is in the foreground, not just started.
		 */
		fun isResumed() = ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED
		fun getBuildNumber() = 3020690L
	}


	override fun onCreate() {
		super.onCreate()
		setTheme(R.style.Theme_UnleashedLegacy)

		with(managerInitHelper) {
			initialize()
		}


		fileLoggingManager.logNewSession()
		//make sure crash handler has default crash handler loaded into it, then register it as an uncaught exception handler
		customUncaughtExceptionHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler()        //crash log

	// LOGGING
	with(Timber) {
		// The file tree is planted for every build type, so file logging does not depend on the
		// branch below.
		plant(fileLoggingTree as Timber.Tree)
		when {
			// Matching ignores case, so a BUILD_TYPE of "Release" takes the release branch. Debug
			// and dev builds get line-number tagging. Release and releaseDev builds get
			// ReleaseTree plus the Crashlytics tree.
			BuildConfig.BUILD_TYPE.equals("debug", true) -> {
				plant(LineNumberTree())
			}
			BuildConfig.BUILD_TYPE.equals("dev", true) -> {
				plant(LineNumberTree())
			}
			BuildConfig.BUILD_TYPE.equals("releaseDev", true) -> {
				plant(ReleaseTree())
				plant(crashlyticsLogTree as Timber.Tree)
			}
			BuildConfig.BUILD_TYPE.equals("release", true) -> {
				plant(ReleaseTree())
				plant(crashlyticsLogTree as Timber.Tree)
			}
			else -> {
				// An unrecognised build type falls back to the debug-style tree and logs the
				// unknown value at error level.
				plant(LineNumberTree())
				e("Unknown BuildConfig.BUILD_TYPE: %s", BuildConfig.BUILD_TYPE)
			}
		}
		e("Session ID: %s", sessionID)
	}

	ProcessLifecycleOwner.get().lifecycle.addObserver(applicationLifecycleListener)

	//VIEWPUMP FOR CALLIGRAPHY -- FONTS
	val defaultFont = "fonts/Geomanist-Regular.otf"
	// ViewPump must be set up here, before any activity inflates views. Views without a fontPath
	// attribute then get the default font.
	ViewPump.init(
		ViewPump.builder()
			.addInterceptor(
				CalligraphyInterceptor(
					CalligraphyConfig.Builder()
						.setDefaultFontPath(defaultFont)
						.setFontAttrId(R.attr.fontPath)
						.build()
				)
			)
			.build()
	)

		// Animation disable workaround: reset the animator duration scale to 1 via reflection
		val durationScale = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
		// The setting defaults to 0 when it is missing. Any value other than 1, such as 0 with
		// animations turned off or 0.5, leads to the reflective reset.
		Timber.d("durationScale %s",durationScale)
		if (durationScale != 1f) {
			try {
				val valueAnimatorClass = Class.forName("android.animation.ValueAnimator")
				val setDurationScale = valueAnimatorClass.getMethod("setDurationScale", Float::class.javaPrimitiveType)
				// This calls a hidden static method on ValueAnimator and changes only this
				// process. The global setting read again in the log below stays as it was.
				setDurationScale.invoke(null, 1f)
				Timber.d("Set Duration scale to 1.0f via reflection. Read: %s",Settings.Global.getFloat(contentResolver,
					Settings.Global.ANIMATOR_DURATION_SCALE, 0f))
			} catch (t: Throwable) {
				// Every Throwable is caught, including failures from hidden-API lookup, so startup
				// goes on. The record made is a new Exception that carries only the message.
				t.printStackTrace()
				firebaseCrashlyticsManager.recordException(Exception(t.message))
			}
		}


		// Notification channels exist only from API 26, so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create a channel in the notification bar required to show ongoing notifications.
			DfuServiceInitiator.createDfuNotificationChannel(this);
		}

		// Set the crash handler
		Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler)
	}
}
