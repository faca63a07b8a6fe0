/*
 * Bridges the main enabled device to a camera info screen: connection-state changes and incoming
 * protocol containers are turned into LiveData for device name, connection state, battery text,
 * status label, last EV meter container and a count of firmware-matched devices. Subclasses supply
 * the trigger driver through createMainHost, the default trigger area, the settings key and which
 * devices are supported. The driver is told about writability and about every container from a
 * supported device. resumeListening registers this model with the main device and replays its
 * current state, and unregisterListener removes it again. A single error switches the view state
 * to ActiveLoading, and a coroutine in viewModelScope can clear it after a timeout.
 */
package app.camerainfo

import android.text.Spannable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.base.BaseViewModel
import app.trigger.BaseTriggerDriver
import app.camera.model.MessageListItem
import app.camera.model.MessageListState
import app.unleashed.Unleashed
import app.devices.UnleashedManager
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.camera3.CameraBatteryContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.CameraStatusVideoRemainingContainer
import app.camera3.EvMeterContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.ui.compose.MeterStyle
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import app.layout.CameraLabelFormatter
import bluetooth.ConnectionState
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.exceptions.ReadOnlyException
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.logging.Logger
import java.util.Locale
import java.util.UUID

abstract class BaseCameraInfoViewModel(private val mainRepository: UnleashedManager,
                              private val firmwareUpdateManager: FirmwareUpdateManager,
                              private val cameraSettingMapper: ParameterMapper,
                              protected val messageListManager: NotificationManager2,
                              errorCodeMapper: ErrorMapper,
                              errorInjectionManager : ErrorInjectionManager,
                               ) : BaseViewModel(errorInjectionManager,errorCodeMapper) {

    /**
     * Computed once at construction from the build type name, lowercased with the default locale,
     * so a build type named "Release" or "stagingRelease" gives true.
     */
    private val _isReleaseBuild = (BuildConfig.BUILD_TYPE.lowercase(Locale.getDefault()).contains("release"))

    private val titleText = MutableLiveData<String>()
    /**
     * Stays DISCONNECTED until onStateChanged reports a supported device.
     */
    private val connectionState = MutableLiveData<ConnectionState>(ConnectionState.DISCONNECTED)
    private var _deviceName = MutableLiveData<String>()

    private var spannableMessage = MutableLiveData<Spannable>()

    /*
    camera status
     */
    private var statusText=MutableLiveData<String>("[?]")

    /**
     * Holds the last EvMeterContainer received from a supported device and is read through
     * getTriggerArea.
     */
    private var lastCameraContainer = MutableLiveData<EvMeterContainer>()

    /**
     * Null until a subclass sets it through triggerAreaConfigMutable, in which case
     * getTriggerAreaConfig falls back to the subclass default.
     */
    private var triggerAreaConfig = MutableLiveData<TriggerAreaConfig?>()

    /**
     * Whether the info should be shown, and the count of enabled Unleasheds whose firmware version compares as 1
     */
    private var countState = MutableLiveData<Pair<Boolean, Int>?>()

    /*
    camera operating state
     */
    private var viewState = MutableLiveData<ViewStateModel>(ViewStateModel.ReadyState)

    /**
     * Written only by showSingleError and its timeout coroutine, always together with a view state
     * change.
     */
    private var singleErrorState = MutableLiveData<MessageListItem?>()

    // created lazily so that the subclass provides it
    private val mainHostLazy: BaseTriggerDriver by lazy { createMainHost() }

    /**
     * postValue lets container callbacks run off the main thread, but several posts before the
     * main thread runs deliver only the last one.
     */
    private fun postSpannable(spannable: Spannable) {
        spannableMessage.postValue(spannable)
    }

    /**
     * Counts over all enabled Unleasheds, not only the main device
     */
    private fun updateCameraCount(){
        val indexes=mainRepository.getEnabledUnleasheds(
        )

        val count=if(indexes.isNotEmpty()){
            indexes.count{
                firmwareUpdateManager
                    .compareDeviceVersion(it)==1
            }
        }else{
            0
        }
        // Traced: three enabled devices, two of which compare as 1, give count 2, so the pair is
        // (true, 2) under a zone config and (false, 2) under LineA; a count of zero always gives
        // (false, 0).
        countState.postValue(
            if(count>0){
            isTriggerAreaEnabled() to count
        }else{
            false to count
        })
    }

    private fun isTriggerAreaEnabled():Boolean{
        // True for every config that is not a line preset, including NoTriggerConfig and the
        // subclass default used when nothing was set.
        return getTriggerAreaConfig() !is TriggerAreaConfig.LinePresetConfig
    }

    abstract val settingsProvider:ResourceKey

    fun getSpannableMessage():LiveData<Spannable>{
        return spannableMessage
    }

    fun getConnectionState():LiveData<ConnectionState>{
        return connectionState
    }

    fun getErrorMessage(): String? {
        // value of the single error while the view state is ActiveLoading, otherwise null
        val item = singleErrorState.value
        if (item != null) {
            val message = item.originUuid
            // The view state is checked by identity against the ActiveLoading object, which
            // showSingleError sets together with the item, so the message is returned only while
            // that error is still being shown.
            if (message != null && viewState.value== ViewStateModel.ActiveState.ActiveLoading)
                return message
        }
        return null
    }

    fun getTriggerArea():LiveData<EvMeterContainer>{
        return lastCameraContainer
    }


    fun getCountState():LiveData<Pair<Boolean,Int>?>{
        return countState
    }

    abstract val screenTitle:String


    fun getTitle(): LiveData<String> {
        return titleText
    }

    protected val titleMutable
        get()=titleText


    /**
     * Passes on every emission of the upstream flow, keeping only the messages of the main device
     */
    fun getMessageListFlow(): Flow<List<MessageListState>> {

        // mainDevice is read again for each emission, so the filter follows whatever
        // selectEnabledUnleashed returns at that moment.
        return messageListManager.itemsFlow.map { messageList ->
            messageList.filter { message ->
                message.unleashed == mainDevice
            }
        }
    }

    fun getCameraStatus():LiveData<String>{
        return statusText
    }

    fun getSingleError():LiveData<MessageListItem?>{
        return singleErrorState
    }

    /**
     * The configured trigger area, or the default of the subclass
     */
    fun getTriggerAreaConfig(): TriggerAreaConfig {
        // Reads the current value directly, so a value that was posted but not yet dispatched is
        // not seen yet.
        return triggerAreaConfig.value?:getDefaultTriggerAreaConfig()
    }


     fun getTriggerAreaConfigLive(): LiveData<TriggerAreaConfig?> {
        return triggerAreaConfig
    }

    protected val triggerAreaConfigMutable
        get()=triggerAreaConfig


    abstract fun getDefaultTriggerAreaConfig():TriggerAreaConfig

    abstract fun getCameraInfoProvider():MeterStyle


    val mainHost:BaseTriggerDriver
        get() {
        return mainHostLazy
    }


    abstract fun createMainHost(): BaseTriggerDriver


    val viewStateLive: LiveData<ViewStateModel>
        get() = viewState

    protected fun getViewStateMutable():MutableLiveData<ViewStateModel>{
        return viewState
    }

    /**
     * The JvmName is needed because the default getter name would clash on the JVM with the
     * getViewStateMutable function above.
     */
    @get:JvmName("viewStateMutableLive")
    protected val viewStateMutable: MutableLiveData<ViewStateModel>
        get() = viewState

    protected val singleErrorMutable: MutableLiveData<MessageListItem?>
        get() = singleErrorState

    abstract fun isDeviceSupported(unleashed: Unleashed): Boolean


    /**
     * Not cached: every access asks the repository again, so callers that use it several times may
     * see different devices.
     */
    val mainDevice: Unleashed
        get() = mainRepository.selectEnabledUnleashed()


    val deviceName: LiveData<String>
        get() = _deviceName


    protected fun resetViewState() {
        // Uses setValue, so it must run on the main thread; the timeout coroutine in
        // viewModelScope meets that.
        viewState.value=(ViewStateModel.ActiveState.ActiveShowing)
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        // The name is posted for any device, but connection state and writability only for
        // supported ones; the host becomes writable only in the CONNECTED state.
        _deviceName.postValue(unleashed.name)
        if (isDeviceSupported(unleashed)) {
            this.connectionState.postValue(connectionState)
            mainHost.onWritableChanged(connectionState == ConnectionState.CONNECTED)
        }


    }


    open fun onDetach(){
    }

    val isReleaseBuild: Boolean
        get() = _isReleaseBuild

    open fun setViewActive(enabled:Boolean){
        // Posted, so it may be called from any thread; enabled maps to ActiveShowing, disabled to
        // ActiveIdle.
        viewState.postValue(
            if(enabled)
                ViewStateModel.ActiveState.ActiveShowing
            else
                ViewStateModel.ActiveState.ActiveIdle
        )

    }

    /**
     * Removes this model as callback of the main device
     */
    open fun unregisterListener(){
        // Removes the callback from the device selected now, which may differ from the one
        // registered in resumeListening if the selection changed in between.
        mainDevice.removeCallback(this)
    }

    open fun resumeListening() {
        // Replays the unit's containers (a screen opened after the unit connected has seen none).
        mainDevice.addCallbackListener(this)
        // Calling onStateChanged directly pushes the current name, connection state and
        // writability without waiting for the next state change.
        onStateChanged(mainDevice, mainDevice.getState())
    }

    open fun startCameraAction(){
        // A ReadOnlyException from the host is only logged at debug level, and any other exception
        // propagates to the caller.
        try {
            mainHost.pressTrigger()
        } catch (e: ReadOnlyException) {
            Logger.d(e)
        }
    }

    fun stopCameraAction(){
        try {
        mainHost.releaseTrigger()
        } catch (e: ReadOnlyException) {
            Logger.d(e)
        }
    }

    /**
     * Timeout coroutine of the latest showSingleError call, kept so that a newer call can cancel
     * it.
     */
    private var activeJob: Job? = null

    protected fun showSingleError(item: MessageListItem?, timeout:Long?=null){
        // Both values are set synchronously, so this must be called on the main thread.
        singleErrorState.value=item
        viewState.value= ViewStateModel.ActiveState.ActiveLoading
        // Cancelling first means only the newest timeout can clear the error, and a call without a
        // timeout leaves the error in place until the next call.
        activeJob?.cancel()
        if (timeout != null) {
            activeJob= viewModelScope.launch {
                delay(timeout)
                // only clear the error if we havent had another error since the first item expired
                if(singleErrorState.value==item) {
                    singleErrorState.value = null
                    resetViewState()
                }
            }
        }
    }

    protected fun showSingleError(id: String?, message: String?, timeout:Long?=null){
        // A null message gives a null item, which clears the error but still switches to
        // ActiveLoading; a missing id is replaced by a random UUID.
        val errorItem=if(message!=null){
            MessageListItem(
                id?: UUID.randomUUID().toString(),
                MessageSeverity.Info, message)
        }else null

        showSingleError(errorItem,timeout)
    }

    @JvmName("unleashedNotifierOf")
    fun getUnleashedNotifier()=messageListManager


    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        // Recounting happens before the support check, so a firmware container from any enabled
        // device refreshes the count.
        if(cameraContainer is FwVersionContainer2){
            updateCameraCount()
        }
        if (!isDeviceSupported(unleashed)) {
            return
        }

        // Every container from a supported device reaches the host before the per-type handling
        // below.
        mainHost?.onCameraChanged(cameraContainer)
        when (cameraContainer) {
            is CameraBatteryContainer -> {
                postSpannable(cameraContainer.spannableText)
            }

            is CameraModelContainer,
            is UnleashedModelNumberContainer,
            is UnleashedSerialNumContainer-> {
                _deviceName.postValue(unleashed.name)
            }


            is CameraStatusPhotosRemainingContainer,is CameraStatusVideoRemainingContainer -> {
                // When the formatter returns null, the previous status text is kept.
                CameraLabelFormatter.formatLabel(cameraContainer, settingsProvider)
                    ?.let { statusText.postValue(it) }
            }

            is EvMeterContainer->{
                lastCameraContainer.postValue(cameraContainer)
            }

            else -> {
            }
        }
    }


    /**
     * This class only uses ReadyState as the start state and the three ActiveState objects; the
     * other states are left to subclasses.
     */
    sealed class ViewStateModel{
        sealed class ActiveState:ViewStateModel(){
            object ActiveShowing:ActiveState()
            object ActiveIdle:ActiveState()
            object ActiveLoading:ActiveState()
        }

        object ErrorState:ViewStateModel()
        object PickerState:ViewStateModel()
        object HiddenState:ViewStateModel()
        object ReadyState:ViewStateModel()
        object DisabledState:ViewStateModel()
    }

    /**
     * Map the trigger area selection to the container
     */
    sealed class TriggerAreaConfig{

        /**
         * Any line preset makes isTriggerAreaEnabled return false, which forces the count flag to
         * false.
         */
        sealed class LinePresetConfig:TriggerAreaConfig(){
            object LineA:LinePresetConfig()
            object LineB:LinePresetConfig()
            object LineC:LinePresetConfig()
            object LineD:LinePresetConfig()

        }

        sealed class SquarePresetConfig:TriggerAreaConfig(){
            object SquareA:SquarePresetConfig()
            object SquareB:SquarePresetConfig()
        }

        sealed class ZoneConfig:TriggerAreaConfig(){
            object Zone1:ZoneConfig()
            object Zone2:ZoneConfig()
            object Zone3:ZoneConfig()
            object Zone4:ZoneConfig()
            object Zone5:ZoneConfig()

        }

        object NoTriggerConfig:TriggerAreaConfig()

        /**
         * regarding constants
         * .NoTrigger = 9
         * .LineA = 10
         * .LineB=5
         * .LineC=6
         * .LineD=11
         * .Zone1=1
         * .Zone2=2
         * .Zone3=3
         * .Zone4=4
         * .Zone5=12
         * .SquareA=7
         * .SquareB=8
         */
        companion object{
            /**
             * Null and any index not listed give null, for example fromIndex(0) or fromIndex(13),
             * whereas 9 gives NoTriggerConfig; storing that null makes getTriggerAreaConfig fall
             * back to the default.
             */
            fun fromIndex(index:Int?):TriggerAreaConfig?{
                return when(index){
                    null->null
                    9->NoTriggerConfig
                    10->LinePresetConfig.LineA
                    5->LinePresetConfig.LineB
                    6->LinePresetConfig.LineC
                    11->LinePresetConfig.LineD
                    1->ZoneConfig.Zone1
                    2->ZoneConfig.Zone2
                    3->ZoneConfig.Zone3
                    4->ZoneConfig.Zone4
                    12->ZoneConfig.Zone5
                    7->SquarePresetConfig.SquareA
                    8->SquarePresetConfig.SquareB
                    else-> null
                }
            }
        }
    }

}
