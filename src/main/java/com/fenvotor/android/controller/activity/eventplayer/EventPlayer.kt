/*
 * Plays one event chosen from the shared search list in UtilsMethod, steps to the next or previous
 * entry, downloads the event's recording or cloud image, and switches between regular and
 * fullscreen layouts. onCreate inflates the binding and intiView prepares shared state, registers
 * the LiveData observers, loads the current item with setData and wires the buttons. setData asks
 * commonViewModel for the item's media type, and the mediaTypeLiveData observer stores it and
 * calls startPlayer. startPlayer puts TimelineStateManager into the video-start state and
 * registers this activity with the playback frame as its controller and scale listener. A download
 * runs downloadButtonClick, then askForPermission, then onSubMitCallback, or resumes from
 * onRequestPermissionsResult, and its results come back through the observers.
 */
package com.fenvotor.android.controller.activity.eventplayer

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.eventexplorer.CommonViewModel
import com.fenvotor.android.controller.activity.eventexplorer.EventExplorelViewModel
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem
import com.fenvotor.android.controller.activity.eventplayer.adapter.EventInnerAdapter
import com.fenvotor.android.controller.activity.timeline.States.TimelineState
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.lib.R
import com.fenvotor.android.lib.databinding.ActivityEventPlayerBinding
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraModel
import com.fenvotor.android.model.camera.EditCameraControlModel
import com.fenvotor.android.model.media.MediaModel
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption
import com.fenvotor.android.view.CCOKDialog
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import com.google.android.flexbox.FlexboxLayoutManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.TimeZone

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements the timeline listener and the playback frame's control and scale interfaces, so
 * TimelineStateManager and MediaPlaybackFrameLayout report state changes, ask for capabilities and
 * forward gestures to this activity.
 */
