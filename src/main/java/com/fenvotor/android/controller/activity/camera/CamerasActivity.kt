/*
 * Shows the user's cameras in a swipeable pager with one page for all cameras and, when camera
 * labels are enabled, one more page per label. On creation it resets the user model, requests the
 * user id from the server and then asks for the user's access rights, whose results come back
 * through observed live data and rebuild the side drawer. Camera refreshes reach it through
 * onRefreshStart, onRefreshStateUpdated and onRefreshFinish. The pager, called the book here, is
 * rebuilt by refreshBook only once dataLoaded() is true. Each page's labels and layout, the
 * current page and the timeline period are kept in CCUserDefaults under resource-string keys, with
 * the page id appended for the per-page values. The options menu offers adding a camera, choosing
 * the timeline period and a help tutorial.
 */
package com.fenvotor.android.controller.activity.camera

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.adapter.CCAdapterSection
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCFragmentStatePageAdapter
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCStatePageAdapterFragment
import com.fenvotor.android.controller.activity.MainAppBaseActivity
import com.fenvotor.android.controller.activity.adapter.MultiSelectableStringArrayAdapter
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.CamerasViewType
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel
import com.fenvotor.android.controller.activity.viewmodel.UserPermissionViewModel
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.Model.SubModel
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.model.user.User
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.retrofit.RetrofitClient
import com.fenvotor.android.utilities.CCColor
import com.fenvotor.android.utilities.CCReviewAppUtil
import com.fenvotor.android.utilities.CCUserDefaults
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.view.CCModalSearchView
import com.fenvotor.android.view.CCSingleFingerViewPager
import com.fenvotor.android.view.camera.page.CCCamerasPagePinchViewTutorial
import com.joanzapata.iconify.widget.IconTextView
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import okhttp3.ResponseBody
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The authentication failure listener is registered only between onResume and onPause, and the
 * new-permission listener is added once in initView. Every fragment-wide operation goes through
 * the pager adapter's fragments one index at a time.
 */
class CamerasActivity : MainAppBaseActivity(), MultiSelectableStringArrayAdapter.MultiSelectableStringArrayAdapterListener, Model.AuthenticationFailureListener, UserModel.RefreshNewUserPermission {
    override fun supportedInterfaceOrientations(): Int {
        return -1
    }

    override fun reportSelection() {

    }

    /**
     * Request code passed with the notification permission request. onRequestPermissionsResult
     * only forwards to super and does not check it.
     */
    val POST_NOTI_CODE = 99
    /**
     * Set in initView from the layout. It is passed to each fragment's cleanup and to every
     * adapter reload.
     */
    var mPager: CCSingleFingerViewPager? = null
    /**
     * Stays null until refreshBook first runs with dataLoaded() true. That is why every loop over
     * fragments checks it first.
     */
    var mPagerAdapter: CamerasPageAdapter? = null
    var menuItemMoreOptions: SubMenu? = null
    var menuItemMoreOptionsAddCamera: MenuItem? = null
    var menuItemMoreOptionsChangeTimelineFreq: SubMenu? = null
    var menuItemMoreOptionsChangeTimelineFreq1Hour: MenuItem? = null
    var menuItemMoreOptionsChangeTimelineFreq24Hours: MenuItem? = null
    var menuItemMoreOptionsChangeTimelineFreq48Hours: MenuItem? = null
    var menuItemMoreOptionsChangeTimelineFreq6Hours: MenuItem? = null
    var menuItemMoreOptionsChangeTimelineFreqOff: MenuItem? = null
    var menuItemMoreOptionsHelp: MenuItem? = null
    private var tag = "CamerasActivity"
    /**
     * Read from the launch intent in initView. While true, onRefreshStateUpdated ignores updates.
     * onRefreshFinish clears it after trying to open the camera named in the intent, so only the
     * first completed load acts on it.
     */
    var notification = false
    /**
     * Makes the completion work in onRefreshFinish run once per refresh. It is reset in
     * onRefreshStart and in onResume when a refresh is already under way, and set after the book
     * is rebuilt.
     */
    private var notifiedRefresh = false
    /**
     * onCreateOptionsMenu runs again on every invalidateOptionsMenu. This flag makes sure the
     * group selector is shifted by 64 pixels only the first time.
     */
    private var setOffset = false
    /**
     * Set to true only for the span of the refreshBook call inside onRefreshFinish.
     */
    private var showHideSpinner = false

    /**
     * The stored period toggle index holds these values: OFF is -1 and the four periods are 0 to
     * 3. onOptionsItemSelected writes them, and togglePeriodSelectionMenuItem maps them back to
     * the menu items.
     */
    enum class PeriodSelectionId(val value: Int) {
        TIMELINE_FREQ_OFF(-1),
        TIMELINE_FREQ_1_HRS(0),
        TIMELINE_FREQ_6_HRS(1),
        TIMELINE_FREQ_24_HRS(2),
        TIMELINE_FREQ_48_HRS(3)
    }

