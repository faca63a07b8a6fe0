/*
 * Loads the job list on an IO coroutine, gives each job a sync status from the name-list project
 * manager and publishes the rows newest first. Selecting a job fetches its subjects, then
 * publishes them to the single-event LiveData. While that runs, the row is marked IMPORTING, and
 * an error stays on the row for a few seconds before reverting. Screen state and message are
 * posted from background threads with postValue. Row edits set items.value directly, so they must
 * run on the main thread. The list is rebuilt from the shared items value on every change.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.velroVik

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectManager
import app.velrovik.JobModel

import com.jallalio.unleashed.R
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobListResponse
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse

import entity.NameListProjectEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

import java.net.UnknownHostException

/**
 * Class for displaying list of got photo jobs, downloading action and syncing callback actions
 */
class VelroVikViewModel(
    private val activityProvider: ActivityProvider,
    private val gotPhotoManager: GotPhotoManager,
    private val resourcesManager: ResourceProvider,
    private val nameListProjectManager: NameListProjectManager
) : ViewModel() {

    //Indicates state of viewmodel
    private val uiState = MutableLiveData(UiState.INITIAL)

    //Message-error errors to be displayed on the UI
    private val message = MutableLiveData("")

    //List of jobs from gotPhoto
    private val items = MutableLiveData<List<JobModel>>(emptyList())

    //List of items of single job
    private val jobSubjects = SingleEventLiveData<List<GotPhotoJobSubjectsListResponse>>()

    /**
     * @see message
     */
    fun getMessage(): LiveData<String> = message

    /**
     * @see items
     */
    fun getItemsLive(): LiveData<List<JobModel>> = items

    /**
     * @see jobSubjects
     */
    fun getJobSubjects() = jobSubjects

    /**
     * @see uiState
     */
    fun getUiState(): LiveData<UiState> = uiState

    /**
     * Import job list item that was selected.
     */
    fun onJobItemClicked(item: JobModel) {
        // Jobs already present locally ask for confirmation before importing again; any other
        // status imports straight away.
        if(item.status == JobModel.JobStatus.MANUAL_SYNC || item.status == JobModel.JobStatus.AUTO_SYNC) {
            // viewModelScope runs on the main dispatcher, so the dialog is built and shown on the
            // main thread.
            viewModelScope.launch {
                activityProvider.getManagerRegistry().dialogManager.createBuilder()
                    .setMessage(resourcesManager.getString(R.string.reimport_job_message, item.name))
                    .setPositiveButton(com.jallalio.unleashed.R.string.ok_button) { dialog, _ ->
                        dialog.dismiss()
                        importProject(item)
                    }.setNegativeButton(com.jallalio.unleashed.R.string.cancel_button) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
        } else {
            importProject(item)
        }
    }

    /**
     * Load job list from gotPhoto API
     */
    fun loadJobList() {
        getJobListFromApi()
    }

    /**
     * Change [uiState] to show loading
     */
    private fun showLoading(msg: String) {
        // postValue is used because getJobListFromApi calls this from a Dispatchers.IO coroutine.
        uiState.postValue(UiState.LOADING)
        message.postValue(msg)
    }

    /**
     * Change [uiState] to show error
     */
    private fun setError(error: String) {
        uiState.postValue(UiState.ERROR)
        message.postValue(error)
    }

    /**
     * Generate error message to display
     */
    private fun errorMessage(error: Exception?) =
        if (error is UnknownHostException)
            /**
             * Only a failed host lookup counts as having no internet; null and every other
             * exception give the generic message.
             */
            resourcesManager.getString(R.string.int_error_no_internet)
        else
            resourcesManager.getString(R.string.int_error_generic)

    /**
     * Add received [error] to [uiState]
     */
    private fun showError(error: Exception?) {
        setError(errorMessage(error))
    }

    /**
     * Drive ui success. Added delay to show loading for some time
     */
    private suspend fun driveSuccessUi(startTime: Long, endTime: Long) {
        // Keeps LOADING visible for at least 500 ms: a call that took 120 ms waits another 380 ms,
        // and one that took 500 ms or more does not wait.
        val time = endTime - startTime
        if (time < 500L) delay(500L - time)
        uiState.postValue(UiState.SUCCESS)
    }

    /**
     * Load job list from gotPhoto API
     */
    private fun getJobListFromApi() {
        viewModelScope.launch(Dispatchers.IO) {
            // An invalid token reaches showError with null, which gives the generic error message.
            if (!gotPhotoManager.isCurrentAuthTokenValid()) {
                showError(null)
                return@launch
            }

            try {
                val startTime = System.currentTimeMillis()
                showLoading(resourcesManager.getString(R.string.gp_import_job_list))
                // A null session or token makes the !! throw, and the catch below turns that into
                // the generic error.
                val list = gotPhotoManager.getJobList(gotPhotoManager.session?.accessToken!!)
                jobListReceived(startTime, list)
            } catch (e: Exception) {
                Timber.e(e)
                showError(e)
            }
        }
    }

    /**
     * Map received jobs to list items with their sync status, newest first
     */
    private suspend fun jobListReceived(startTime: Long, list: List<GotPhotoJobListResponse>?) {
        // A null or empty list sets ERROR with the no-jobs message and leaves the current rows
        // unchanged.
        if (list.isNullOrEmpty()) {
            setError(resourcesManager.getString(R.string.gp_no_jobs_found))
            return
        }
        val newList = list.map {
            // Two lookups per job decide its status: present and synced gives AUTO_SYNC, present
            // only gives MANUAL_SYNC, and otherwise INITIAL.
            val existInDB = nameListProjectManager.isProjectAlreadyExist(it.id, NameListProjectEntity.ProjectOrigin.GotPhotoOrigin)
            val finishedSyncing = nameListProjectManager.isSyncJob(it.id)

            JobModel(
                it.id, it.name, status =
                when {
                    existInDB && finishedSyncing -> JobModel.JobStatus.AUTO_SYNC
                    existInDB -> JobModel.JobStatus.MANUAL_SYNC
                    else -> JobModel.JobStatus.INITIAL
                }, createdAt = it.createdAt, explanation = null
            )
        }
        // SUCCESS is posted before the sorted rows are posted.
        driveSuccessUi(startTime, System.currentTimeMillis())
        items.postValue(newList.sortedByDescending { it.createdAt })
    }

    /**
     * Download selected from presented list [item]
     */
    private fun importProject(item: JobModel) {
        // Runs on the main dispatcher because updateListItem writes items.value directly.
        viewModelScope.launch {

            // With an invalid token, the row shows the generic error for 5 seconds and then
            // reverts.
            if (!gotPhotoManager.isCurrentAuthTokenValid()) {
                updateListItem(
                    item,
                    JobModel.JobStatus.ERROR,
                    resourcesManager.getString(R.string.int_error_generic),
                    5
                )
                return@launch
            }

            try {
                val startTime = System.currentTimeMillis()
                updateListItem(
                    item,
                    JobModel.JobStatus.IMPORTING,
                    resourcesManager.getString(R.string.gp_starting_download_of_job_info),
                    null
                )
                val accessToken = gotPhotoManager.session?.accessToken!!
                val list = gotPhotoManager.getJobSubjectsList(accessToken, item.id)
                if (list.isNullOrEmpty()) {
                    // A job with no subjects shows its own error for 5 seconds and is not passed
                    // on.
                    updateListItem(item, JobModel.JobStatus.ERROR, resourcesManager.getString(R.string.gp_job_with_0_subject), 5)
                    return@launch
                }
                driveSuccessUi(startTime, System.currentTimeMillis())
                // The row leaves IMPORTING once its subjects are handed on.
                updateListItem(item, item.status, item.explanation, null)
                jobSubjects.postValue(list)
            } catch (e: Exception) {
                Timber.e(e)
                // Network lookup failures show the no-internet text and other failures the generic
                // text, each for 5 seconds.
                updateListItem(item, JobModel.JobStatus.ERROR, errorMessage(e), 5)
            }
        }
    }

    /**
     * Change list item of [item] to [status] after [delaySeconds] back to [item] default.
     */
    private fun updateListItem(item: JobModel, status: JobModel.JobStatus, msg: String?, delaySeconds: Int?) {
        // A row is replaced only when it equals item in every property. All other rows are kept as
        // they are.
        val newList = items.value!!.map {
            if (it == item)
                it.copy(status = status, explanation = msg)
            else
                it
        }
        // Setting value directly requires the main thread, unlike postValue.
        this.items.value = newList

        if(delaySeconds != null) {
            viewModelScope.launch {
                // The delay is given in seconds, so 5 waits 5000 ms.
                delay(delaySeconds * 1000L)
                val newList = items.value!!.map {
                    // The revert applies only if the row still shows this same status and message.
                    // A newer update made during the wait is therefore not overwritten.
                    if (it == item && it.status == status && it.explanation == msg)
                        it.copy(status = item.status, explanation = item.explanation)
                    else
                        it
                }
                items.value = newList
            }
        }
    }

    companion object {}

    /**
     * Indicate state of job import screen. Change before and after valid actions on jobs
     */
    enum class UiState {
        /**
         * Value held before any job list has been requested.
         */
        INITIAL,
        SUCCESS,
        ERROR,
        /**
         * Set by showLoading together with a progress message.
         */
        LOADING
    }
}
