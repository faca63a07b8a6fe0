/*
 * Runs a firmware update of an UnleashedDevice as a series of DFU stages using the Nordic DFU
 * library. startUpdate records the device and builds the stage list from version differences. It
 * then moves the device into its bootloader and collects DFU events, and each completed stage
 * starts the next waiting one. When the stages finish or fail, finalizeDfuProcess publishes the
 * result on statusFlow, logs analytics and clears all per-update fields. The IO coroutines, the
 * timer thread and the device callbacks all change connectedDevice, stages and state, and
 * loadInAppFwVersion must run before any comparison or update.
 */
package firmware.update

import com.jallalio.unleashed.BuildConfig
import android.content.Context
import android.net.Uri
import app.camera.settings.replaceFirstMatching
import app.camera.settings.swapUnleashedEntagged
import app.camera3.BootloaderStmProgressContainer
import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.changelog.ChangelogParserManager
import app.search.DeviceSearchManager
import app.settings2.ChangelogEntry
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.UnleashedDevice
import analytics.FirmwareAnalytics
import bluetooth.ConnectionState
import com.jallalio.unleashed.services.DfuService
import dfu.DfuListeners
import dfu.state.DfuAborted
import dfu.state.DfuCancelled
import dfu.state.DfuCompleted
import dfu.state.DfuError
import dfu.state.DfuFailed
import dfu.state.DfuIdle
import dfu.state.DfuPaused
import dfu.state.DfuProgress
import dfu.state.DfuReady
import dfu.state.DfuStarting
import dfu.state.DfuTransferring
import dfu.state.DfuVerifying
import dfu2.DfuStage
import dfu2.DfuStageInfo
import dfu2.DfuStageStatus
import dfu2.DfuStatus
import dfu2.DfuType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.logging.Logger
import no.nordicsemi.android.dfu.DfuController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.time.Duration.Companion.seconds