class EventPlayer : MainAppTemplateActivity(), TimelineStateManager.TimelineStateListener,
    MediaPlaybackFrameLayout.MediaPlayerControl, MediaPlaybackFrameLayout.MediaPlaybackScaleListener {

    /**
     * Holds the last play state label, either "playing" or "pause". onStart sets it,
     * updatePlayPauseFromplayer overwrites it, and both icon toggles flip it.
     */
    var playPauseStr: String = ""
    lateinit var binding: ActivityEventPlayerBinding
    /**
     * Sets the inherited TAG during construction, before any lifecycle method logs with it.
     */
    init {
        TAG = "EventPlayer"
    }
    /**
     * Written only by toggleFullScreenClick. isFullScreen reads it, so it returns false while the
     * value is still NONE before the first toggle.
     */
    private var mMediaPlaybackViewType: MediaPlaybackViewType = MediaPlaybackViewType.NONE
    private var cameraModelData: CameraModel? = null
    private var controlModel: EditCameraControlModel? = null
    private var userModel: UserModel? = null
    /**
     * Koin supplies both view models lazily, scoped to this activity.
     */
    val eventExplorelViewModel: EventExplorelViewModel by viewModel()
    val commonViewModel: CommonViewModel by viewModel()
    var selectedPosition = 0
    var selectedItem: SearchEventListItem? = null
    var startDateCalendar: Calendar? = null
    var endDateCalendar: Calendar? = null
    var timelineStateManager: TimelineStateManager? = null
    private var media_playback_frame: MediaPlaybackFrameLayout? = null

    /**
     * Filter options for the current item, rebuilt on each setData call and passed to
     * EventInnerAdapter.
     */
    var eventList: ArrayList<CloudAiFilterOption> = ArrayList()
    /**
     * Read as "currently fullscreen" by toggleFullScreenClick, which flips it.
     * onConfigurationChanged sets it to the opposite of the layout it wants before calling that
     * toggle.
     */
    var fullScreen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_event_player)
        intiView()
    }

    companion object {
        /**
         * Reset to false for each new item and set true when the user chooses to keep playing. It
         * selects the 6 or 2 * 60 step used by returnStaticDuration and setKeepPlayingButton.
         */
        var keepPlayingStatus = false
        var selectedEventDate: Long? = 0
        /**
         * Overwritten by the mediaTypeLiveData observer. It is compared without case against
         * "Video" and "Image".
         */
        var eventMediaType = "Video"
        /**
         * Camera id of the current item, or empty when the item has no camera. startPlayer uses it
         * as the key for the spinner and snapshot lookups.
         */
        var selectedCameraHash = ""
        var scalingmode: FFmpegMediaPlayer.IJKMPMovieScalingMode? = null
        /**
         * Gets the same frame as media_playback_frame in intiView, so the frame can be reached
         * through the companion without an activity reference.
         */
        var mediaPlaybackFrameLayoutGlobal: MediaPlaybackFrameLayout? = null
        var apiCallRetryTimes = 1
        /**
         * Sets apiCallRetryTimes back to 1 only while CommonMethods.playVideoFromEventExplorer is
         * true. intiView sets that flag.
         */
        fun resetAiCallRetryValues() {
            if (CommonMethods.playVideoFromEventExplorer) {
                apiCallRetryTimes = 1
            }
        }

        /**
         * Returns 120 while keep-playing is on and 6 otherwise, the same two steps
         * setKeepPlayingButton adds to an item's start.
         */
        fun returnStaticDuration(): Int {
            return if (keepPlayingStatus)
                2 * 60
            else
                6
        }

        /**
         * Requests TIMELINESTATE_VIDEO_START with playback position 0 and live turned off. It does
         * nothing when the manager is null.
         */
        fun startPlayerState(timelineStateManager: TimelineStateManager?) {
            val data = HashMap<String, Any>()
            data.put("PlaybackPosition", 0)
            data.put("isLive", false)
            timelineStateManager?.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, data)
        }
    }

    /**
     * Shared flags and the context are set first and the TimelineStateManager is created before
     * any observer can call startPlayer, which dereferences it. The null checks on the model only
     * log and do not stop setup.
     */
    private fun intiView() {
        CommonMethods.playVideoFromEventExplorer = true
        UtilsMethod.conText = this
        // Stores the access token as a bearer-token header value for the explorer view model's
        // requests.
        eventExplorelViewModel.accessToken = "Bearer " + IdentityManager.getAccessToken(this)
        timelineStateManager = TimelineStateManager(this)

        scalingmode = FFmpegMediaPlayer.IJKMPMovieScalingMode.IJKMPMovieScalingModeAspectFit
        keepPlayingStatus = false
        val model = Model.getInstance()
        if (model == null) CCAndroidLog.d(this, TAG, "Null model")
        cameraModelData = model.getCameraModel()
        userModel = model.getUserModel()
        if (cameraModelData == null || userModel == null) CCAndroidLog.d(
            this,
            TAG,
            "Null submodel(s)"
        )
        controlModel = model.editCameraControlModel
        if (controlModel == null) CCAndroidLog.d(this, TAG, "Null control model")
        media_playback_frame = findViewById<MediaPlaybackFrameLayout>(R.id.media_playback_view)
        mediaPlaybackFrameLayoutGlobal = media_playback_frame
        setTopBarasWhite()

        // Observers are registered before setData, because setData triggers the media-type request
        // whose result starts playback.
        observerViewModel()
        setData()
        clickEvent()
    }

    /**
     * Delegates to the playback frame and does nothing when the frame is null.
     */
    private fun keepButtonVisibility(visibilityStatus: Boolean) {
        media_playback_frame?.showKeepPlayingViewStatus(visibilityStatus)
    }

    private fun clickEvent() {
        binding.backImage.setOnClickListener {
            finish()
        }
        // When the item's cloudAi is anything other than the literal "{}", a popup offers a
        // recording or image download. Otherwise the recording download starts directly.
        binding.downloadEventLayout.setOnClickListener {
            if (UtilsMethod.selectedSearchEventItem?.cloudAi != "{}") {
                showPopupWindow(UtilsMethod.selectedSearchEventItem!!, it)
            } else {
                downloadButtonClick()
            }
        }
        binding.timelinePlayButton.setOnClickListener() {

            updateIcon()
        }

        binding.timelineNextButton.setOnClickListener() {
            // Moves the shared selection forward. The index stays in range only because
            // nextPreviousButtonStatus disables this button on the last entry.
            UtilsMethod.selectedSearchEventItemPosition++
            UtilsMethod.selectedSearchEventItem = UtilsMethod.searchEventList[UtilsMethod.selectedSearchEventItemPosition]
            Log.e(
                "arraySize1=>",
                "${UtilsMethod.searchEventList.size}=>${UtilsMethod.selectedSearchEventItemPosition}"
            )
            // Clears the keep-playing and progress flags and hides the keep-playing button so the
            // new item starts from a fresh state before setData reloads it.
            keepPlayingStatus = false
            playingVideoStatus = false
            keepButtonVisibility(false)
            setData()
        }

        binding.timelinePreviousButton.setOnClickListener() {
            // Mirrors the next button. nextPreviousButtonStatus disables this button at index 0,
            // which keeps the index from going negative.
            UtilsMethod.selectedSearchEventItemPosition--
            UtilsMethod.selectedSearchEventItem = UtilsMethod.searchEventList[UtilsMethod.selectedSearchEventItemPosition]
            Log.e(
                "arraySize2=>",
                "${UtilsMethod.searchEventList.size}=>${UtilsMethod.selectedSearchEventItemPosition}"
            )
            keepPlayingStatus = false
            playingVideoStatus = false
            keepButtonVisibility(false)
            setData()
        }

        // Does the same as keepPlayingButtonClick: keep-playing turns on, the button hides and the
        // player restarts on the start time setKeepPlayingButton already advanced.
        binding.timelineKeepPlaying?.setOnClickListener() {
            keepPlayingStatus = true
            keepButtonVisibility(false)
            startPlayer()
        }
    }

    /**
     * Stores the window in fields so onRequestPermissionsResult can resume the same download after
     * the permission dialog.
     */
    private fun downloadButtonClick() {
        eventStartTime = CommonMethods.returnISO8601FullTimeStamp(UtilsMethod.selectedSearchEventItem?.start)
        eventEndTime = CommonMethods.returnISO8601FullTimeStamp(UtilsMethod.selectedSearchEventItem?.end)
        if (UtilsMethod.selectedSearchEventItem?.recordMode == "triggered") {
            // A false result means a request or rationale dialog is showing. The download then
            // continues from onRequestPermissionsResult.
            if (!askForPermission())
                return
        } else {
            // Non-triggered recordings are widened by 2 s on each side
            eventStartTime -= 2000
            eventEndTime += 2000
            if (!askForPermission())
                return
        }
        // For example, a non-triggered event from 10000 to 40000 becomes 8000 to 42000 here, and
        // onSubMitCallback requests seconds 8 to 42.
        onSubMitCallback(eventStartTime, eventEndTime)
    }

    private fun nextPreviousButtonStatus() {
        // Index 0, or anything below it, greys out and disables Previous. For a three-item list,
        // index 2 greys out Next.
        if (UtilsMethod.selectedSearchEventItemPosition < 1) {
            binding.timelinePreviousButton.alpha = 0.5f
            binding.timelinePreviousButton.isEnabled = false
            binding.timelinePreviousButton.isClickable = false
        } else {
            binding.timelinePreviousButton.alpha = 1f
            binding.timelinePreviousButton.isEnabled = true
            binding.timelinePreviousButton.isClickable = true
        }

        if (UtilsMethod.selectedSearchEventItemPosition == UtilsMethod.searchEventList.size - 1) {
            binding.timelineNextButton.alpha = 0.5f
            binding.timelineNextButton.isEnabled = false
            binding.timelineNextButton.isClickable = false
        } else {
            binding.timelineNextButton.alpha = 1f
            binding.timelineNextButton.isEnabled = true
            binding.timelineNextButton.isClickable = true
        }
    }

    /**
     * Pending download window. The image path in the popup also overwrites eventStartTime.
     */
    var eventStartTime = 0L
    var eventEndTime = 0L
    /**
     * Chooses the image branch over the recording branch in onSubMitCallback. It stays true across
     * a permission prompt and is cleared once the image request is sent.
     */
    private var cloudAiImageDownload = false
    private fun observerViewModel() {
        // A matched job id hides the spinner and hands the id to the media model to begin
        // downloading.
        commonViewModel.matchedJobIdDataLiveData.observe(this@EventPlayer) { matchedJobId ->
            showProgress(false, "")
            if (matchedJobId != null) {
                Model.getInstance().mediaModel?.startDownloading(matchedJobId.contentIfNotHandled)
                Log.e("jobId=>", matchedJobId.contentIfNotHandled ?: "")
            }
        }

        // Shows the "Loading..." spinner while the explorer view model reports work in progress
        // and hides it otherwise.
        eventExplorelViewModel.getLoadingProgressData().observe(this@EventPlayer) { message ->
            if (message.peekContent()) {
                showProgress(true, "Loading...")
            } else {
                showProgress(false, "")
            }
        }

        // Every error hides the spinner, but only "NO_VIDEO_FOUND" is logged. No error is shown to
        // the user here.
        commonViewModel.apiErrorMessage.observe(this@EventPlayer) { errorMessage ->
            showProgress(false, "")
            if (errorMessage != null) {
                if (errorMessage.contentIfNotHandled == "NO_VIDEO_FOUND") {
                    Log.e("jobIdNotMatched=>", "${getString(R.string.no_job_find)}")
                }
            }
        }

        // The downloaded bitmap is saved under a name built from "Cloud_AI_" and the item's start
        // timestamp. A null value or an IOException shows the failure toast.
        eventExplorelViewModel.getDownloadImageData().observe(this@EventPlayer) {
            showProgress(false, "")
            try {
                if (it != null) {
                    val bitmap = it.peekContent() as Bitmap
                    saveImage(bitmap, "Cloud_AI_${CommonMethods.returnISO8601DateTimeStamp(UtilsMethod.selectedSearchEventItem?.start)}")
                } else
                    showDownloadFauilMessage()
            } catch (e: IOException) {
                showDownloadFauilMessage()
            }
        }

        // This is where playback actually begins after setData or a change of item: the media type
        // is stored first so onStart and setKeepPlayingButton see it.
        commonViewModel.mediaTypeLiveData.observe(this@EventPlayer) {
            val mediaType = it.contentIfNotHandled ?: ""
            eventMediaType = mediaType
            startPlayer()
        }
    }

    /**
     * The image branch sends the item to the explorer view model. The recording branch converts
     * the millisecond window to seconds and needs an item, a camera and a camera id; without all
     * three no request is made.
     */
    private fun onSubMitCallback(startDate: Long, endDate: Long) {
        if (cloudAiImageDownload) {
            showProgress(true, getString(R.string.please_wait))
            eventExplorelViewModel.downloadCloudImageAi(UtilsMethod.selectedSearchEventItem!!)
            cloudAiImageDownload = false
        } else {
            showProgress(true, getString(R.string.api_request_message))
            Log.e("diffTime1=>", "${endDate}=>${startDate}=>${(endDate / 1000) - (startDate / 1000)}")
            commonViewModel.type = "Recording"
            UtilsMethod.selectedSearchEventItem?.let {
                it.camera?.let { camera ->
                    camera.id?.let { cameraId ->
                        commonViewModel.downloadMediaTask(cameraId, startDate / 1000, endDate / 1000)
                    }
                }
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume a download.
     */
    private val PERMISSION_REQUEST_RW_EXTERNAL_STORAGE = 1
    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request or
     * shows an explanation dialog and returns false. From API 33 it checks READ_MEDIA_IMAGES but
     * requests the set from CommonMethods.permissions(); below that it checks and requests
     * WRITE_EXTERNAL_STORAGE.
     */
    private fun askForPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_MEDIA_IMAGES
                )
            ) {
                ActivityCompat.requestPermissions(
                    this, CommonMethods.permissions(),
                    PERMISSION_REQUEST_RW_EXTERNAL_STORAGE
                )
                return false
            }
            // When a rationale should be shown, the dialog asks first, and only OK sends the
            // request. Cancel leaves the download abandoned.
            showDecisionAlert(resources.getString(R.string.label_alert_write_permission_required_title),
                resources.getString(
                    R.string.label_alert_write_permission_required_message),
                CCOKDialog.CCTwoButtonDialogResult { selectedOK ->
                    if (selectedOK) {
                        ActivityCompat.requestPermissions(
                            this,
                            CommonMethods.permissions(),
                            PERMISSION_REQUEST_RW_EXTERNAL_STORAGE
                        )
                    }
                })
            return false
        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_RW_EXTERNAL_STORAGE
                )
                return false
            }
            showDecisionAlert(resources.getString(R.string.label_alert_write_permission_required_title),
                resources.getString(R.string.label_alert_write_permission_required_message),
                CCOKDialog.CCTwoButtonDialogResult { selectedOK ->
                    if (selectedOK) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            PERMISSION_REQUEST_RW_EXTERNAL_STORAGE
                        )
                    }
                })


            return false
        }
    }

    /**
     * Only the first result is checked. On a grant the stored window is replayed, and the image
     * path takes the image branch because the popup left cloudAiImageDownload true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_RW_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onSubMitCallback(eventStartTime, eventEndTime)
            } else {
                Toast.makeText(this@EventPlayer, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into Pictures. From Android Q it inserts a MediaStore row with a
     * relative path and writes through the returned URI. Earlier versions write a file in the
     * public Pictures directory and then register its path in MediaStore. The stream is closed on
     * both success and failure.
     */
    private fun saveImage(image: Bitmap, eventName: String?) {
        var fOut: OutputStream? = null
        try {
            var imageUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, eventName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                fOut = resolver.openOutputStream(imageUri!!)
            } else {
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val file = File(imagesDir, "$eventName.jpeg")
                fOut = FileOutputStream(file)
                val fileValues = ContentValues()
                fileValues.put(MediaStore.MediaColumns.DATA, file.absolutePath)
                fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues)
            }
            // Quality 100 keeps the most detail JPEG allows. A false return from compress is
            // reported as a failed download.
            if (image.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                showProgress(false, "")
                Toast.makeText(this@EventPlayer, resources.getString(R.string.image_download_message), Toast.LENGTH_SHORT).show()

                // Tapping the alert opens the saved image in a viewer and grants it read access to
                // the URI.
                showAlert("File Saved", resources.getString(R.string.image_download_message), View.OnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.setDataAndType(imageUri, "image/*")
                    startActivity(intent)
                })
            } else
                showDownloadFauilMessage()
            // The stream is flushed and closed whether or not compression succeeded.
            fOut!!.flush()
            fOut.close()
        } catch (e: Exception) {
            // Any failure, including a null insert URI, ends here; it is logged and reported.
            Log.e("ExceptionData=>", "${e.message}")
            try {
                fOut?.close()
            } catch (closeError: IOException) {
                Log.e("ExceptionData=>", "${closeError.message}")
            }
            showDownloadFauilMessage()
        }
    }

    /**
     * Resets the filter list and navigation buttons, then, when an item is selected, starts the
     * media-type request, records the camera key, shows the camera name and the start time in the
     * user's time zone, and rebuilds the filter chips. Without an item, only the buttons update.
     */
    private fun setData() {
        eventList = ArrayList()
        nextPreviousButtonStatus()
        UtilsMethod.selectedSearchEventItem?.let {
            commonViewModel.returnMediaType(it.start, it.end, it.recordMode)
            selectedCameraHash = it.camera?.id ?: ""
            binding.cameraNameText.text = it.camera?.name?.capitalize()
            // Converts the UTC start to local time using the time zone stored on the signed-in
            // user.
            val eventStartTimeSt = CommonMethods.convertUTCtoLocalTime(it.start, TimeZone.getTimeZone(Model.getInstance().userModel.user.timezone))
            val splitValue = eventStartTimeSt.split(" ").toTypedArray()
            binding.dateTextView.text = eventStartTimeSt
            eventList = CommonMethods.returnEventList(it)

            // A Flexbox layout wraps the filter chips onto as many rows as they need.
            val layoutManager = FlexboxLayoutManager(binding.eventList.context)
            binding.eventList.layoutManager = layoutManager
            binding.eventList.layoutManager = layoutManager
            val eventInnerAdapter = EventInnerAdapter(eventList)
            binding.eventList.adapter = eventInnerAdapter
        }
    }

    /**
     * Hides the spinner before the toast so a failed download doesn't leave it showing.
     */
    private fun showDownloadFauilMessage() {
        showProgress(false, "")
        Toast.makeText(this@EventPlayer, resources.getString(R.string.image_download_fail_message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens a focusable popup below the download button, so a touch outside it dismisses it. It
     * offers a recording download, an image download or cancel.
     */
    private fun showPopupWindow(item: SearchEventListItem, anchorView: View) {
        val inflater = anchorView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.event_popup, null)
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.showAsDropDown(anchorView)
        val cancelTextView = popupView.findViewById<TextView>(R.id.cancelText)
        val downloadEventButton = popupView.findViewById<TextView>(R.id.downloadEvent)
        val downloadEventImageButton = popupView.findViewById<TextView>(R.id.downloadEventImage)
        // Clears the image flag so the shared download path takes the recording branch.
        downloadEventButton.setOnClickListener { view ->
            cloudAiImageDownload = false
            downloadButtonClick()
            popupWindow.dismiss()
        }
        // The flag is set before the permission check so a grant that comes later takes the image
        // branch. With permission already granted, the request goes out immediately and the flag
        // is cleared.
        downloadEventImageButton.setOnClickListener { view ->
            cloudAiImageDownload = true
            if (askForPermission()) {
                showProgress(true, getString(R.string.please_wait))
                eventStartTime = CommonMethods.returnISO8601FullTimeStamp(item.start)
                eventExplorelViewModel.downloadCloudImageAi(item)
                cloudAiImageDownload = false
            }

            popupWindow.dismiss()
        }
        cancelTextView.setOnClickListener { view ->
            popupWindow.dismiss()
        }

        // A touch on the popup's own background also dismisses it and consumes the event.
        popupView.setOnTouchListener { v, event ->
            popupWindow.dismiss()
            true
        }
    }

    /**
     * The spinner title is always "Loading...". The message is passed through on both the show and
     * hide paths.
     */
    private fun showProgress(show: Boolean, messsage: String) {
        if (show) {
            showRefreshSpinner("Loading...", messsage)
        } else {
            hideRefreshSpinner(messsage, null)
        }
    }

    /**
     * Set by getCurrentPosition once the position passes 0. onFinish offers keep-playing only when
     * it is set, and changing item clears it.
     */
    var playingVideoStatus = false

    /**
     * Applies only to Video items that are not triggered recordings. It shows the keep-playing
     * button and advances the shared item's start so the next startPlayer plays the following
     * span. For example, a start stamp S becomes S+6 before keep-playing is pressed and S+120
     * after.
     */
    private fun setKeepPlayingButton() {
        val item = UtilsMethod.selectedSearchEventItem
        if (item != null && eventMediaType.equals("Video", ignoreCase = true) && item.recordMode != "triggered") {
            keepButtonVisibility(true)

            Log.e(TAG, "=>updateTimeStamp=>${item.start}")
            if (keepPlayingStatus == false) {
                item.start = CommonMethods.returnISO8601Date(CommonMethods.returnISO8601DateTimeStamp(item.start) + 6)
                Log.e(TAG, "=>updateTimeStamp1=>${item.start}")
            } else {
                item.start = CommonMethods.returnISO8601Date(CommonMethods.returnISO8601DateTimeStamp(item.start) + 2 * 60)
                Log.e(TAG, "=>updateTimeStamp2=>${item.start}")
            }
        }
    }

    /**
     * Called by the playback frame's own keep-playing button. It behaves the same as
     * timelineKeepPlaying.
     */
    override fun keepPlayingButtonClick() {
        keepPlayingStatus = true
        keepButtonVisibility(false)
        startPlayer()
    }

    override fun onLockChanged(locked: Boolean) {
    }

    /**
     * Requires a non-null status. It stores the status, then flips the label and icon in
     * updatePlayPauseFromPlayer.
     */
    override fun updatePlayPauseFromplayer(playerstatus: String?) {
        playerstatus?.let { Log.e("eventPlayerStatus=>", it) }
        playPauseStr = playerstatus!!
        updatePlayPauseFromPlayer()
    }

    /**
     * Fullscreen styling, with a black bar and white camera name.
     */
    fun setTopBarasBlack() {
        binding.topLayout.setBackgroundColor(resources.getColor(R.color.blackColor))
        binding.cameraNameText.setTextColor(resources.getColor(R.color.whiteColor))
    }

    /**
     * Regular styling, used at startup and when leaving fullscreen.
     */
    fun setTopBarasWhite() {
        binding.topLayout.setBackgroundColor(resources.getColor(R.color.whiteColor))
        binding.cameraNameText.setTextColor(resources.getColor(R.color.text_black_color))
    }

    /**
     * Requires both the manager and its shared object to exist.
     */
    override fun sharedObject(): FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject = timelineStateManager?.sharedObject!!

    override fun supportedInterfaceOrientations(): Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED


    override fun stopBandwidthCheck() {

    }

    override fun toggleLowBandwidthBanner() {

    }

    /**
     * Always returns false and shows nothing.
     */
    override fun showDialog(title: String?, description: String?, timed: Boolean): Boolean {
        return false
    }

    override fun editCameraClicked() {

    }

    /**
     * Acts only in portrait. In landscape, onConfigurationChanged drives the layout instead.
     */
    override fun toggleFullScreen() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFullScreenClick()
        }
    }

    /**
     * Sets fullScreen to the opposite of the wanted layout because toggleFullScreenClick flips it.
     * Landscape sets it false, so the toggle enters fullscreen; portrait sets it true, so the
     * toggle returns to the regular layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Check if the orientation is landscape
        val landscapeMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (landscapeMode) {
            Log.e("landscapeMode=>", "")
            fullScreen = false
        } else
            fullScreen = true
        toggleFullScreenClick()
    }

    /**
     * Forwards the scale and position to the player. The focus point is not passed on.
     */
    override fun onTextureViewSizeUpdated(scaleFactor: Float, positionX: Float, positionY: Float, focusX: Float, focusY: Float) {
        Log.e("onViewSizeChanged=>", "")
        timelineStateManager?.let {
            if (it.player != null) {
                it.player.onTextureViewSizeUpdated(scaleFactor, positionX, positionY)
            }
        }
    }

    override fun canFullscreen(): Boolean {
        return true
    }

    override fun canPanTilt(): Boolean {
        return false
    }

    override fun canZoom(): Boolean {
        return false
    }

    /**
     * True only when the player is playing or paused and the manager is not live. Without a
     * manager it returns false.
     */
    override fun canPlayPause(): Boolean {
        val timelineStateManager = timelineStateManager
        timelineStateManager?.let {
            val canToggle = (isPlaying() || isPaused()) && !timelineStateManager.isLive
            return canToggle
        }
        return false
    }

    /**
     * Adds a non-null player that reports video on top of canPlayPause.
     */
    override fun canSeek(): Boolean {
        return (canPlayPause() && timelineStateManager?.player != null && timelineStateManager?.player!!.isVideo())
    }

    override fun fishEyeEnabled(): Boolean {
        return false
    }

    override fun getCameraModel(): CameraModel {
        return cameraModelData!!
    }

    /**
     * Looks up the camera for the current item's id, using an empty id when the item has no
     * camera. The lookup must find a camera.
     */
    override fun getCamera(): Camera {
        val cameraId = UtilsMethod.selectedSearchEventItem?.camera?.id ?: ""
        return UtilsMethod.returnCamera(cameraId)!!
    }

    override fun getSpinnerView(): View {
        return binding.mediaPlaybackProgressIndicatorLayout
    }

    override fun getSpinnerTextView(): TextView {
        return binding.mediaPlaybackProgressIndicatorLayout?.labelText!!
    }

    override fun getSnapshotView(): ImageView {
        return binding.mediaPlaybackView.mediaPlaybackSnapshotView
    }

    /**
     * Returns null because this screen has no live button.
     */
    override fun getLiveButton(): View? {
        return null
    }


    /**
     * Requires the manager. A missing player is skipped.
     */
    override fun pause() {
        val timelineStateManager = timelineStateManager
        if (timelineStateManager!!.player != null) {
            timelineStateManager.player.pause()
        }
    }

    /**
     * Returns false when the manager or its player is missing.
     */
    override fun isPlaying(): Boolean {
        val timelineStateManager = timelineStateManager
        if (timelineStateManager != null) {
            if (timelineStateManager.player != null) {
                return timelineStateManager.player.isPlaying()
            }
        }
        return false
    }

    /**
     * Uses the same null handling as isPlaying. canPlayPause combines both results.
     */
    fun isPaused(): Boolean {
        val timelineStateManager = timelineStateManager
        if (timelineStateManager != null) {
            if (timelineStateManager.player != null) {
                return timelineStateManager.player.isPaused()
            }
        }
        return false
    }

    /**
     * Requires the manager. A missing player is skipped.
     */
    override fun start() {
        val timelineStateManager = timelineStateManager
        if (timelineStateManager!!.player != null) {
            timelineStateManager.player.start()
        }
    }

    override fun stop() {

    }

    /**
     * Always returns aspect-fit, whatever the companion's scalingmode holds.
     */
    override fun getScalingMode(): FFmpegMediaPlayer.IJKMPMovieScalingMode {
        return FFmpegMediaPlayer.IJKMPMovieScalingMode.IJKMPMovieScalingModeAspectFit
    }

    /**
     * Returns null because this screen supplies no media model.
     */
    override fun getMediaModel(): MediaModel? {
        return null
    }

    override fun playRecordedMedia(isPrevious: Boolean, mediaOnly: Boolean) {

    }

    override fun getMediaPlaybackFrameLayout(): MediaPlaybackFrameLayout {
        return media_playback_frame!!
    }

    /**
     * Only the FULLSCREEN type counts, so both NONE and REGULAR return false.
     */
    override fun isFullScreen(): Boolean {
        return mMediaPlaybackViewType == MediaPlaybackViewType.FULLSCREEN
    }

    /**
     * Besides returning the position, it pushes progress to the frame and marks the video as
     * started. For example, position 1500 with duration 6000 sends (1500, 6000) and sets
     * playingVideoStatus.
     */
    override fun getCurrentPosition(): Long {
        val timelineStateManager = timelineStateManager
        if (timelineStateManager != null) {
            val currentProgress = timelineStateManager.player.getCurrentPosition()
            if (currentProgress > 0) playingVideoStatus = true
            val duration = timelineStateManager.player.getDuration()
            Log.e(TAG, "=>currentState=>${currentProgress}=>${duration}")

            media_playback_frame?.setProgressUpdate(currentProgress, duration)
        }
        return this.timelineStateManager!!.player.getCurrentPosition()
    }

    /**
     * Returns 0 unless a player exists, plays video and the manager is not live.
     */
    override fun getDuration(): Long {
        val timelineStateManager = timelineStateManager!!

        if (timelineStateManager.player != null
                && timelineStateManager.player.isVideo() && !timelineStateManager.isLive()) {
            return timelineStateManager.player.getDuration()
        } else {
            return 0
        }
    }

    /**
     * Returns 0 when there is no manager or player.
     */
    override fun getBufferPercentage(): Int {
        timelineStateManager?.let {
            if (it.player != null) {
                return it.player.getBufferPercentage()
            }
        }
        return 0
    }

    override fun onPause(state: TimelineState?, data: HashMap<*, *>?) {
    }

    override fun onStop(state: TimelineState?, data: HashMap<*, *>?) {
        Log.e(TAG, "=>OnStop=>")
    }

    override fun onResume(state: TimelineState?, data: HashMap<*, *>?) {
    }

    /**
     * Marks the state as playing and shows the pause icon. Image items also hide the play button,
     * and both cases hide the frame's own controls.
     */
    override fun onStart(state: TimelineState?, data: HashMap<*, *>) {
        Log.e("cameraStatus=>", "playeState=>")
        playPauseStr = "playing"
        binding.timelinePlayButton.setImageDrawable(resources.getDrawable(R.drawable.pause_icon))
        if (eventMediaType.equals("Image", ignoreCase = true)) {
            binding.timelinePlayButton.visibility = View.GONE
            media_playback_frame?.hidePlaybackControls()
        } else {
            binding.timelinePlayButton.visibility = View.VISIBLE
            media_playback_frame?.hidePlaybackControls()
        }
    }

    /**
     * Acts only if progress was seen since the last finish. Clearing the flag stops a repeated
     * finish from advancing the start twice.
     */
    override fun onFinish(state: TimelineState?, data: HashMap<*, *>?) {
        Log.e(TAG, "=>OnFinish=>")
        if (playingVideoStatus) {
            setKeepPlayingButton()
            playingVideoStatus = false
        }
    }

    /**
     * Requests the start state, refreshes the player UI, restores the spinner, snapshot and
     * snapshot visibility keyed by selectedCameraHash, and then registers this activity with the
     * frame. It is called from the media-type observer and from both keep-playing paths.
     */
    fun startPlayer() {
        EventPlayer.startPlayerState(timelineStateManager)
        timelineStateManager?.let {
            if (it.player != null) {
                it.player.refreshUI(media_playback_frame)
            }

            val visibility = it.getSpinnerVisibility(selectedCameraHash)
            it.setSpinnerVisibility(visibility, binding.mediaPlaybackProgressIndicatorLayout,
                UtilsMethod.selectedSearchEventItem?.camera?.id)

            var bitmap = it.getSnapshotBitmap(selectedCameraHash)
            it.setSnapshotBitmap(
                bitmap,
                binding.mediaPlaybackView.mediaPlaybackSnapshotView, selectedCameraHash
            )

            val snapshotVisibility = it.getSnapshotVisibility(selectedCameraHash)
            it.setSnapshotVisibility(
                snapshotVisibility, binding.mediaPlaybackView.mediaPlaybackSnapshotView,
                selectedCameraHash
            )
        }
        media_playback_frame?.addScaleListener(this)
        media_playback_frame?.setMediaPlayerControl(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * Flips the layout based on fullScreen. Leaving fullscreen restores the controls and a fixed
     * player height of _250sdp. Entering fullscreen hides the controls, the bottom layout and the
     * date and stretches the player to the parent.
     */
    private fun toggleFullScreenClick() {

        Log.e("fullScreen=>", "click")
        val layoutParams: ViewGroup.LayoutParams
        if (fullScreen) {
            Log.e("fullScreen=>", "click1")
            mMediaPlaybackViewType = MediaPlaybackViewType.REGULAR
            fullScreen = false
            setTopBarasWhite()
            binding.playerControlLayout.visibility = View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE
            binding.dateTextView.visibility = View.VISIBLE
            layoutParams = binding.playerLayout.layoutParams
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = (resources.getDimensionPixelSize(R.dimen._250sdp))
        } else {
            Log.e("fullScreen=>", "click11")
            setTopBarasBlack()
            mMediaPlaybackViewType = MediaPlaybackViewType.FULLSCREEN
            fullScreen = true
            binding.playerControlLayout.visibility = View.GONE
            binding.bottomLayout.visibility = View.GONE
            binding.dateTextView.visibility = View.GONE
            layoutParams = binding.playerLayout.layoutParams
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
        binding.playerLayout.layoutParams = layoutParams
        binding.mediaPlaybackView.mediaPlaybackLayout.gravity = Gravity.CENTER
        // Asks for a new layout pass so the new size and gravity take effect.
        binding.playerLayout.requestLayout()
    }

    /**
     * Handles the play button. "playing" toggles the frame, shows ic_new_pause and becomes
     * "pause". "pause" toggles it back, shows pause_icon and becomes "playing". Any other label
     * only sets ic_new_pause.
     */
    private fun updateIcon() {
        Log.e("playPauseStr=>", playPauseStr)
        if (playPauseStr.equals("playing", ignoreCase = true)) {
            binding.timelinePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_new_pause))
            media_playback_frame?.updateTimeLinePlayPause()
            playPauseStr = "pause"
        } else if (playPauseStr.equals("pause", ignoreCase = true)) {
            binding.timelinePlayButton.setImageDrawable(resources.getDrawable(R.drawable.pause_icon))
            media_playback_frame?.updateTimeLinePlayPause()
            playPauseStr = "playing"
        } else {
            binding.timelinePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_new_pause))
        }
    }

    /**
     * Uses the same label-to-icon mapping as updateIcon but does not toggle the frame, because the
     * player already changed state.
     */
    private fun updatePlayPauseFromPlayer() {
        isPlaying()
        Log.e("playPauseStr=>", "FromLayout=>$playPauseStr")

        if (playPauseStr.equals("playing", ignoreCase = true)) {
            binding.timelinePlayButton.setImageResource(R.drawable.ic_new_pause)
            playPauseStr = "pause"
        } else if (playPauseStr.equals("pause", ignoreCase = true)) {
            binding.timelinePlayButton.setImageResource(R.drawable.pause_icon)
            playPauseStr = "playing"
        } else {
            binding.timelinePlayButton.setImageResource(R.drawable.ic_new_pause)
        }
    }


    /**
     * NONE is the value until the first fullscreen toggle, and REGULAR or FULLSCREEN afterwards.
     */
    enum class MediaPlaybackViewType {
        NONE, REGULAR, FULLSCREEN
    }

}
