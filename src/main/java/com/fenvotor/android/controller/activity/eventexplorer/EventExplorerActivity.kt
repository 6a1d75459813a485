/*
 * Wires the screen's views to two view models: EventExplorelViewModel runs the searches, paging
 * and cloud AI image download, while CommonViewModel holds the saved filters, features and clip
 * export. Each change of period, custom days, saved filter or simple filter first calls
 * clearResults and then starts a search whose pages arrive through getSearchEventResult; scrolling
 * to the end asks for the next page. The isLoading and isLastPage flags, set here and in the
 * observers, keep one page request at a time and stop paging at the end. Downloads pass a
 * permission check that may finish later in onRequestPermissionsResult, so the chosen event and
 * kind are kept in fields.
 */
package com.fenvotor.android.controller.activity.eventexplorer

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.MainAppBaseActivity
import com.fenvotor.android.controller.activity.eventexplorer.adapter.EventExplorerInterface
import com.fenvotor.android.controller.activity.eventexplorer.adapter.FilterAdapter
import com.fenvotor.android.controller.activity.eventexplorer.adapter.FilterItemListener
import com.fenvotor.android.controller.activity.eventexplorer.adapter.PaginationAdapter
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem
import com.fenvotor.android.controller.activity.eventplayer.EventPlayer
import com.fenvotor.android.controller.activity.filter.CreateFilterActivity
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.lib.databinding.ActivityEventExplorerBinding
import com.fenvotor.android.model.Model
import com.fenvotor.android.view.CCOKDialog

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The drawer's Event Explorer: events of all cameras in a time span (a preset from the period
 * spinner, or a custom pair of days), filtered by a saved filter ("All Events" first) or by the
 * simple filter, newest or oldest first, one page of 20 at a time as the list scrolls. A tap on an
 * event plays it in EventPlayer; its download button saves the clip or, for cloud AI events, the
 * image. Filters are created, edited and applied through CreateFilterActivity.
 */
class EventExplorerActivity : MainAppBaseActivity(), EventExplorerInterface, FilterItemListener {

    lateinit var binding: ActivityEventExplorerBinding
    /**
     * Koin supplies both view models, which outlive a configuration change of this activity.
     */
    val eventExplorelViewModel: EventExplorelViewModel by viewModel()
    val commonViewModel: CommonViewModel by viewModel()
    private lateinit var paginationAdapter: PaginationAdapter
    private lateinit var filterAdapter: FilterAdapter

    /** The span, in minutes as EventExplorelViewModel.calculateStartTime reads it, of each period. */
    private var periodValues: IntArray = IntArray(0)
    /**
     * The chosen period's value, not its spinner position; reused when the saved filters reload.
     */
    private var selectedPeriod = 0

    /** The event whose download is asked for; kept for the permission prompt's answer. */
    private var downloadItem: SearchEventListItem? = null
    /**
     * Which download the permission answer resumes: true for the cloud AI image, false for the
     * clip.
     */
    private var cloudAiImageDownload = false

    init {
        // Sets the inherited TAG used by this class's log lines.
        TAG = "EventExplorerActivity"
    }