class FirmwareUpdateManager(
    private val context: Context,
    private val firmwareUpdateFileManager: FirmwareUpdateFileManager,
    private val changelogParserManager: ChangelogParserManager,
    private val firebaseAnalyticsManager: FirmwareAnalytics,
    private val deviceSearchManager: DeviceSearchManager
) {

    /**
     * Starts as Idle, becomes Ready at start, Updating(type) while a stage reports progress, and
     * Complete or Failure at the end; getStatus exposes it read-only.
     */
    private val statusFlow = MutableStateFlow<DfuStatus>(DfuStatus.Idle)
    /**
     * Overall percentage across all stages, in the 0 to 100 range computed by updateProgress.
     */
    private val progressFlow = MutableStateFlow(0f)

    /**
     * Non-null only while an update runs, so startUpdate uses it as the busy flag; resetState
     * clears it.
     */
    private var connectedDevice: UnleashedDevice? = null
    private var dfuController: DfuController? = null
    private var dfuJob: Job? = null
    private var timeoutTask: TimerTask? = null
    private var currentDeviceName = "?"

    /**
     * READY makes the listener reconnect in application mode, and any other value reconnects to
     * the bootloader; FINALIZING lets finalizeDfuProcess run only once per update.
     */
    private var state: UpdateState = UpdateState.READY

    /**
     * Read by compareInAppVersion and buildStageList, which throw
     * UninitializedPropertyAccessException if loadInAppFwVersion has not run.
     */
    private lateinit var inAppFwVersion: FwVersionContainer2

    /**
     * Always replaced by a new list copy rather than changed in place; an empty list counts as all
     * stages completed.
     */
    private var stages: List<DfuStageInfo> = emptyList()

    /**
     * The two progress sources averaged by setProgress: primary comes from the device's STM copy
     * container and secondary from DFU progress during the STM stage.
     */
    private var progressPrimary = 0f
    private var progressSecondary = 0f

    private val unleashedListener = object : UnleashedCallback {
        override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
            Logger.debug("onConnection State Changed ${unleashed.name} -> $connectionState - isInBootloader=${unleashed.isDemoMode()}")
            when {
                connectionState == ConnectionState.DISCONNECTED -> {
                    Logger.debug("${unleashed.name} -> DISCONNECTED -> connect(bootloader=${state != UpdateState.READY})")
                    // While an update is active, any disconnect reconnects straight to the
                    // bootloader side.
                    unleashed.connectTo(state != UpdateState.READY)
                }

                // Connected with isDemoMode() true, which the log above reports as isInBootloader:
                // the pending timeout is dropped and the next waiting stage starts.
                connectionState == ConnectionState.CONNECTED && unleashed.isDemoMode() -> {
                    Logger.debug("${unleashed.name} -> startNextDfu State -> $state")
                    timeoutTask?.cancel()
                    startNextStage()
                    state = UpdateState.UPDATING
                }

                // The device came back in application mode with stages still left;
                // CONNECTING_BOOTLOADER is excluded because switchToBootloader is already driving
                // that transition.
                connectionState == ConnectionState.CONNECTED && !isAllStagesCompleted() && state != UpdateState.CONNECTING_BOOTLOADER -> {
                    Logger.warning("${unleashed.getDescription()} started in application mode")
                    // Cancelling the old job before launching keeps only one collector of DFU
                    // events, so each event is handled once.
                    dfuJob?.cancel()
                    dfuJob = GlobalScope.launch(Dispatchers.IO) {
                        delay(1.seconds)
                        switchToBootloader()
                        observeDfuEvents(context)
                    }
                }

                else -> Unit
            }
        }

        override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
            // Copy progress from the device feeds the primary half of the averaged STM progress,
            // and a failed flag ends the update with STM_FILE_COPY.
            if (cameraContainer is BootloaderStmProgressContainer) {
                if (!cameraContainer.failed) {
                    setProgress(cameraContainer.progress.toFloat(), false)
                } else {
                    Logger.error("${unleashed.getDescription()} Face with an error while copying stm files.")
                    finalizeDfuProcess(false, DfuStatus.Failure.FailureReason.STM_FILE_COPY)
                }
            } else if (cameraContainer is FwVersionContainer2) {
                Logger.debug("${unleashed.getDescription()} UnleashedFwContainer Received -> $cameraContainer")
                // A fresh version report after every stage completed, while UPDATING, is taken as
                // proof that the device rebooted into new firmware.
                if (isAllStagesCompleted() && state == UpdateState.UPDATING) finalizeDfuProcess(
                    true,
                    null
                )
            }
        }
    }

    /**
     * A missing file gives a default version container, which then differs from the device version
     * in buildStageList.
     */
    fun loadInAppFwVersion() {
        val stmVersion =
            firmwareUpdateFileManager.files[DfuType.Stm]?.getVersion() ?: FwVersionContainer.createDefault()
        val nordicVersion =
            firmwareUpdateFileManager.files[DfuType.Nordic]?.getVersion() ?: FwVersionContainer.createDefault()
        // If connectedDevice is still null this picks BootloaderNormal, since null is not an
        // UnleashedDevice.
        val bttlVersion =
            firmwareUpdateFileManager.files[getFirmwareKind(connectedDevice)]?.getVersion()
                ?: FwVersionContainer.createDefault()

        inAppFwVersion = FwVersionContainer2(stmVersion, nordicVersion, bttlVersion)
    }

    /**
     * Returns true only for a connected UnleashedDevice when no other update is running; otherwise
     * it logs and returns false.
     */
    fun startUpdate(unleashed: Unleashed, isDebug: Boolean): Boolean {
        if (unleashed.isConnected() && unleashed is UnleashedDevice) {
            if (connectedDevice == null) {
                connectedDevice = unleashed
                startDfuProcess(isDebug)
                return true
            }

            // build type compared against "debug"
            if ("release".equals("debug", true)) {
                forceStop(unleashed)
            }

            Logger.error("Can't start another FW update while a FW update is in progress!")
        }

        return false
    }

    fun forceStop(unleashed: Unleashed) {
        // Acts only for the device being updated; the controller is aborted first so no DFU events
        // arrive after finalizing.
        if (connectedDevice == unleashed) {
            dfuController?.abort()
            finalizeDfuProcess(false, DfuStatus.Failure.FailureReason.FORCE_STOP)
        }
    }

    /**
     * Returns -2 when the device is disconnected or reports no version container; otherwise it
     * returns the result of inAppFwVersion.compareTo.
     */
    fun compareDeviceVersion(unleashed: Unleashed): Int {
        val deviceFwVersion =
            unleashed.getContainer(ResourceKey.DeviceInfoKey.FwVersion) as FwVersionContainer2?
        // -2: device version unknown
        return if (unleashed.isConnected()) compareInAppVersion(deviceFwVersion) else -2
    }

    fun compareInAppVersion(
        version: FwVersionContainer2?
    ) = version?.let { inAppFwVersion.compareTo(it) } ?: -2

    fun getStatus(): Flow<DfuStatus> = statusFlow

    fun getProgressFlow(): Flow<Float> = progressFlow

    suspend fun getChangelog(fromVersion: FwVersionContainer2): List<ChangelogEntry> {
        return changelogParserManager
            .init()
            .parsedChangelogData
            .changeLogVersions
            .takeWhile { it.version.compareTo(fromVersion) == 1 }
            .flatMap {
                it.changelogEntries
                    // flavor compared against "entagged"
                    .filter { changeLog -> if (BuildConfig.FLAVOR.equals("entagged", true)) changeLog.isEntangged else changeLog.isUnleashed }
                    .map { changeLog ->
                        changeLog.copy(
                            description = changeLog.description.swapUnleashedEntagged()
                        )
                    }
            }
    }

    fun getConnectedDevice() = connectedDevice

    /**
     * Throws NullPointerException through !! if any of the three stage files is absent.
     */
    fun formatStageFiles(unleashed: Unleashed?) =
        String.format(
            Locale.US,
            "A %s\nB %s\nC %s",
            firmwareUpdateFileManager.files[DfuType.Stm]!!.getVersion().toString(),
            firmwareUpdateFileManager.files[DfuType.Nordic]!!.getVersion().toString(),
            firmwareUpdateFileManager.files[getFirmwareKind(unleashed)]!!.getVersion().toString()
        )

    private fun getFwVersion(device: UnleashedDevice?) =
        device?.getContainer(ResourceKey.DeviceInfoKey.FwVersion) as FwVersionContainer2?

    private fun getFirmwareKind(unleashed: Unleashed?): DfuType =
        if (unleashed is UnleashedDevice && isLegacyFirmware(unleashed)) {
            DfuType.Bootloader.BootloaderTransition
        } else DfuType.Bootloader.BootloaderNormal

    private fun countCompletedStages(): Int =
        stages.count { it.status == DfuStageStatus.COMPLETED }

    private fun findInProgressStage(): DfuStage? =
        stages.firstOrNull { it.status == DfuStageStatus.IN_PROGRESS }?.stage

    private fun isLegacyFirmware(currentDevice: UnleashedDevice) =
        getFwVersion(currentDevice)?.bootloaderVersion?.major?.let { it < 2 } ?: false

    private fun startDfuProcess(isDebug: Boolean) {
        currentDeviceName = connectedDevice?.name ?: "?"

        statusFlow.value = DfuStatus.Ready
        progressFlow.value = 0f
        state = UpdateState.CONNECTING_BOOTLOADER
        // The listener is registered before the job launches so reconnect events during the
        // bootloader switch are handled.
        connectedDevice?.addCallback(unleashedListener)
        dfuJob = GlobalScope.launch(Dispatchers.IO) {
            buildStageList(isDebug)
            // Skips the switch when isDemoMode() already reports true.
            if (connectedDevice?.isDemoMode() == false) switchToBootloader()
            observeDfuEvents(context)
        }
    }

    private fun startNextStage() {
        // Stages run strictly one at a time, so a second start request is ignored while one is
        // IN_PROGRESS.
        if (stages.any { it.status == DfuStageStatus.IN_PROGRESS }) {
            Logger.warning("an Update already in Progress")
            return
        }

        stages.find { it.status == DfuStageStatus.WAITING }?.stage
            ?.let { startStage(it) }
            ?: run {
                Logger.debug("all Stages completed")
                if (isAllStagesCompleted() && state != UpdateState.FINALIZING) {
                    finalizeDfuProcess(true, null)
                }
            }
    }

    private fun startStage(stage: DfuStage) {
        // DFU targets the bootloader address of connectedDevice, and !! throws if resetState has
        // already cleared it.
        dfuController = DfuServiceInitiator(connectedDevice!!.bootloaderDevice.address)
            .setDeviceName(connectedDevice!!.name)
            .setKeepBond(false)
            .setForeground(false)
            .setZip(Uri.fromFile(stage.file))
            .setPrepareDataObjectDelay(300L)
            .start(context, DfuService::class.java)

        // Marking the stage IN_PROGRESS is what findInProgressStage and markStageCompleted later
        // rely on.
        stages = stages.toMutableList().replaceFirstMatching({ it.stage == stage }) {
            it.copy(status = DfuStageStatus.IN_PROGRESS).apply { retries }
        }
    }

    private suspend fun observeDfuEvents(context: Context) {
        DfuListeners.getDfuProgressFlow(context)
            .collect { dfuState ->
                when {
                    dfuState is DfuProgress -> {
                        // percent is the current part's progress; parts before it count as done.
                        val progress =
                            dfuState.percent.toFloat() / dfuState.totalParts + (dfuState.currentPart - 1) * 100f / dfuState.totalParts
                        // During the STM stage DFU progress is averaged with the device's copy
                        // progress; other stages report directly.
                        if (findInProgressStage()?.type == DfuType.Stm) {
                            setProgress(progress, true)
                        } else updateProgress(progress)
                    }

                    dfuState == DfuCompleted -> {
                        // If the device is disconnected here, the next stage starts later from the
                        // listener once it reconnects in bootloader mode.
                        delay(200)
                        markStageCompleted()

                        if (connectedDevice?.isConnected() == true) {
                            startNextStage()
                        }
                    }

                    dfuState == DfuVerifying -> finalizeDfuProcess(
                        false,
                        DfuStatus.Failure.FailureReason.FORCE_STOP
                    )

                    dfuState is DfuError -> {
                        Logger.error("Dfu Error received: ${dfuState.error}-${dfuState.errorType}-${dfuState.message}")
                        finalizeDfuProcess(false, DfuStatus.Failure.FailureReason.DFU_ERROR)
                    }

                    dfuState == DfuIdle -> {
                        // An idle DFU state while the device object is disconnected aborts the
                        // controller.
                        if (connectedDevice?.isConnected() == false) {
                            Logger.debug("connected to bootloader with dfu but dfuUnleashed object is not registered")
                            dfuController?.abort()
                        }
                    }

                    dfuState == DfuReady -> Unit
                    dfuState == DfuStarting -> Unit
                    dfuState == DfuTransferring -> Unit
                    dfuState == DfuAborted -> Unit
                    dfuState == DfuFailed -> Unit
                    dfuState == DfuCancelled -> Unit
                    dfuState == DfuPaused -> Unit
                }
            }
    }

    private fun updateProgress(stageProgress: Float) {
        // Each stage gets an equal share; with 3 stages, 1 completed and 60 percent in the current
        // one, the total is 20 + 33.3 = 53.3.
        val total =
            (stageProgress / stages.size) + (countCompletedStages().toFloat() / stages.size * 100f)

        findInProgressStage()?.let { statusFlow.value = DfuStatus.Updating(it.type) }
        progressFlow.value = total
    }

    private fun markStageCompleted() {
        findInProgressStage()
            ?.let { dfuStage ->
                stages = stages.toMutableList().replaceFirstMatching({ it.stage == dfuStage }) {
                    it.copy(status = DfuStageStatus.COMPLETED)
                }
            }
    }

    private fun setProgress(progress: Float, stmProgress: Boolean) {
        // The average becomes the current stage's progress; for example, primary 80 and secondary
        // 40 pass 60 to updateProgress.
        if (stmProgress) progressSecondary = progress
        else progressPrimary = progress

        updateProgress(averageProgress())
    }

    // The first timeout retries once, the second one ends the update
    private fun scheduleTimeout(isInBootloader: Boolean) {
        timeoutTask?.cancel()
        val timer = Timer()

        val task = object : TimerTask() {
            override fun run() {
                if (!isInBootloader) {
                    finalizeDfuProcess(false, DfuStatus.Failure.FailureReason.BOOTLOADER_TIMEOUT)
                } else {
                    if (connectedDevice?.isConnected() == true) connectedDevice?.goToBootloader() else deviceSearchManager.startScan(
                        15
                    )
                }
                if (isInBootloader) scheduleTimeout(false)
            }
        }
        timer.schedule(task, 15000L)

        timeoutTask = task
    }

    private suspend fun switchToBootloader() {
        // The timeout is armed before any command, so a device that never reaches the bootloader
        // still ends the update.
        state = UpdateState.CONNECTING_BOOTLOADER
        scheduleTimeout(true)

        if (connectedDevice?.isConnected() != true) {
            connectedDevice?.connectTo(true)
        } else if (connectedDevice?.isDemoMode() == false) {
            connectedDevice?.goToBootloader()
            // The short delays give the device time to reboot before reconnecting.
            delay(250)
            connectedDevice?.connectTo(true)
        }
        delay(250)
    }

    private fun finalizeDfuProcess(success: Boolean, reason: DfuStatus.Failure.FailureReason?) {
        // Guarded so repeated failure events or timeouts produce only one result and one analytics
        // event.
        if (state == UpdateState.FINALIZING) return
        state = UpdateState.FINALIZING
        timeoutTask?.cancel()
        Logger.info("finish Dfu Process")

        connectedDevice?.removeCallback(unleashedListener)
        GlobalScope.launch(Dispatchers.IO) {
            // The result is published only after the device finishes initializing, and a failure
            // with a null reason is reported as DFU_ERROR.
            connectedDevice?.awaitInitialization()
            state = UpdateState.READY
            statusFlow.value =
                if (success) DfuStatus.Complete else DfuStatus.Failure(reason ?: DfuStatus.Failure.FailureReason.DFU_ERROR)
            firebaseAnalyticsManager.logFirmwareUpdate(
                success = success,
                versionTransition = "from $currentDeviceName to ${connectedDevice?.name}",
                fwUpdateFailReason = reason?.name,
                fwUpdateDfuStageStatus = stages.joinToString(", ") { "${it.stage.type}-${it.status.name}" }
            )
            resetState()
        }
    }

    private fun averageProgress(): Float =
        (progressPrimary + progressSecondary) / 2

    /**
     * all returns true for an empty list, which the listener and startNextStage treat as finished.
     */
    private fun isAllStagesCompleted(): Boolean =
        stages.all { it.status == DfuStageStatus.COMPLETED }

    private fun buildStageList(isDebug: Boolean) {
        val dfuTypes = mutableListOf<DfuType>()
        val bundleFirmwareVersion = getFwVersion(connectedDevice)
        // A device without a version container gets no stages. Otherwise stages follow a fixed
        // order (bootloader, Nordic, STM), and isDebug adds all three.
        if (bundleFirmwareVersion != null) {
            if (inAppFwVersion.bootloaderVersion != bundleFirmwareVersion.bootloaderVersion || isDebug) dfuTypes.add(
                getFirmwareKind(connectedDevice)
            )
            if (inAppFwVersion.nordicVersion != bundleFirmwareVersion.nordicVersion || isDebug) dfuTypes.add(
                DfuType.Nordic
            )
            if (inAppFwVersion.stmVersion != bundleFirmwareVersion.stmVersion || isDebug) dfuTypes.add(
                DfuType.Stm
            )
        }

        stages = dfuTypes
            .map { DfuStage(it, firmwareUpdateFileManager.files[it]!!.getFile()) }
            .map { DfuStageInfo(stage = it, status = DfuStageStatus.WAITING, retries = 0) }
            .also { Logger.debug("created dfu stage list -> $it") }
    }

    /**
     * Leaves state and both flows as set by finalizeDfuProcess, so observers keep the last status
     * and progress until the next update starts.
     */
    private fun resetState() {
        timeoutTask = null
        deviceSearchManager.stopScan()
        dfuJob?.cancel()
        connectedDevice?.removeCallback(unleashedListener)

        progressPrimary = 0f
        progressSecondary = 0f

        stages = emptyList()
        dfuJob = null
        connectedDevice = null
        currentDeviceName = "?"
    }

    private enum class UpdateState {
        READY,
        CONNECTING_BOOTLOADER,
        UPDATING,
        FINALIZING
    }

    companion object
}