    /**
     * One pager page, identified by an id that is either CAMERAS_PAGE_ALL_CAMERAS_ID or a camera
     * label id. It holds the activity only through a WeakReference. Once that reference is
     * cleared, the setters update just the page's own fields and nothing is persisted. Pages sort
     * by title.
     */
    inner class CamerasPage(
        val parent: WeakReference<CamerasActivity>,
        val title: String,
        val id: String,
        private var labels: Set<CameraLabel>?
    ) : Comparable<CamerasPage> {
        /**
         * Cached layout for the page. NONE means it has not been resolved yet, and
         * getCamerasViewType fills it in on first use.
         */
        var camerasViewType: CamerasViewType = CamerasViewType.NONE
        override fun compareTo(other: CamerasPage): Int {
            return title.compareTo(other.title)
        }

        /**
         * Builds a new list on every read. It is empty when labels is null. Its order follows the
         * set's iteration order, and that set is a HashSet when it comes from getLabelsForPage.
         */
        val cameraLabelIds: List<String?>
            get() {
                val cameraLabelIds: MutableList<String?> = ArrayList()
                if (labels != null) {
                    for (label in labels!!) {
                        cameraLabelIds.add(label.labelId)
                    }
                }
                return cameraLabelIds
            }
        val cameraLabelTitles: List<String?>
            get() {
                val cameraLabelTitles: MutableList<String?> = ArrayList()
                if (labels != null) {
                    for (label in labels!!) {
                        cameraLabelTitles.add(label.labelName)
                    }
                }
                return cameraLabelTitles
            }

        /**
         * Resolves the layout lazily. The first call while the cache is NONE reads the stored
         * layout for this page id, or the default for size, and caches it. Later calls ignore
         * size. Example: the first call with size 4 and nothing stored gives HALF, and a later
         * call with size 7 still returns HALF.
         */
        fun getCamerasViewType(size: Int): CamerasViewType {
            var ret = camerasViewType
            if (ret == CamerasViewType.NONE) {
                val parent = parent.get()
                if (parent != null) {
                    ret = parent.getCamerasViewForPage(id, size)
                    camerasViewType = ret
                }
            }
            return ret
        }

        /**
         * Updates the cache and persists the layout's ordinal under this page's id through the
         * activity.
         */
        fun setCamerasView(camerasView: CamerasViewType) {
            camerasViewType = camerasView
            val parent = parent.get()
            if (parent != null) {
                parent.setCamerasViewForPage(id, camerasView)
            }
        }

        /**
         * Replaces the page's labels. Through the activity it also stores their ids under this
         * page's id and tells every fragment to refresh its cameras.
         */
        fun setLabels(labels: Set<CameraLabel>) {
            this.labels = labels
            val parent = parent.get()
            if (parent != null) {
                parent.setLabelsForPage(id, labels)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_screen_slide
    override fun getSideMenuCellType(): MainAppBaseActivity.SideMenuCellType =
        MainAppBaseActivity.SideMenuCellType.SideMenuCellType_Cameras

    override fun refreshOnForground(): Boolean {
        return true
    }

    override fun hideSpinnerOnPause(): Boolean {
        return false
    }

    /**
     * Called by UserModel through the listener added in initView. It reruns the access-rights
     * request for the current user uuid.
     */
    override fun refreshUserPermission() {
        callAclApi()
    }

    val userPermissionViewModel: UserPermissionViewModel by viewModel()
    val userGroupViewModel: UserGroupViewModel by viewModel()
    /**
     * Order matters here. The user model is cleared before the view model is attached and the
     * refresh starts, and the listener is added afterwards. getUserId_2 runs last, and its
     * response chains into callAclApi. The observer is attached before any result can arrive.
     */
    fun initView() {
        // Each creation starts the shared saved-event list empty again.
        CommonMethods.eventSavedLis = ArrayList()

        mPager = findViewById<View>(R.id.pager) as CCSingleFingerViewPager
        if (actionBar != null) {
            actionBar!!.title = ""
        }
        // The notification flag is read with the key taken from a string resource.
        // Bundle.getBoolean returns false when the key is absent.
        if (intent.extras != null) {
            val extras = intent.extras
            notification = extras!!.getBoolean(resources.getString(R.string.notification_received))
        }
        checkForPostNotificationPermission()
        observViewModel()
        refreshSide()

        model.getUserModel().clear()
        model.getUserModel().initUserGroupViewModel(userGroupViewModel)
        model.getUserModel().refresh()
        model.getUserModel().addNewPermissionListener(this)

        // Clears the camera-model refreshing state, so the first refresh decision in onResume does
        // not see a stale flag from an earlier screen.
        model.clearCameraModelRefreshing()

        getUserId_2()
    }

    /**
     * Each emission of the permission live data clears the user model's refresh flag and rebuilds
     * the drawer. Because it observes with this activity as owner, emissions stop when the
     * activity is destroyed.
     */
    private fun observViewModel() {
        userPermissionViewModel.getUserPermissionLiveData().observe(this) {
            Log.e(tag, " Observer=>")
            model.getUserModel().clearUserModelRefresh()
            refreshDrawerItems()
        }
    }

    /**
     * Sends an asynchronous request with the device id and a bearer header built from the stored
     * access token. Only an HTTP 200 reply is handled. Its JSON is parsed, the uuid is stored
     * through CommonMethods.setUserUuid, the user id becomes CommonMethods.globalUserId, and then
     * callAclApi runs. Other status codes and network failures change nothing.
     */
    private fun getUserId_2() {
        val token = "Bearer " + IdentityManager.getAccessToken(
            this@CamerasActivity
        )
        val device_id = IdentityManager.getDeviceId(this@CamerasActivity)
        val objectCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).getMyApi().getUserId(device_id, token)
        objectCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val res = response.body()
                // Retrofit's body() is null for non-2xx replies, and ResponseBody.string()
                // consumes the stream, so the body is read exactly once here.
                val jsonData = res?.string()
                if (response.code() == 200) {

                    val jsonObject = JSONObject(jsonData)
                    Log.e(tag, "userResponse=>$jsonObject")
                    val user_id = jsonObject.getString(Constant.USER_ID)
                    // The uuid must be stored before callAclApi, because callAclApi reads it back
                    // from CommonMethods.userUuid.
                    CommonMethods.setUserUuid(jsonObject)
                    if (user_id != null) {
                        CommonMethods.globalUserId = user_id
                        callAclApi()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

        })
    }

    /**
     * Uses whatever uuid CommonMethods holds at call time and passes the user model along. The
     * result comes back through the live data observed in observViewModel, not through a return
     * value.
     */
    fun callAclApi() {
        val userUuid: String = CommonMethods.userUuid

        val userModel: UserModel = model.getUserModel()
        userPermissionViewModel.getUserAclApi(userUuid, userModel)

    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on. The prompted
     * flag is saved before the request, so the request is made at most once while that stored
     * value lasts.
     */
    private fun checkForPostNotificationPermission() {
        if (UtilsMethod.getNotificationDialogPromptValue() == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            UtilsMethod.saveValueForNotificationPermission()
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), POST_NOTI_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns false when the model or its user is not available yet.
     */
    fun isAdmin(): Boolean {
        val user: User? = model?.getUserModel()?.user
        return if (user != null) user.isUSerAdminOrOwnerType else false
    }

    /**
     * Resets notifiedRefresh so the next completion rebuilds the book. It detaches every fragment
     * and queues an adapter reload with no sections on the UI thread, so stale cameras are not
     * shown while loading.
     */
    override fun onRefreshStart() {
        super.onRefreshStart()
        notifiedRefresh = false
        cleanup(true)
        Log.e(
            "updateCamera=>",
            "onRefreshStart    " + System.currentTimeMillis()
        )
        showRefreshSpinner(
            resources.getString(R.string.label_loading),
            resources.getString(R.string.label_refreshing_cameras)
        )
    }

    /**
     * Does the completion work only when dataLoaded() holds and it has not already run for this
     * refresh. It hides the spinner, handles a pending notification, tells each fragment the
     * refresh finished, then rebuilds the book and marks the refresh as handled.
     */
    override fun onRefreshFinish() {
        super.onRefreshFinish()
        Log.e(
            "updateCamera=>",
            "onRefreshFinish    " + System.currentTimeMillis() + "=>" + dataLoaded()
                .toString() + ""
        )
        if (dataLoaded() && !notifiedRefresh) {
            hideRefreshSpinner(
                application.getString(R.string.cameras_page_refresh_complete),
                application.getString(R.string.label_refreshing_cameras),
                true,
                0.5f
            )
            // Opens the timeline only if the camera named by the hash in the intent is in the
            // loaded list. The flag is cleared either way, so a later refresh does not reopen it.
            if (notification && intent.extras != null) {
                val extras = intent.extras
                val camera_hash = extras!!.getString(resources.getString(R.string.key_camera_hash))
                val camera = model.getCameraModel().getCameraForHash(camera_hash)
                if (model.getCameraModel().getCameraList().contains(camera)) {
                    val intent = Intent(this@CamerasActivity, TimelineActivity::class.java)
                    intent.putExtra(
                        resources.getString(R.string.key_camera_hash),
                        getIntent().extras!!.getString("key_camera_hash")
                    )
                    startActivity(intent)
                    overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
                }
                notification = false
            }
            // Fragments are told about completion before refreshBook replaces the adapter and its
            // fragments.
            if (mPagerAdapter != null) {
                val nPages = mPagerAdapter!!.count
                for (iPage in 0 until nPages) {
                    val camerasFragment =
                        mPagerAdapter!!.fragmentAtIndex(iPage) as CamerasFragment?
                    camerasFragment?.onRefreshFinish()
                }
            }
            showHideSpinner = true
            refreshBook()
            showHideSpinner = false
            notifiedRefresh = true
        } else if (!notifiedRefresh && !model.isCameraModelRefreshing() && !model.getCameraModel().isCameraDataLoaded) {
            // When camera data is not yet loaded and no camera refresh is running, a new refresh
            // is started, and its finish lands here again. The book is only built once
            // dataLoaded() holds, and notifiedRefresh stops a second finish from rebuilding it twice.
            refresh()
        }
    }

    /**
     * While a notification launch is pending, updates are ignored. Otherwise fragments are told,
     * with a null argument, only for camera updates or for the submodels that add-camera
     * availability depends on.
     */
    override fun onRefreshStateUpdated(state: SubModel) {
        super.onRefreshStateUpdated(state)
        if (notification) {
            return
        }
        if (state == SubModel.CAMERA || isAddCameraDependentOn(state)) {
            if (mPagerAdapter != null) {
                val nPages = mPagerAdapter!!.count
                for (iPage in 0 until nPages) {
                    val camerasFragment =
                        mPagerAdapter!!.fragmentAtIndex(iPage) as CamerasFragment?
                    camerasFragment?.onRefreshStateUpdated(null)
                }
            }
        }
    }

    /**
     * Lists the submodels whose loading affects whether a camera can be added: USER,
     * ADD_CAMERA_XML and SCHEDULE.
     */
    private fun isAddCameraDependentOn(subModel: SubModel): Boolean {
        return subModel == SubModel.USER ||
                subModel == SubModel.ADD_CAMERA_XML ||
                subModel == SubModel.SCHEDULE
    }

    /**
     * True only when no camera refresh or change is being processed and camera data is loaded. If
     * the account supports labels, the labels must also be loaded. Example: labels supported but
     * not yet loaded gives false, so refreshBook does nothing.
     */
    fun dataLoaded(): Boolean {
        var isLoaded =
            !model.isCameraModelRefreshing() && !model.getCameraModel().isProcessingChange() && model.getCameraModel().isCameraDataLoaded
        return if (labelsSupported()) isLoaded && labelsEnabled() else isLoaded
    }

    /**
     * Calls cleanup on every fragment, then reloads the adapter with no sections. When
     * delayonUIThread is true the reload is queued with zero delay through CCUtils.runOnUIThread.
     * Otherwise it runs at once. Nothing happens while the adapter is null.
     */
    private fun cleanup(delayonUIThread: Boolean) {
        if (mPagerAdapter != null) {
            val nPages = mPagerAdapter!!.count
            for (iPage in 0 until nPages) {
                val camerasFragment =
                    mPagerAdapter!!.fragmentAtIndex(iPage) as CamerasFragment?
                camerasFragment?.cleanup(mPager)
            }
            if (delayonUIThread) {
                CCUtils.runOnUIThread(object : CCUtils.RunOnThreadCallback {
                    override fun run() {
                        mPagerAdapter!!.reload(null, mPager)
                    }
                }, 0)
            } else {
                mPagerAdapter?.reload(null, mPager)
            }
        }
    }

    /**
     * Clears the camera model before starting the camera refresh, and asks the media model for its
     * latest media with null arguments.
     */
    fun refresh() {
        model.getCameraModel().clear()
        model.mediaModel.loadLatestMedia(null, null)
        model.refreshCameras()
    }

    /**
     * Asks whether the add-camera XML is present and rebuilds the drawer when the answer comes,
     * whatever its value.
     */
    fun refreshSide() {
        model.addCameraControlModel.isCameraXmlAdded(object : IsCameraXmlAdded {
            override fun isAddedStatus(status: Boolean) {
                Log.e("cameraAddedXml=>", status.toString())
                refreshDrawerItems()
            }
        })
    }

    /**
     * Callback through which refreshSide receives the add-camera XML status.
     */
    interface IsCameraXmlAdded {
        fun isAddedStatus(status: Boolean)
    }

    /**
     * Tells every current fragment to reload its cameras. It is used after a page's labels change.
     */
    private fun refreshCameras() {
        if (mPagerAdapter != null) {
            val nPages = mPagerAdapter!!.count
            for (iPage in 0 until nPages) {
                val camerasFragment =
                    mPagerAdapter!!.fragmentAtIndex(iPage) as CamerasFragment?
                camerasFragment?.refreshCameras()
            }
        }
    }

    /**
     * True only when user data is loaded, the schedule model is enabled or schedule data is
     * loaded, and getCameratypeList() is true. It decides whether the Add Camera menu item is
     * enabled.
     */
    fun isAddCameraEnabled(): Boolean {
        if (userDataLoaded) {
            if (model != null && model.getScheduleModel() != null && (model.getScheduleModel().isScheduleModelEnabled || scheduleDataLoaded)) {
                val cameratypeList = this.getCameratypeList();
                if (cameratypeList)
                    return true
            }
        }
        return false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs after super.onCreate, so the pager view can be found by id.
        initView()
    }

    /**
     * Detaches the fragments and reloads the adapter empty right away, without posting to the UI
     * thread.
     */
    override fun onStop() {
        super.onStop()
        cleanup(false)
    }

    /**
     * Builds label pages in the user's label order, then inserts the All Cameras page at index 0.
     * Example: labels A and B give [All cameras, A, B]. With labels disabled the list holds only
     * All cameras.
     */
    private fun createCamerasPages(): List<CamerasPage> {
        val camerasPages: MutableList<CamerasPage> = ArrayList()
        val activity = WeakReference(this)
        if (labelsEnabled()) {
            for (label in model.getUserModel().user.getCameraLabels()) {
                val labelName: String = label.labelName
                val labelId: String = label.labelId
                camerasPages.add(createPage(activity, labelName, labelId))
            }
        }
        camerasPages.add(0, createPage(activity, allCamerasPageName, CAMERAS_PAGE_ALL_CAMERAS_ID))
        return camerasPages
    }

    /**
     * All pages go into one section. Row i of section 0 is therefore page i, which is why the
     * lookups use indexPathForRow(i, 0).
     */
    private fun createSections(camerasPages: List<CamerasPage>): CCAdapterSections {
        val sections = CCAdapterSections()
        val section = CCAdapterSection()
        section.addEntries(camerasPages)
        sections.add(section)
        return sections
    }

    /**
     * The page's labels come from the ids stored for that page id, or from its default set.
     */
    private fun createPage(
        activity: WeakReference<CamerasActivity>,
        title: String,
        id: String
    ): CamerasPage {
        return CamerasPage(activity, title, id, getLabelsForPage(id))
    }

    /**
     * A label page's id is its label id, so by default it shows just that label. The All Cameras
     * page, matched ignoring case, gets an empty default set.
     */
    private fun defaultLabelsForPage(id: String): Set<String> {
        val defaultLabels: MutableSet<String> = HashSet()
        // All cameras contains all cameras therefore does not have a default.
        if (!id.equals(
                CAMERAS_PAGE_ALL_CAMERAS_ID,
                ignoreCase = true
            )
        ) {
            defaultLabels.add(id)
        }
        return defaultLabels
    }

    private val appName: String get() = application.getString(R.string.app_name)
    private val allCamerasPageName: String
        private get() = resources.getString(R.string.all_cameras_button_title)

    /**
     * Reads the stored label-id set for the page and resolves each id against the user's current
     * labels. Ids the user no longer has are dropped. Example: page "L1" with nothing stored uses
     * {"L1"} and yields one label if the user still has L1.
     */
    private fun getLabelsForPage(id: String): Set<CameraLabel> {
        val labels: MutableSet<CameraLabel> = HashSet()
        val resources = resources
        val defaultLabels = defaultLabelsForPage(id)
        for (labelId in CCUserDefaults.getObjectForKey(
            resources.getString(R.string.key_cameras_page_labels) + "_" + id,
            resources.getString(R.string.key_cameras_page_labels_value),
            defaultLabels
        ) as Set<String>) {
            // Each match is copied into a new CameraLabel carrying only the name and id.
            val cameraLabel = Model.getInstance().userModel.user.getCameraLabelById(labelId)
            if (cameraLabel != null) {
                val label = CameraLabel(cameraLabel.labelName, cameraLabel.labelId)
                labels.add(label)
            }
        }
        return labels
    }

    /**
     * Jumps to the first page whose title matches. The pages' titles are label names or the All
     * Cameras title.
     */
    private fun gotoPageWithTitle(pageTitle: String) {
        if (mPagerAdapter != null) {
            val index = mPagerAdapter!!.getPageIndexWithTitle(pageTitle)
            mPagerAdapter!!.setPage(index, true)
        }
    }

    /**
     * Only label ids are persisted. Names are looked up again against the user's labels on the
     * next read.
     */
    private fun setLabelsForPage(id: String, labels: Set<CameraLabel>) {
        val labelSet: MutableSet<String> = HashSet()
        for (label in labels) {
            labelSet.add(label.labelId)
        }
        CCUserDefaults.setObjectForKey(
            resources.getString(R.string.key_cameras_page_labels) + "_" + id,
            resources.getString(R.string.key_cameras_page_labels_value), labelSet
        )
        refreshCameras()
    }

    /**
     * The layout is stored as an enum ordinal, so reordering or inserting CamerasViewType
     * constants changes what already-stored values mean. The default is the ordinal chosen from
     * the camera count.
     */
    private fun getCamerasViewForPage(id: String, size: Int): CamerasViewType {
        val camerasViewTypeId = (CCUserDefaults.getObjectForKey(
            resources.getString(R.string.key_cameras_page_view_type) + "_" + id,
            resources.getString(R.string.key_cameras_page_view_type_value),
            getDefaultLayoutForSize(size).ordinal
        ) as Number).toInt()
        return CamerasViewType.values()[camerasViewTypeId]
    }

    /**
     * Maps camera count to a layout: 0 to 2 give FULL, 3 gives FULL_HALF_HALF, 4 gives HALF, 5 or
     * 6 give TWO_THIRD_ONE_THIRD_ONE_THIRD, and 7 or more keep ONE_THIRD.
     */
    private fun getDefaultLayoutForSize(size: Int): CamerasViewType {
        var ret = CamerasViewType.ONE_THIRD
        if (size < 3) {
            ret = CamerasViewType.FULL
        } else if (size == 3) {
            ret = CamerasViewType.FULL_HALF_HALF
        } else if (size == 4) {
            ret = CamerasViewType.HALF
        } else if (size == 5 || size == 6) {
            ret = CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD
        }
        return ret
    }

    private fun setCamerasViewForPage(id: String, camerasViewType: CamerasViewType) {
        CCUserDefaults.setObjectForKey(
            resources.getString(R.string.key_cameras_page_view_type) + "_" + id,
            resources.getString(R.string.key_cameras_page_view_type_value),
            camerasViewType.ordinal
        )
    }

    /**
     * Stored id of the last selected page. It defaults to the All Cameras id.
     */
    private val currentPage: String?
        private get() {
            return CCUserDefaults.getObjectForKey(
                getResources().getString(R.string.key_cameras_current_page),
                getResources().getString(R.string.key_cameras_current_page_value),
                CAMERAS_PAGE_ALL_CAMERAS_ID
            ) as String?
        }

    /**
     * Writes only when the stored id differs from the page id, compared ignoring case.
     */
    private fun setCurrentPage(page: CamerasPage) {
        val currentPage = currentPage
        if (currentPage != null && !currentPage.equals(page.id, ignoreCase = true)) {
            CCUserDefaults.setObjectForKey(
                getResources().getString(R.string.key_cameras_current_page),
                getResources().getString(R.string.key_cameras_current_page_value),
                page.id
            )
        }
    }

    /**
     * Stored period index. It defaults to CAMERAS_PAGE_DEFAULT_PERIOD_INDEX, which is the 1-hour
     * value 0.
     */
    fun getTogglePeriodSelection(): Int {
        return (CCUserDefaults.getObjectForKey(
            resources.getString(R.string.key_cameras_page_period_toggle_index),
            resources.getString(R.string.key_cameras_page_period_toggle_index_value),
            CAMERAS_PAGE_DEFAULT_PERIOD_INDEX
        ) as Number).toInt()
    }

    /**
     * Does nothing if the index is unchanged. Otherwise it stores the index, passes it to every
     * fragment, and invalidates the menu so the selected period is highlighted again.
     */
    fun setTogglePeriodSelection(periodToggleIndex: Int) {
        if (getTogglePeriodSelection() != periodToggleIndex) {
            CCUserDefaults.setObjectForKey(
                resources.getString(R.string.key_cameras_page_period_toggle_index),
                resources.getString(R.string.key_cameras_page_period_toggle_index_value),
                periodToggleIndex
            )
            if (mPagerAdapter != null) {
                val nPages = mPagerAdapter!!.count
                for (iPage in 0 until nPages) {
                    val camerasFragment =
                        mPagerAdapter!!.fragmentAtIndex(iPage) as CamerasFragment?
                    camerasFragment?.togglePeriodSelection(periodToggleIndex)
                }
            }
            invalidateOptionsMenu()
        }
    }

    // Highlights the dropdown text that matches the selected timeline period.
    override fun getDropdownTextColor(group: ViewGroup?): Int {
        // Starts with the enabled color and switches to the selected color if any TextView
        // anywhere in group shows the selected period item's title. group must be non-null
        // whenever a period item exists.
        var color = CCColor.getColor(
            this@CamerasActivity,
            R.color.main_app_dropdown_text_enabled
        )
        if (togglePeriodSelectionMenuItem != null) {
            for (view in getAllChildren(group!!)) {
                if (view is TextView) {
                    val menuText = view.text
                    if (menuText == togglePeriodSelectionMenuItem!!.title) {
                        color = CCColor.getColor(
                            this@CamerasActivity,
                            R.color.main_app_dropdown_text_selected
                        )
                    }
                }
            }
        }
        return color
    }

    /**
     * Flattens the view tree depth first and keeps only leaf views, so nested ViewGroups are not
     * in the result. Example: a group holding one layout with two TextViews returns those two
     * TextViews.
     */
    override fun getAllChildren(vg: ViewGroup): List<View> {
        val children = ArrayList<View>()
        val vgCount = vg.childCount
        for (i in 0 until vgCount) {
            val v = vg.getChildAt(i)
            if (v is ViewGroup) children.addAll(getAllChildren(v)) else children.add(v)
        }
        return children
    }

    private val sizeSelectorIconSize: Int
        /**
         * 44 density-independent pixels converted to pixels.
         */
        private get() = (FenvotorApplication.get().screenDensity * 44).toInt()
    private val sizeForPageSelector: Int
        /**
         * Screen width minus 100 density-independent pixels, in pixels.
         */
        private get() = FenvotorApplication.get()
            .getScreenSize(false).x - (FenvotorApplication.get().screenDensity * 100).toInt()

    /**
     * Runs on every invalidateOptionsMenu. It hides both right buttons, sets the group selector
     * title from the stored current page, and then builds the More Options menu from scratch.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (actionBar != null) {
            val rightButtonImageView = actionBar!!.customView.findViewById<View>(R.id.right_button)
            rightButtonImageView.visibility = View.GONE
            val rightButtonImageView2 = actionBar!!.customView.findViewById<View>(R.id.right_button_2)
            rightButtonImageView2.visibility = View.GONE
            val groupSelectorContainer =
                actionBar!!.customView.findViewById<ConstraintLayout>(R.id.groupSelectorContainer)
            if (groupSelectorContainer != null) {
                if (!setOffset) {
                    groupSelectorContainer.x = groupSelectorContainer.x + 64
                    setOffset = true
                }
                groupSelectorContainer.setOnClickListener { choosePageSelected() }
                val titleTextView =
                    actionBar!!.customView.findViewById<TextView>(R.id.title)
                val iconTextView =
                    actionBar!!.customView.findViewById<IconTextView>(R.id.groupSelectorIcon)
                titleTextView.setTextColor(resources.getColor(R.color.time_line_black_color))
                // A stored id that matches no current label gives null, and the title is left
                // empty.
                val cameraLabel: CameraLabel? = cameraLabelForGroupId(currentPage)
                if (cameraLabel != null) {
                    // Example: width 1080 and density 2 give 1080 - 200 - 88 = 792 pixels of title
                    // width.
                    titleTextView.maxWidth = sizeForPageSelector - sizeSelectorIconSize
                    titleTextView.text = cameraLabel.labelName
                    iconTextView.visibility =
                        if (labelsSupported()) View.VISIBLE else View.GONE
                    setTintOfChoosePage(R.color.navigation_bar_text_tint_color)
                    setAlphaOfChoosePage()
                } else {
                    titleTextView.text = ""
                }
            }
        }

        val inflater = menuInflater
        inflater.inflate(R.menu.empty_menu, menu)
        
        // The ids come from the companion constants, which onOptionsItemSelected matches against.
        menuItemMoreOptions = CCUtils.createSubMenu(
            this, resources, menu, 0,
            MENU_ITEM_ID_MORE_OPTIONS,
            0, R.string.emptyString, R.string.MORE_OPTIONS_FA_ICON,
            R.string.MORE_OPTIONS_IMAGE_NAME
        )
        if (menuItemMoreOptions != null) {

            
            menuItemMoreOptionsAddCamera = CCUtils.createMenuItem(
                this,
                resources,
                menuItemMoreOptions!!,
                0,
                MENU_ITEM_ID_MORE_OPTIONS_ADD_CAMERA,
                0,
                R.string.action_add_camera,
                R.string.APP_MENU_ADD_CAMERA_FA_ICON,
                R.string.APP_MENU_ADD_CAMERA_IMAGE_NAME
            )
            Log.e("isAddCameraEnabled=>",
                    "${isAddCameraEnabled()}=>$userDataLoaded=>${(model.getScheduleModel().isScheduleModelEnabled||scheduleDataLoaded)}=>$addCameraXmlLoaded"
            )
            // Enabled state is computed only when the menu is built. Later loading changes show up
            // only after the menu is invalidated.
            menuItemMoreOptionsAddCamera?.isEnabled =
                isAddCameraEnabled()
            menuItemMoreOptionsChangeTimelineFreq = CCUtils.createSubMenu(
                this, resources, menuItemMoreOptions!!, 0,
                MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ, 0,
                R.string.action_change_timeline_freq,
                R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
            )
            menuItemMoreOptionsHelp = CCUtils.createMenuItem(
                this,
                resources,
                menuItemMoreOptions!!,
                0,
                MENU_ITEM_ID_MORE_OPTIONS_HELP,
                0,
                R.string.action_help,
                R.string.APP_MENU_HELP,
                R.string.APP_MENU_HELP_IMAGE_NAME
            )
            if (menuItemMoreOptionsChangeTimelineFreq != null) {
                // Removes the submenu header, so only the period choices appear.
                menuItemMoreOptionsChangeTimelineFreq!!.clearHeader()
                menuItemMoreOptionsChangeTimelineFreqOff = CCUtils.createMenuItem(
                    this, resources, menuItemMoreOptionsChangeTimelineFreq!!, 0,
                    MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_OFF, 0,
                    R.string.label_cameras_period_last_off,
                    R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                // Every period choice is enabled. Which one is current is shown by the dropdown
                // color, not by disabling it.
                menuItemMoreOptionsChangeTimelineFreqOff?.isEnabled = true
                menuItemMoreOptionsChangeTimelineFreq1Hour = CCUtils.createMenuItem(
                    this, resources, menuItemMoreOptionsChangeTimelineFreq!!,
                    0, MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_1_HRS, 0,
                    R.string.label_cameras_period_last_hour,
                    R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                menuItemMoreOptionsChangeTimelineFreq1Hour?.isEnabled = true
                menuItemMoreOptionsChangeTimelineFreq6Hours = CCUtils.createMenuItem(
                    this, resources, menuItemMoreOptionsChangeTimelineFreq!!,
                    0, MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_6_HRS, 0,
                    R.string.label_cameras_period_last_6_hours,
                    R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                menuItemMoreOptionsChangeTimelineFreq6Hours?.isEnabled = true
                menuItemMoreOptionsChangeTimelineFreq24Hours = CCUtils.createMenuItem(
                    this, resources, menuItemMoreOptionsChangeTimelineFreq!!,
                    0, MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_24_HRS, 0,
                    R.string.label_cameras_period_last_24_hours,
                    R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                menuItemMoreOptionsChangeTimelineFreq24Hours?.isEnabled = true
                menuItemMoreOptionsChangeTimelineFreq48Hours = CCUtils.createMenuItem(
                    this, resources, menuItemMoreOptionsChangeTimelineFreq!!,
                    0, MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_48_HRS, 0,
                    R.string.label_cameras_period_last_2_days,
                    R.string.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    R.string.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                menuItemMoreOptionsChangeTimelineFreq48Hours?.isEnabled = true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each period item stores its PeriodSelectionId value. Ids not listed here go to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        val id = itemId
        if (id == MENU_ITEM_ID_MORE_OPTIONS_ADD_CAMERA) {
            startAddCameraActivity()
            return true

        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_OFF) {
            setTogglePeriodSelection(PeriodSelectionId.TIMELINE_FREQ_OFF.value)
            return true
        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_1_HRS) {
            setTogglePeriodSelection(PeriodSelectionId.TIMELINE_FREQ_1_HRS.value)
            return true
        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_6_HRS) {
            setTogglePeriodSelection(PeriodSelectionId.TIMELINE_FREQ_6_HRS.value)
            return true
        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_24_HRS) {
            setTogglePeriodSelection(PeriodSelectionId.TIMELINE_FREQ_24_HRS.value)
            return true
        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_48_HRS) {
            setTogglePeriodSelection(PeriodSelectionId.TIMELINE_FREQ_48_HRS.value)
            return true
        } else if (id == MENU_ITEM_ID_MORE_OPTIONS_HELP) {
            showHelpDialog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showHelpDialog() {
        CCCamerasPagePinchViewTutorial.show(this)
    }

    /**
     * The All Cameras id gets a label built on the spot with the All Cameras title. Any other id
     * is searched in the user's labels, first match wins, and the result is null when there are no
     * labels or no match.
     */
    private fun cameraLabelForGroupId(id: String?): CameraLabel? {
        val cameraLabel: CameraLabel?
        if (id == CAMERAS_PAGE_ALL_CAMERAS_ID) {
            cameraLabel = CameraLabel(allCamerasPageName, CAMERAS_PAGE_ALL_CAMERAS_ID)
        } else {
            cameraLabel =
                if (model.getUserModel().user.cameraLabels != null) {
                    var found: CameraLabel? = null
                    for (label in model.getUserModel().user.cameraLabels) {
                        if (label.labelId == id) {
                            found = label
                            break
                        }
                    }
                    found
                } else {
                    null
                }
        }
        return cameraLabel
    }

    /**
     * Maps the stored period index to the menu item built for it. It is null before the menu
     * exists or for an index outside the enum, and then getDropdownTextColor keeps the enabled
     * color.
     */
    private val togglePeriodSelectionMenuItem: MenuItem?
        get() {
            var ret: MenuItem? = null
            when (getTogglePeriodSelection()) {
                PeriodSelectionId.TIMELINE_FREQ_OFF.value -> ret =
                    menuItemMoreOptionsChangeTimelineFreqOff
                PeriodSelectionId.TIMELINE_FREQ_1_HRS.value -> ret =
                    menuItemMoreOptionsChangeTimelineFreq1Hour
                PeriodSelectionId.TIMELINE_FREQ_6_HRS.value -> ret =
                    menuItemMoreOptionsChangeTimelineFreq6Hours
                PeriodSelectionId.TIMELINE_FREQ_24_HRS.value -> ret =
                    menuItemMoreOptionsChangeTimelineFreq24Hours
                PeriodSelectionId.TIMELINE_FREQ_48_HRS.value -> ret =
                    menuItemMoreOptionsChangeTimelineFreq48Hours
                else -> ret = null
            }
            return ret
        }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the
     * task instead of stacking a new one. The parent id tells the target where it was opened from.
     */
    fun startAddCameraActivity() {
        val intent = Intent(this, AddCameraStepOneActivity::class.java)
        intent.putExtra(
            resources.getString(R.string.key_parent_activity_id), getParentActivityId()
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
    }

    /**
     * With at most one page there is nothing to switch to, so the label editor opens if the user
     * may edit labels. Otherwise the page picker is shown.
     */
    fun choosePageSelected() {
        if (mPagerAdapter != null) {
            if (mPagerAdapter!!.count <= 1) {
                if (canEditLabels()) {
                    startEditLabelActivity()
                }
            } else {
                showPageSelector()
            }
        }
    }

    /**
     * Labels are supported only when the user's capability for camera labels equals the string
     * "1". It is false without a user.
     */
    private fun labelsSupported(): Boolean {
        val user: User? = model?.getUserModel()?.user
        return if (user != null) {
            user.isCapabilityMet(
                resources.getString(R.string.json_field_camera_labels_supported),
                "1"
            )
        } else false
    }

    /**
     * Editing labels needs both label support and an admin or owner user.
     */
    fun canEditLabels(): Boolean {
        return labelsSupported() && isAdmin()
    }

    fun startEditLabelActivity() {
        val intent = Intent(this, CameraGroupListActivity::class.java)
        intent.putExtra(
            resources.getString(R.string.key_parent_activity_id), getParentActivityId()
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
    }

    /**
     * The picker lists every page title except All Cameras. Its custom option returns to the All
     * Cameras page, and the manage option checks edit rights again before opening the editor.
     */
    private fun showPageSelector() {
        if (mPagerAdapter != null) {
            val cameraPageTitleList = mPagerAdapter!!.getPageTitleList(false)
            val currentPage = mPagerAdapter!!.currentPage() as CamerasPage?
            val currentLabelTitle: String? =currentPage?.title
            CCModalSearchView.show(this, cameraPageTitleList, currentLabelTitle, canEditLabels(),
                object : CCModalSearchView.CCModalSearchViewClickListener {
                    override fun onCustomClicked() {
                        gotoPageWithTitle(allCamerasPageName)
                    }

                    override fun onItemClick(item: String) {
                        gotoPageWithTitle(item)
                    }

                    override fun onManageLabelsClicked() {
                        if (canEditLabels()) {
                            startEditLabelActivity()
                        }
                    }

                })
        }
    }

    private fun setHasShownHelp() {
        CCUserDefaults.setObjectForKey(
            resources.getString(R.string.key_has_shown_cameras_page_help),
            resources.getString(R.string.key_has_shown_cameras_page_help_value),
            true
        )
    }

    /**
     * Defaults to false, so the first rebuild of the book shows the help tutorial.
     */
    private fun hasShownHelp(): Boolean {
        return CCUserDefaults.getObjectForKey(
            resources.getString(R.string.key_has_shown_cameras_page_help),
            resources.getString(R.string.key_has_shown_cameras_page_help_value),
            false
        ) as Boolean
    }

    private fun setHasCloudAi() {
        CCUserDefaults.setObjectForKey(
            resources.getString(R.string.key_has_shown_cameras_page_cloud),
            resources.getString(R.string.key_has_shown_cameras_page_cloud_value),
            true
        )
    }

    /**
     * Stored flag with its own keys, defaulting to false until setHasCloudAi writes true.
     */
    private fun hasShowCloudAi(): Boolean {
        return CCUserDefaults.getObjectForKey(
            resources.getString(R.string.key_has_shown_cameras_page_cloud),
            resources.getString(R.string.key_has_shown_cameras_page_cloud_value),
            false
        ) as Boolean
    }

    /**
     * Runs after every book rebuild. The first time it shows the tutorial and records that. Every
     * later time it hands the activity to CCReviewAppUtil.refreshRateDialog instead.
     */
    private fun doStartScreenLogic() {
        val activity = this
        CCUtils.runOnUIThread(object : CCUtils.RunOnThreadCallback {
            override fun run() {
                if (!hasShownHelp()) {
                    showHelpDialog()
                    setHasShownHelp()
                } else {
                    CCReviewAppUtil.refreshRateDialog(activity)
                }
            }
        })
    }

    /**
     * Replaces the title text with a tinted copy and colors the selector icon, when those views
     * exist.
     */
    private fun setTintOfChoosePage(tintColor: Int) {
        if (actionBar != null) {
            val titleTextView =
                actionBar!!.customView.findViewById<TextView>(R.id.title)
            val iconTextView =
                actionBar!!.customView.findViewById<IconTextView>(R.id.groupSelectorIcon)
            if (titleTextView != null) {
                titleTextView.text = CCColor.tintText(
                    this,
                    titleTextView.text,
                    tintColor
                )
            }
            if (iconTextView != null) {
                iconTextView.setTextColor(
                    CCColor.getColor(
                        this,
                        tintColor
                    )
                )
            }
        }
    }

    /**
     * Makes the title and selector icon fully opaque, when those views exist.
     */
    private fun setAlphaOfChoosePage() {
        if (actionBar != null) {
            val titleTextView =
                actionBar!!.customView.findViewById<TextView>(R.id.title)
            val iconTextView =
                actionBar!!.customView.findViewById<IconTextView>(R.id.groupSelectorIcon)
            if (titleTextView != null) {
                titleTextView.alpha = 1.0f
            }
            if (iconTextView != null) {
                iconTextView.alpha = 1.0f
            }
        }
    }

    public override fun onPause() {
        // Paired with the registration in onResume, so authentication failures are handled only
        // while the activity is in the foreground.
        model.removeAuthenticationFailureListener(this)
        super.onPause()
    }

    override fun onAuthenticationFailure() {
        authenticationFailureLogout()
    }

    /**
     * Unless the stop is caused by a configuration change, the adapter is reloaded with no
     * sections.
     */
    override fun onStop(isChangingConfigurations: Boolean) {
        if (!isChangingConfigurations) {
            if (mPagerAdapter != null) {
                mPagerAdapter!!.reload(null, mPager)
            }
        }
    }

    /**
     * After a configuration change the book is rebuilt at once. If a refresh is already running,
     * the spinner is shown and notifiedRefresh is reset so its finish still rebuilds. Otherwise a
     * new refresh is started.
     */
    public override fun onResume(isChangingConfigurations: Boolean) {
        model.addAuthenticationFailureListener(this)
        if (isChangingConfigurations) {
            refreshBook()
        } else if (model.isRefreshing()) {
            notifiedRefresh = false
            Log.e(
                "updateCamera=>",
                "onResume    " + System.currentTimeMillis()
            )
            showRefreshSpinner(
                resources.getString(R.string.label_loading),
                resources.getString(R.string.label_refreshing_cameras)
            )
        } else {
            refresh()
        }
    }

    /**
     * Does nothing until dataLoaded() is true. It detaches the old fragments, builds a fresh
     * adapter with newly created pages, and refreshes the menu when the adapter's current page
     * matches the stored one. Then it runs the start-screen logic.
     */
    private fun refreshBook() {
        Log.e("refresh==>","book")
        if (dataLoaded()) {
            cleanup(false)
            val pagerAdapter = CamerasPageAdapter(supportFragmentManager)
            mPagerAdapter = pagerAdapter
            pagerAdapter.reload(createSections(createCamerasPages()), mPager)
            val camerasPage = mPagerAdapter!!.currentPage() as CamerasPage?
            if (camerasPage != null) {
                if (camerasPage.id == currentPage) {
                    invalidateOptionsMenu()
                }
            }
            doStartScreenLogic()
        }
    }

    /**
     * Persists the page at this position as the current page and rebuilds the menu so the selector
     * title follows the swipe.
     */
    fun onPageSelected(position: Int) {
        if (mPagerAdapter != null) {
            val camerasPage =
                mPagerAdapter!!.objectAtIndexPath(CCIndexPath.CREATOR.indexPathForRow(position, 0)) as CamerasPage?
            if (camerasPage != null) {
                setCurrentPage(camerasPage)
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * Every row gets a new CamerasFragment. The starting page is found from the stored page id.
     */
    inner class CamerasPageAdapter(fm: FragmentManager) :
        CCFragmentStatePageAdapter(fm) {
        override fun fragmentForRowAtIndexPath(
            viewPager: ViewPager?,
            indexPath: CCIndexPath
        ): CCStatePageAdapterFragment? {
            return CamerasFragment.create()
        }

        override fun startingPage(): Int {
            val currentPage: Any? = this@CamerasActivity.currentPage
            // The stored id is looked up among the pages. Without a stored value it starts at
            // index 0.
            return if (currentPage != null) getPageIndexWithId(currentPage as String) else 0
        }

        /**
         * Linear search that returns the first index whose page id matches, or -1 when none does.
         */
        fun getPageIndexWithId(id: String): Int {
            var ret = -1
            val count = count
            for (i in 0 until count) {
                val page =
                    objectAtIndexPath(CCIndexPath.CREATOR.indexPathForRow(i, 0)) as CamerasPage?
                if (page != null && page.id == id) {
                    ret = i
                    break
                }
            }
            return ret
        }

        /**
         * Linear search that returns the first index with a matching title, or -1 when none does.
         */
        fun getPageIndexWithTitle(title: String): Int {
            var ret = -1
            val count = count
            for (i in 0 until count) {
                val page =
                    objectAtIndexPath(CCIndexPath.CREATOR.indexPathForRow(i, 0)) as CamerasPage?
                if (page != null && page.title == title) {
                    ret = i
                    break
                }
            }
            return ret
        }

        /**
         * With includeAll false, the All Cameras page is left out. Titles keep page order.
         */
        fun getPageTitleList(includeAll: Boolean): List<String> {
            val cameraPageTitleList: MutableList<String> = ArrayList()
            val count = count
            for (i in 0 until count) {
                val page =
                    objectAtIndexPath(CCIndexPath.CREATOR.indexPathForRow(i, 0)) as CamerasPage?
                if (page != null && (includeAll || page.id != CAMERAS_PAGE_ALL_CAMERAS_ID)) {
                    cameraPageTitleList.add(page.title)
                }
            }
            return cameraPageTitleList
        }
    }

    /**
     * True only when labels are supported, a user model exists and its camera labels have finished
     * loading.
     */
    private fun labelsEnabled(): Boolean {
        return labelsSupported() && model?.getUserModel() != null && model.getUserModel().isCameraLabelsLoaded()
    }

    /**
     * The menu ids must stay distinct, because onOptionsItemSelected tells items apart only by
     * them. CAMERAS_PAGE_ALL_CAMERAS_ID is both a page id and a suffix of stored keys.
     */
    companion object {
        const val CAMERAS_PAGE_ALL_CAMERAS_ID: String = "CAMERAS_PAGE_ALL_CAMERAS_ID"
        const val TAG: String = "CamerasActivity"
        const val MENU_ITEM_ID_MORE_OPTIONS: Int = 1
        const val MENU_ITEM_ID_MORE_OPTIONS_ADD_CAMERA: Int = 2
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ: Int = 3
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_OFF: Int = 4
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_1_HRS: Int = 5
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_6_HRS: Int = 6
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_24_HRS: Int = 7
        const val MENU_ITEM_ID_MORE_OPTIONS_CHANGE_TIMELINE_FREQ_48_HRS: Int = 8
        const val MENU_ITEM_ID_MORE_OPTIONS_HELP: Int = 9
        /**
         * The 1-hour period, stored value 0, is used when no period has been saved.
         */
        @JvmField
        val CAMERAS_PAGE_DEFAULT_PERIOD_INDEX: Int = PeriodSelectionId.TIMELINE_FREQ_1_HRS.value
    }
}
