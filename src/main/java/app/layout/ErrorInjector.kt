/*
 * Overlays in-app errors on camera containers whenever one is added. onContainerAdded starts a
 * coroutine in scope. Under mutex, that coroutine asks errorSource for the injections that match
 * the container type, the implementing class and viewModelClass. It turns those injections into
 * error-bearing copies of the affected setting and interval containers, then hands each result to
 * the implementer's applyContainerErrors. The mutex stops one addition's inject-and-apply pass
 * from interleaving with another's.
 */
package app.layout

import androidx.lifecycle.ViewModel
import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.device.decode.ErrorMapper
import app.gallery.ErrorInjectionManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

interface ErrorInjector : UnleashedCallback {

    val mutex: Mutex
    val errorSource: ErrorInjectionManager
    val errorMapper: ErrorMapper
    val viewModelClass: Class<out ViewModel>
    val scope: CoroutineScope

    fun injectErrors(
        unleashed: Unleashed,
        currentCameraContainer: ProtocolContainer,
        errorsToInject: List<ErrorInjectionManager.Injection>
    ): List<ProtocolContainer> {
        // Each injection fans out to its resource keys, and each key is looked up in unleashed.
        // Only setting and interval containers yield a copy; anything else, including null, is
        // dropped. associateWith keeps one entry per distinct key, so a repeated key yields one
        // copy.
        return errorsToInject.flatMap { injection ->
            injection.resourceKeys
                .associateWith { injection.errorCode }
                .entries
                .mapNotNull { (contType, error) ->
                    val container = unleashed.getContainer(contType)
                    when (container) {
                        is CameraSettingContainer -> {
                            val currentPermission = container.permissions
                            // A null error code clears inAppError on the copy instead of setting
                            // one, so an injection can also remove an earlier error.
                            val errorResult = if (error == null) null else errorMapper.buildErrorResult(error)
                            container.copy(permissions = currentPermission.copy(inAppError = errorResult))
                        }
                        is CameraIntervalContainer -> {
                            val currentPermission = container.permissions
                            val errorResult = if (error == null) null else errorMapper.buildErrorResult(error)
                            container.copy(permissions = currentPermission.copy(inAppError = errorResult))
                        }
                        else -> null
                    }
                }
        }
    }

    fun applyContainerErrors(unleashed: Unleashed, cameraContainer: ProtocolContainer)

    override fun onContainerAdded(
        unleashed: Unleashed,
        cameraContainer: ProtocolContainer
    ) {
        // Returns at once. The errors are applied later in scope, not by the time this call
        // returns.
        scope.launch { processContainers(unleashed, cameraContainer) }
    }

    private suspend fun processContainers(
        unleashed: Unleashed,
        cameraContainer: ProtocolContainer
    ) {
        mutex.withLock {
            val injectedContainers = injectErrors(
                unleashed,
                cameraContainer,
                buildErrorsToInject(unleashed, cameraContainer)
            )
            // The changed container itself is applied too unless an injected one replaces it
            val containersToApply = if (injectedContainers.any { it.type == cameraContainer.type }) {
                injectedContainers
            } else {
                listOf(cameraContainer) + injectedContainers
            }
            containersToApply.forEach { applyContainerErrors(unleashed, it) }
        }
    }

    private fun buildErrorsToInject(
        unleashed: Unleashed,
        cameraContainer: ProtocolContainer
    ): List<ErrorInjectionManager.Injection> {
        // The lookup is keyed on the implementer's runtime class as well as on viewModelClass.
        return errorSource.errorsFor(
            unleashed,
            cameraContainer.type,
            this::class.java,
            viewModelClass
        )
    }
}