    override fun getSideMenuCellType(): SideMenuCellType = SideMenuCellType.SideMenuCellType_Event_Explorer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated into the base layout's frame_container, which must exist, so this follows
        // super.onCreate.
        binding = ActivityEventExplorerBinding.inflate(layoutInflater, findViewById<ViewGroup>(R.id.frame_container), true)
        initView()
    }

    private fun initView() {
        // Both values are set before the spinner's listener is attached, since a Spinner reports
        // its first selection on layout and that starts a search.
        eventExplorelViewModel.accessToken = "Bearer " + IdentityManager.getAccessToken(this)
        eventExplorelViewModel.selectedSortValue = UtilsMethod.returnSortFilterValue(UtilsMethod.selectedSortFilter)

        paginationAdapter = PaginationAdapter(this, commonViewModel, this)
        val layoutManager = LinearLayoutManager(this)
        binding.cameraEventList.layoutManager = layoutManager
        binding.cameraEventList.adapter = paginationAdapter
        binding.cameraEventList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling down to the last row asks for the next page, while the server has more.
                if (dy > 0 && !eventExplorelViewModel.isLoading && !eventExplorelViewModel.isLastPage &&
                    layoutManager.findLastVisibleItemPosition() >= paginationAdapter.itemCount - 1
                ) {
                    // Set before the request so further scroll callbacks do not ask again; the
                    // result and error observers clear it.
                    eventExplorelViewModel.isLoading = true
                    paginationAdapter.addLoadingFooter()
                    eventExplorelViewModel.getCameraEvents()
                }
            }
        })

        // The activity takes the adapter's Apply, Edit and Delete actions in onItemSelected.
        filterAdapter = FilterAdapter(commonViewModel.filterList, this)
        binding.filterList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.filterList.adapter = filterAdapter

        // Values and labels are two arrays matched by index, so spinner position 2 reads
        // periodValues[2]; the values array must be at least as long as the labels.
        periodValues = resources.getIntArray(R.array.event_explorer_period_values_mins)
        binding.timelineToggle.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.event_explorer_period_labels)
        )
        binding.timelineToggle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedPeriod = periodValues[position]
                clearResults()
                eventExplorelViewModel.calculateStartTime(selectedPeriod, commonViewModel.filterList)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.backIcon.setOnClickListener { onBackPressed() }
        binding.backImage.setOnClickListener { onBackPressed() }
        binding.dateFilter.setOnClickListener { pickCustomRange() }
        // Both open CreateFilterActivity; the action extra picks its mode, and the callBack extra
        // of its result is handled in onActivityResult.
        binding.filterIcon.setOnClickListener { openCreateFilter(Constant.ACTION_SIMPLE_FILTER) }
        binding.addImage.setOnClickListener { openCreateFilter(Constant.ACTION_ADD) }

        observeViewModels()
        // the event kinds' colours that the rows' chips read
        Model.getInstance().callHardwareColor()
        // The reply comes back through featuresLiveData, which shows either the list or the
        // recording-disabled layout.
        commonViewModel.getFeatures()
        loadFilters()
    }

    private fun loadFilters() {
        // Runs on GlobalScope, so it is not cancelled with the activity; the filters come back
        // through createdFilterListLiveData.
        GlobalScope.launch { commonViewModel.getCreatedFilter() }
    }

    /**
     * Empties the list (and the shared list EventPlayer steps through) before a new search, which
     * starts from the first page.
     */
    private fun clearResults() {
        paginationAdapter.clearAll()
        UtilsMethod.searchEventList.clear()
        // The paging cursor is cleared so no cursor from the previous search is carried into the
        // new one.
        eventExplorelViewModel.XnextPage = ""
        eventExplorelViewModel.isLastPage = false
        eventExplorelViewModel.isLoading = false
        // The no-data message stays hidden until the new search reports no_data again.
        binding.noDataTextView.visibility = View.GONE
    }

    /**
     * Asks for the first and the last day of the span; the search covers both days whole.
     */
    private fun pickCustomRange() {
        // Dates use the user's timezone from UtilsMethod, not the device's, for the picker's
        // default day and for the span.
        val now = Calendar.getInstance(UtilsMethod.returnUserTimeZone())
        DatePickerDialog(this, { _, year, month, day ->
            val start = Calendar.getInstance(UtilsMethod.returnUserTimeZone())
            // The second dialog opens on the start day chosen; picking 3 then 5 March searches
            // from 3 March 00:00:00 to 5 March 23:59:59.
            start.set(year, month, day, 0, 0, 0)
            DatePickerDialog(this, { _, endYear, endMonth, endDay ->
                val end = Calendar.getInstance(UtilsMethod.returnUserTimeZone())
                end.set(endYear, endMonth, endDay, 23, 59, 59)
                // An end day before the start day is ignored with no search and no message.
                if (!end.before(start)) {
                    clearResults()
                    eventExplorelViewModel.selectedCustomDate(start, end)
                }
            }, year, month, day).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun openCreateFilter(action: String) {
        val intent = Intent(this, CreateFilterActivity::class.java)
        intent.putExtra("action", action)
        startActivityForResult(intent, REQUEST_CREATE_FILTER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than OK, such as leaving CreateFilterActivity with back, leaves the list
        // as it is.
        if (requestCode != REQUEST_CREATE_FILTER || resultCode != Activity.RESULT_OK) {
            return
        }
        when (data?.getStringExtra("callBack")) {
            Constant.ACTION_SIMPLE_FILTER -> {
                // The simple filter (and its sort order) replaces the saved filters' choice.
                eventExplorelViewModel.simpleFilterApply = true
                eventExplorelViewModel.selectedSortValue = UtilsMethod.returnSortFilterValue(UtilsMethod.selectedSortFilter)
                clearResults()
                eventExplorelViewModel.applyFilterWithApplyValue()
            }
            // A new or edited filter reloads the saved list; its observer then searches again
            // unless the simple filter is applied.
            Constant.ACTION_ADD, Constant.ACTION_EDIT -> loadFilters()
        }
    }

    private fun observeViewModels() {
        eventExplorelViewModel.getSearchEventResult().observe(this) { event ->
            val items = event.contentIfNotHandled ?: return@observe
            paginationAdapter.removeLoadingFooter()
            eventExplorelViewModel.isLoading = false
            // No cursor in the reply means this was the last page.
            eventExplorelViewModel.isLastPage = eventExplorelViewModel.XnextPage.isEmpty()
            paginationAdapter.addAll(items)
            binding.noDataTextView.visibility = View.GONE
            showProgress(false, "")
        }

        eventExplorelViewModel.getLoadingProgressData().observe(this) { event ->
            showProgress(event.peekContent(), getString(R.string.loading_text))
        }

        eventExplorelViewModel.getApiErrorMessage().observe(this) { event ->
            val message = event.contentIfNotHandled ?: return@observe
            showProgress(false, "")
            paginationAdapter.removeLoadingFooter()
            eventExplorelViewModel.isLoading = false
            // no_data ends paging; the empty message appears only when no earlier page is shown,
            // so a second page with no data keeps the first 20 rows.
            if (message == "no_data") {
                eventExplorelViewModel.isLastPage = true
                if (paginationAdapter.isEmpty()) {
                    binding.noDataTextView.visibility = View.VISIBLE
                }
            }
        }

        eventExplorelViewModel.getApiErrorMessageResponse().observe(this) { event ->
            if (event.contentIfNotHandled == ResponseCode.UPGRADE_REQUIRED) {
                Model.getInstance().invokeAuthenticationFailureListeners()
            }
        }

        eventExplorelViewModel.getDownloadImageData().observe(this) { event ->
            showProgress(false, "")
            val image = event.contentIfNotHandled
            // A value already handled is skipped, while a null content means the download failed
            // and gets the failure toast.
            if (image == null && event.peekContent() != null) return@observe
            if (image != null) {
                // The file name carries the event's start as an ISO 8601 stamp after "Cloud_AI_".
                saveImage(image, "Cloud_AI_${CommonMethods.returnISO8601DateTimeStamp(downloadItem?.start)}")
            } else {
                Toast.makeText(this, getString(R.string.image_download_fail_message), Toast.LENGTH_SHORT).show()
            }
        }

        commonViewModel.createdFilterListLiveData.observe(this) { event ->
            val filters = event.contentIfNotHandled ?: return@observe
            showProgress(false, "")
            filterAdapter.notifyAdapter(filters)
            // While the simple filter is in use, a reload of the saved filters only redraws them
            // and leaves the results.
            if (!eventExplorelViewModel.simpleFilterApply) {
                clearResults()
                eventExplorelViewModel.calculateStartTime(selectedPeriod, filters)
            }
        }

        commonViewModel.loadingProgressData.observe(this) { event ->
            showProgress(event.peekContent(), getString(R.string.loading_text))
        }

        commonViewModel.apiErrorMessageResponse.observe(this) { event ->
            showProgress(false, "")
            if (event.contentIfNotHandled == ResponseCode.UPGRADE_REQUIRED) {
                Model.getInstance().invokeAuthenticationFailureListeners()
            }
        }

        commonViewModel.featuresLiveData.observe(this) {
            // Viewers take the playback right of their account; the others the recording feature.
            val recordingAllowed = if (UtilsMethod.returnUserType().equals("VIEWER", true)) {
                commonViewModel.recordingStatus
            } else {
                commonViewModel.returnRecordingStatus()
            }
            // Exactly one of the two layouts is shown, chosen by the same flag.
            binding.recordingDisableLayout.visibility = if (recordingAllowed) View.GONE else View.VISIBLE
            binding.mainLayout.visibility = if (recordingAllowed) View.VISIBLE else View.GONE
            paginationAdapter.notifyDataSetChanged()
        }

        commonViewModel.matchedJobIdDataLiveData.observe(this) { event ->
            showProgress(false, "")
            // The export job matched for the download goes to the media model; with no media model
            // nothing starts.
            Model.getInstance().mediaModel?.startDownloading(event.contentIfNotHandled)
        }

        commonViewModel.apiErrorMessage.observe(this) { event ->
            showProgress(false, "")
            if (event.contentIfNotHandled == UtilsMethod.NO_VIDEO_FOUND) {
                Log.e(TAG, getString(R.string.no_job_find))
            }
        }
    }

    // FilterItemListener

    override fun onItemSelected(filterItem: FilterResponse, action: String) {
        when (action) {
            // Applying a saved filter turns the simple filter off, so later reloads of the saved
            // filters search with them again.
            Constant.ACTION_Apply -> {
                eventExplorelViewModel.simpleFilterApply = false
                commonViewModel.setSelectedValueForFilterList(filterItem)
                filterAdapter.notifyAdapter(commonViewModel.filterList)
                clearResults()
                eventExplorelViewModel.applyFilter(commonViewModel.filterList)
            }
            Constant.ACTION_EDIT -> {
                // The filter to edit goes through the shared UtilsMethod field; the intent carries
                // only the action.
                UtilsMethod.selectedFilter = filterItem
                openCreateFilter(Constant.ACTION_EDIT)
            }
            Constant.ACTION_DELETE -> commonViewModel.deleteFilter(filterItem)
        }
    }

    // EventExplorerInterface

    override fun eventImageClick(item: SearchEventListItem, position: Int) {
        // The event and its index go through shared UtilsMethod fields; the intent carries no
        // extras.
        UtilsMethod.selectedSearchEventItemPosition = position
        UtilsMethod.selectedSearchEventItem = item
        startActivity(Intent(this, EventPlayer::class.java))
    }

    /**
     * Cloud AI events offer the clip or the image in a popup; others download the clip.
     */
    override fun clickOnDownloadButton(item: SearchEventListItem?, position: Int, view: View) {
        val event = item ?: return
        downloadItem = event
        // A cloudAi value of "{}", an empty JSON object, marks an event without cloud AI data.
        if (event.cloudAi != "{}") {
            showDownloadPopup(view)
        } else {
            startDownload(false)
        }
    }

    private fun showDownloadPopup(anchorView: View) {
        val inflater = anchorView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.event_popup, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.showAsDropDown(anchorView)
        popupView.findViewById<TextView>(R.id.downloadEvent).setOnClickListener {
            popupWindow.dismiss()
            startDownload(false)
        }
        popupView.findViewById<TextView>(R.id.downloadEventImage).setOnClickListener {
            popupWindow.dismiss()
            startDownload(true)
        }
        popupView.findViewById<TextView>(R.id.cancelText).setOnClickListener { popupWindow.dismiss() }
    }

    private fun startDownload(image: Boolean) {
        // Kept in a field so that onRequestPermissionsResult, which may run later, resumes the
        // same kind of download.
        cloudAiImageDownload = image
        if (askForPermission()) {
            submitDownload()
        }
    }

    /**
     * The image goes through the cloud AI image request; the clip through an export job, widened
     * by 2 s on each side unless the event was recorded by a trigger.
     */
    private fun submitDownload() {
        val event = downloadItem ?: return
        if (cloudAiImageDownload) {
            showProgress(true, getString(R.string.please_wait))
            eventExplorelViewModel.downloadCloudImageAi(event)
        } else {
            // Both times in ms: a continuous event from 10:00:00 to 10:00:30 is exported from
            // 09:59:58 to 10:00:32, sent in whole seconds.
            var start = CommonMethods.returnISO8601FullTimeStamp(event.start)
            var end = CommonMethods.returnISO8601FullTimeStamp(event.end)
            if (event.recordMode != "triggered") {
                start -= 2000
                end += 2000
            }
            // Without a camera id no export job starts and no progress spinner shows.
            val cameraId = event.camera?.id ?: return
            showProgress(true, getString(R.string.api_request_message))
            commonViewModel.type = "Recording"
            commonViewModel.downloadMediaTask(cameraId, start / 1000, end / 1000)
        }
    }

    /**
     * True when the storage permission is held; otherwise it is asked for (after a rationale when
     * the system wants one) and the download goes on in onRequestPermissionsResult.
     */
    private fun askForPermission(): Boolean {
        // From API 33 (TIRAMISU) the check is for READ_MEDIA_IMAGES and the request is
        // CommonMethods.permissions(); below it, write access to shared storage is both checked
        // and asked for.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE
        val request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            CommonMethods.permissions() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // With no rationale wanted, the system prompt shows at once; otherwise the user sees the
        // alert first, and declining it asks for nothing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, request, PERMISSION_REQUEST_RW_EXTERNAL_STORAGE)
        } else {
            showDecisionAlert(getString(R.string.label_alert_write_permission_required_title),
                getString(R.string.label_alert_write_permission_required_message),
                CCOKDialog.CCTwoButtonDialogResult { selectedOK ->
                    if (selectedOK) {
                        ActivityCompat.requestPermissions(this, request, PERMISSION_REQUEST_RW_EXTERNAL_STORAGE)
                    }
                })
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_RW_EXTERNAL_STORAGE) {
            // Only the first result is checked, the one for the first permission in the request.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes with the kept downloadItem and cloudAiImageDownload.
                submitDownload()
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Saves the image to the Pictures collection (through MediaStore from API 29 on).
     */
    private fun saveImage(image: Bitmap, eventName: String) {
        try {
            val out: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, eventName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                out = if (uri != null) contentResolver.openOutputStream(uri) else null
            } else {
                // Below API 29 the file is written straight into the public Pictures folder, which
                // needs the write permission asked for above.
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                out = FileOutputStream(File(imagesDir, "$eventName.jpeg"))
            }
            // use closes the stream; saved is true only when a stream was opened and compress
            // reports success, at quality 100.
            val saved = out?.use { image.compress(Bitmap.CompressFormat.JPEG, 100, it) } == true
            val message = if (saved) R.string.image_download_message else R.string.image_download_fail_message
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "saveImage=>${e.message}")
            Toast.makeText(this, getString(R.string.image_download_fail_message), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showProgress(show: Boolean, message: String) {
        if (show) {
            showRefreshSpinner(getString(R.string.loading_text), message)
        } else {
            hideRefreshSpinner(message, null)
        }
    }

    companion object {
        /**
         * Separate codes, so onActivityResult and onRequestPermissionsResult each act only on
         * their own reply.
         */
        private const val REQUEST_CREATE_FILTER = 1
        private const val PERMISSION_REQUEST_RW_EXTERNAL_STORAGE = 2
    }
}
