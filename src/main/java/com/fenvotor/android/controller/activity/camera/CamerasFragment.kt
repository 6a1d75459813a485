/*
 * Shows one page of a paged camera browser as a mosaic grid of camera thumbnails, picking cameras
 * by the page's label ids and handing a tap on a camera to the timeline screen. The layout is
 * inflated by viewForRowAtIndexPath, wired in viewDidLoad, and the grid is built by
 * onBookRefreshed only once a first layout pass has set mosaicMargin. Model, media and snapshot
 * listeners are added in onResume and removed in onPause, and each of their callbacks funnels into
 * refreshCameras, which rebuilds the shared cameraList and redraws the grid. Thumbnails arrive
 * through CameraSnapshotManager callbacks and are matched to grid cells by camera hash. The
 * fragment also runs a timer that reloads the latest media, a period selector, an empty-state
 * panel, a grouping prompt and a slide-up notification center.
 */
package com.fenvotor.android.controller.activity.camera

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager
import com.fenvotor.android.Managers.Image.CCImageDownloadManager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCStatePageAdapterFragment
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.controller.activity.adapter.NotificationCenterArrayAdapter
import com.fenvotor.android.controller.activity.camera.CamerasActivity.CamerasPage
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Enums
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraList
import com.fenvotor.android.model.camera.CameraModel
import com.fenvotor.android.model.media.MediaModel
import com.fenvotor.android.model.notification.CCCustomNotification
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.utilities.CCCameraSortManager
import com.fenvotor.android.utilities.CCColor
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout
import com.fenvotor.android.view.CCSingleFingerViewPager
import com.fenvotor.android.view.mosaic.CCMosaic

import java.lang.ref.WeakReference
import java.util.Date

class CamerasFragment: CCStatePageAdapterFragment(), CameraModel.CameraModelUpdateListener, CameraModel.CameraModelErrorListener, MediaModel.MediaModelListener, CameraModel.CameraModelDeleteListener, UserModel.UserModelUpdateListener, CameraSnapshotManager.CameraSnapshotListener, CCMosaic.LayoutManagerListener, Model.RefreshListener {

    /**
     * Its layout manager is always cast to CameraGridLayoutManager; touch, refresh and cleanup
     * calls are forwarded through that cast.
     */
    private var gridView: RecyclerView? = null
    internal var camerasLayout: RelativeLayout? = null
    private var camerasOffNoticeLayout: RelativeLayout? = null
    private var noCamerasAddCameraLabel: TextView ? = null
    private var noCamerasAddCameraButton: Button? = null
    /**
     * Cleared in onPause and onRefreshStart, so the next media update reloads the selected period
     * instead of restarting the refresh timer.
     */
    private var mHasMediaLoaded: Boolean = false
    private var notificationsList: ArrayList<CCCustomNotification>? = null
    private var noCamerasLayout: RelativeLayout? = null
    private var cameraModel: CameraModel? = null
    private var model: Model? = null
    /**
     * One instance for the fragment's whole life: the grid adapter holds this same object, so
     * updateCameraList clears and refills it in place rather than replacing it.
     */
    private val cameraList: CameraList = CameraList()
    private val mediaRefreshHandler: Handler = Handler()
    /**
     * Made lazily by startTimelineAutoRefresh and reused, so removeCallbacks can always find the
     * one pending post.
     */
    private var mediaRefreshRunnable: Runnable? = null

    /**
     * Returns the page's first label id, or null when the page has no labels; passed with the
     * selected cameras to CCCameraSortManager.get.
     */
    fun groupIdForSave(): String? {
        val pageObject = pageObject() as? CamerasPage
        return  pageObject?.run {
            if (cameraLabelIds.isNotEmpty()) cameraLabelIds.first() else null
        }
    }

    /**
     * Worked value: 0.5625 * 720 = 405.0, so every thumbnail request is capped at 720 x 405, a
     * 16:9 box.
     */
    private val maxBitmapDimensions : Point
        get() {
            val maxWidth = 720
            val maxHeightF = 0.5625f * maxWidth
            return Point(maxWidth, maxHeightF.toInt())
        }

    /**
     * Tracks whether the grid should accept touches: set true in viewDidAppear, false in
     * viewDidDisappear and when a pull-to-refresh starts.
     */
    private var enableTouch: Boolean = false
    /**
     * Set by getSelectedCameraLabels when a page matches more than 50 cameras; viewDidAppear then
     * shows the grouping dialog instead of the grid.
     */
    var showGroupingStatus: Boolean = false
    /**
     * True when the period index is outside 0..3; read through shouldHideCellTimeline.
     */
    private var mHidePeriodSelection: Boolean = false
    var alertDialog: AlertDialog? = null
    private var overlayBackgroundLayout: RelativeLayout ?= null
    private var dropdownListview: ListView? = null
    private var slideupLayout: LinearLayout? = null
    private var slideupLayoutTable: GridView? = null
    private var notificationCenterTitle: TextView?= null
    private var cameraIconImage: ImageView?=null
    private var swipeRefreshLayout: CCSingleFingerSwipeRefreshLayout? = null
    private var dismissAllLayout: RelativeLayout?= null
    internal var notificationCenterTitleBar: RelativeLayout?= null
    /**
     * True means the next tap on the title bar slides the notification center open; each tap flips
     * it, and onPause and hideNotificationCenter reset it to true.
     */
    private var shouldSlideUpNotificationCenter: Boolean = true




    companion object {
        const val TAG = "CamerasFragment"
        /**
         * 1 * 60 * 5 * 1000 = 300000 ms, i.e. the latest media is reloaded at most every five
         * minutes.
         */
        const val REFRESH_LATEST_MEDIA_WAIT_MS: Long = (1 * 60 * 5 * 1000).toLong()
        const val CAMERA_PAGE_SORT_SAVE = "CAMERA_PAGE_SORT_SAVE"

        /**
         * Both model references must be set here because viewDidLoad and several callbacks
         * dereference model with !!.
         */
        fun create(): CamerasFragment {
            val fragment = CamerasFragment()
            fragment.model = Model.getInstance()
            fragment.cameraModel = Model.getInstance().cameraModel
            return fragment
        }
    }

    override fun viewForRowAtIndexPath(inflater: LayoutInflater, container: ViewGroup?): View? {
        // attachToRoot is false; the pager adapter that calls this decides where the returned view
        // is attached.
        val view = inflater.inflate(R.layout.activity_cameras, container, false)
        return view
    }

    override fun viewDidLoad(pager: androidx.viewpager.widget.ViewPager?, view: View?, indexPath: CCIndexPath, entry: Any?, configurationChanged: Boolean) {

        if (view != null) {
            // The cast throws if this fragment is hosted by any activity other than
            // CamerasActivity.
            val activity = activity as CamerasActivity

            camerasLayout = view as RelativeLayout

            gridView = camerasLayout!!.findViewById(R.id.cameras_grid_view)
            // A change duration of zero stops the item animator from cross-fading cells when
            // notifyDataSetChanged redraws thumbnails.
            gridView!!.itemAnimator!!.changeDuration = 0

            camerasOffNoticeLayout = camerasLayout!!.findViewById(R.id.cameras_off_notice_layout)

            updateNoticeLayout()

            noCamerasLayout = camerasLayout!!.findViewById(R.id.no_cameras_added_layout)
            noCamerasAddCameraLabel = camerasLayout!!.findViewById(R.id.no_cameras_add_camera_label)
            cameraIconImage = camerasLayout!!.findViewById(R.id.camera_icon_image)
            noCamerasAddCameraButton = camerasLayout!!.findViewById(R.id.no_camera_add_camera_button)

            activity.title = " " + resources.getString(R.string.title_cameras)



            swipeRefreshLayout = camerasLayout!!.findViewById(R.id.swipe_refresh_layout)
            // -1 marks the margin as not yet measured; onBookRefreshed returns early until the
            // layout listener below replaces it.
            mosaicMargin = -1
            // The margin depends on the measured size of the swipe layout, which is only known
            // after the first layout pass, so the grid is built from this listener.
            swipeRefreshLayout!!.viewTreeObserver.addOnGlobalLayoutListener( object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    mosaicMargin = calculateSwipeMargin(swipeRefreshLayout)
                    // The grid is built here only if no adapter exists yet, so the onBookRefreshed
                    // call at the end of viewDidLoad and this one don't both build it.
                    if (gridView!!.adapter == null) {
                        onBookRefreshed(pager as CCSingleFingerViewPager, swipeRefreshLayout)
                    }
                    // Removed after the first call so later layout passes don't recompute the
                    // margin; onConfigurationChanged adds its own listener for that.
                    swipeRefreshLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            swipeRefreshLayout?.setOnRefreshListener {

                // The platform spinner is stopped at once; the grid's layout manager is told about
                // the refresh through onRefreshStart and onRefreshFinish instead.
                swipeRefreshLayout!!.isRefreshing = false
                enableTouch = false
                val gridAdapter = gridView!!.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
                if (gridAdapter != null) {
                    // cleanup runs only when enableTouch reports that the touch state actually
                    // changed.
                    val changed = gridAdapter.enableTouch(enableTouch)
                    if (changed) {
                        gridAdapter.cleanup(pager as CCSingleFingerViewPager, swipeRefreshLayout)
                    }
                }
                CCAndroidLog.d(context, TAG, "Refresh Called")
                // The fragment reacts to the refresh result through its Model.RefreshListener
                // callbacks, not here.
                activity.refresh()
            }

            overlayBackgroundLayout = camerasLayout!!.findViewById<View>(R.id.transparent_background_layout) as RelativeLayout
            if(overlayBackgroundLayout != null) {
                overlayBackgroundLayout!!.setOnClickListener {
                    hideOverlayBackground()
                }
            }
            dropdownListview = camerasLayout!!.findViewById<View>(R.id.dropdown_list) as ListView

            // When the activity was opened with its notification flag set, a full model refresh
            // starts, unless one is already running or the camera model is busy with a change.
            if(activity.notification) {
                if(!model!!.isCameraModelRefreshing && !cameraModel!!.isProcessingChange) {
                    model?.refresh()

                }
            }

            slideupLayoutTable = camerasLayout!!.findViewById<View>(R.id.view_slide_up_table) as GridView
            notificationsList = ArrayList<CCCustomNotification>()
            notificationCenterTitle = camerasLayout!!.findViewById<View>(R.id.notification_center_title) as TextView
            dismissAllLayout = camerasLayout!!.findViewById<View>(R.id.dismiss_all_tab) as RelativeLayout
            notificationCenterTitleBar = camerasLayout!!.findViewById<View>(R.id.notification_center_title_tab_bar) as RelativeLayout
            slideupLayout = camerasLayout!!.findViewById<View>(R.id.view_slide_up) as LinearLayout
            // Pushes the slide-up panel down so that only its title bar stays visible at the
            // bottom, e.g. a 1600 px page with a 120 px title bar gives a top margin of 1480.
            slideupLayout!!.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Waits for a layout pass in which both views exist, and stays registered
                    // until then.
                    if( slideupLayout != null && camerasLayout != null) {
                        val observer = slideupLayout!!.getViewTreeObserver()
                        val layoutParams : RelativeLayout.LayoutParams = slideupLayout!!.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.topMargin = camerasLayout!!.height-notificationCenterTitleBar!!.height
                        slideupLayout!!.layoutParams = layoutParams
                        observer.removeOnGlobalLayoutListener(this)
                    }
                }
            } )

            // Be sure to init period selection
            togglePeriodSelection(getTogglePeriodSelection())

            //Init Data
            onBookRefreshed(pager as CCSingleFingerViewPager, swipeRefreshLayout)
        }
        Log.e("refresh=>", "didLoad")



    }
    /**
     * Horizontal space, in pixels, left over by calculateSwipeMargin; passed to the grid's layout
     * manager and used to size cells in onCamerasPageCell.
     */
    internal var mosaicMargin: Int = -1


    /**
     * Unlike onPause, which passes false, the final teardown calls clearCameras with true.
     */
    override fun onDestroy() {
        super.onDestroy()
        CameraSnapshotManager.getInstance().removeListener(this)
        CameraSnapshotManager.getInstance().clearCameras(true)
    }

    /**
     * The first call builds the layout manager and adapter; later calls reuse them, point them at
     * the current page and cameras, and redraw. It always ends by reloading the camera list.
     */
    fun onBookRefreshed(viewPager: CCSingleFingerViewPager?, sliderLayout: CCSingleFingerSwipeRefreshLayout?) {
        if (mosaicMargin < 0) {
            return;
        }
        val pageObject = pageObject() as CamerasPage?

        pageObject?.also {


            // A missing layout manager means the grid has never been built for this view.
            if (gridView!!.layoutManager == null) {
                activity?.also {
                    // The views and the activity are held by weak references, so the layout
                    // manager stored in the grid does not keep them alive.
                    val viewPagerRef = WeakReference(viewPager!!)
                    val swipeRefreshLayoutRef = WeakReference(sliderLayout!!)
                    val gridViewRef = WeakReference(gridView!!)
                    val activityRef = WeakReference<CCFragmentActivity>(activity as CCFragmentActivity)
                    val label = pageObject.cameraLabelIds
                    val gridAdapter = CameraGridViewAdapter.CameraGridLayoutManager(
                        viewPagerRef,
                        swipeRefreshLayoutRef,
                        activityRef,
                        gridViewRef,
                        this,
                        5,
                        mosaicMargin,
                        pageObject
                    )
                    // The new layout manager starts with the fragment's current touch state, which
                    // is false until viewDidAppear runs.
                    gridAdapter.enableTouch(enableTouch)

                    // The adapter gets this same cameraList instance, so refilling it in
                    // updateCameraList changes what the grid shows.
                    val adapter = CameraGridViewAdapter(gridAdapter, WeakReference(this), cameraList, model!!.mediaModel)
                    gridView!!.setLayoutManager(gridAdapter)
                    gridView!!.setAdapter(adapter)
                }
            } else {
                var gridAdapter = gridView!!.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager

                // The existing layout manager is cleaned up before it is handed the page object
                // again and the grid is redrawn.
                gridAdapter.cleanup(viewPager, sliderLayout)
                val adapter = gridView!!.adapter as CameraGridViewAdapter
                adapter.cameraList = cameraList
                gridAdapter.camerasPage = pageObject
                gridView!!.adapter!!.notifyDataSetChanged()
            }

            refreshCameras()
        }
    }

    /**
     * Both branches notify the activity of the selected row, fade the page in on first creation
     * and enable touch; the grouping branch also hides the empty-state panel and the spinner and
     * asks the user to pick a group.
     */
    override fun viewDidAppear(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?, initialCreation: Boolean) {
        val activity = activity as CamerasActivity?

        showHideNoCameraLayout()

        if(showGroupingStatus) {
            // With grouping on, the camera list was emptied on purpose, so the empty-state panel
            // that showHideNoCameraLayout just showed is hidden again.
            noCamerasLayout!!.visibility = View.GONE
            noCamerasAddCameraButton!!.isEnabled = false
            hideRefreshSpinner("", "")
            activity?.also {
                if(initialCreation) {
                    onDoFade(view)
                }
                it.onPageSelected(indexPath.row)
            }
            enableTouch = true
            val cameraGridLayout = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
            cameraGridLayout?.enableTouch(enableTouch)
            showGroupingDialog()
        } else {
            activity?.also {
                if(initialCreation) {
                    onDoFade(view)
                }
                it.onPageSelected(indexPath.row)
            }
            enableTouch = true
            val cameraGridLayout = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
            cameraGridLayout?.enableTouch(enableTouch)
        }
        Log.e("refresh=>", "didAppear==>"+cameraList.size)
    }

    /**
     * Disables touch on the grid while the page is off screen.
     */
    override fun viewDidDisappear(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?) {
        enableTouch = false
        val cameraLayoutManager = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        cameraLayoutManager?.enableTouch(enableTouch)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The swipe layout's size changes after rotation, so the margin is computed again on the
        // next layout pass and pushed into the layout manager before it lays out again.
        swipeRefreshLayout?.apply {
            val observer = viewTreeObserver
            observer.addOnGlobalLayoutListener( object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mosaicMargin = calculateSwipeMargin(this@CamerasFragment.swipeRefreshLayout)
                    val gridAdapter = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
                    gridAdapter?.mosaicMargin = mosaicMargin

                    gridAdapter?.requestLayout()
                    observer.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Listeners added here are removed in onPause, so model callbacks arrive only while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        cameraModel?.addDeleteListener(this)
        cameraModel?.addUpdateListener(this)
        cameraModel?.addErrorListener(this)
        model?.mediaModel?.addListener(this)
        model?.userModel?.addUpdateListener(this)
        startTimelineAutoRefresh()
        val isRefreshing = model?.isCameraModelRefreshing ?: false
        val isRefreshingMedia = model?.isCameraModelRefreshing ?: false

        // When no refresh is running the model already holds current data, so the grid is drawn
        // from it at once rather than waiting for a callback.
        if (!isRefreshing && !isRefreshingMedia) modelDidUpdate()
        CameraSnapshotManager.getInstance().addListener(this)
    }

    override fun onPause() {
        super.onPause()
        cameraModel?.apply {
            removeDeleteListener(this@CamerasFragment)
            removeUpdateListener(this@CamerasFragment)
            removeErrorListener(this@CamerasFragment)
        }
        model?.apply {
            mediaModel.removeListener(this@CamerasFragment)
            userModel.removeUpdateListener(this@CamerasFragment)
        }

        // Cancels the pending latest-media reload; onResume starts the timer again.
        mediaRefreshRunnable?.apply {
            mediaRefreshHandler.removeCallbacks(this)
        }

        mHasMediaLoaded = false

        shouldSlideUpNotificationCenter = true

        // Resets hasShown on each camera's cell that is still bound, looking cells up by camera
        // hash.
        cameraList.forEach {
           val tag = it.cameraSettings.hash;
            cameraCellForCameraHash(tag)?.hasShown = false
        }

        CameraSnapshotManager.getInstance().removeListener(this)
        CameraSnapshotManager.getInstance().clearCameras(false)
    }

    /**
     * Each model callback ends in modelDidUpdate, which rebuilds the camera list and redraws the
     * grid.
     */
    override fun onCameraModelUpdate() {
        val cameraModel = model?.cameraModel
        val cameraList  = cameraModel?.cameraList
        val count = cameraList?.size ?: 0
        modelDidUpdate()
    }

    /**
     * The grid is redrawn even on an error; SUCCESS is then dropped quietly and any other code is
     * shown as a long toast.
     */
    override fun onCameraModelError(responseCode: ResponseCode) {
        modelDidUpdate()

        if(responseCode == ResponseCode.SUCCESS) {
            return
        }

        Toast.makeText(activity, responseCode.getLabel(activity), Toast.LENGTH_LONG).show()
    }

    /**
     * The first media update after a reset reloads the selected period; later ones only restart
     * the refresh timer.
     */
    override fun onMediaModelUpdate() {
        modelDidUpdate()

        if(mHasMediaLoaded) {
            startTimelineAutoRefresh()
        } else {
            mHasMediaLoaded = true
            togglePeriodSelection(getTogglePeriodSelection())
        }
    }

    override fun onMediaModelError(responseCode: ResponseCode) {
        modelDidUpdate()
        startTimelineAutoRefresh()
    }

    override fun onMediaDeleted(responseCode: ResponseCode) {
        modelDidUpdate()
        startTimelineAutoRefresh()
    }

    override fun onUserModelUpdate() {
        modelDidUpdate()
    }

    override fun onCameraDeleted(responseCode: ResponseCode) {
        modelDidUpdate()
    }

    private fun modelDidUpdate() {
        refreshCameras()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Timeline Auto Refresh
    ///////////////////////////////////////////////////////////////////////////

    private fun startTimelineAutoRefresh(){
        if(mediaRefreshRunnable == null) {
            mediaRefreshRunnable = Runnable {
                startTimelineAutoRefresh()
            }
        } else  {
            // Only one reload may be pending, so any earlier post is cancelled before a new one is
            // made.
            mediaRefreshHandler.removeCallbacks(mediaRefreshRunnable!!)
        }

        // With no model nothing is posted, and the timer stops until the next call.
        model?.apply {
            val nowTime = Date().time
            // This is the time elapsed since the last latest-media request. The next run waits for
            // the time left until the refresh interval has passed.
            val refreshTimeWait = nowTime - mediaModel.lastRequestForLatestMedia().time
            var nextRunDelay = REFRESH_LATEST_MEDIA_WAIT_MS - refreshTimeWait
            if(refreshTimeWait >= REFRESH_LATEST_MEDIA_WAIT_MS) {
                Log.d(TAG, "startTimelineAutoRefresh: ")
                mediaModel.loadLatestMedia(null, null)
                // After a reload the next run waits a full interval from now.
                nextRunDelay = REFRESH_LATEST_MEDIA_WAIT_MS
            }
            mediaRefreshHandler.postDelayed(mediaRefreshRunnable!!, nextRunDelay)
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Refresh
    ///////////////////////////////////////////////////////////////////////////

    // region Refresh

    override fun onRefreshStart() {
        // Marks media as not loaded so the first media update after this refresh reloads the
        // selected period.
        mHasMediaLoaded = false
        val cameraGridAdapter  = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        cameraGridAdapter?.onRefreshStart()
    }

    override fun onRefreshStateUpdated(subModel: Model.SubModel?) {
        modelDidUpdate()
    }

    override fun onRefreshFinish() {
        Log.e("loading=>", "finish")
        val cameraGridAdapter  = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        cameraGridAdapter?.onRefreshFinished()
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Cameras
    ///////////////////////////////////////////////////////////////////////////

    // region Cameras

    fun refreshCameras(){
        if(activity == null){
            return
        }
        // This cast throws if the fragment is hosted by any activity other than CamerasActivity.
        val activity = activity as CamerasActivity?
        if (activity!!.dataLoaded()) {
            updateCameraList()
            reloadCameras()
        }
    }

    /**
     * Rebuilds cameraList for this page; with no page object the list is left as it was.
     */
    private fun updateCameraList() {

        val cameraLabels = run {
            val pageObject = pageObject() as CamerasPage?
            pageObject?.let { getSelectedCameraLabels(it) }
        }

        cameraLabels?.also {
            cameraList.clear()
            // Labels are picked first, then CCCameraSortManager.get orders them for the saved
            // group key.
            cameraList.addAll(CCCameraSortManager.get(it, groupIdForSave()))
        }

        // An empty list, e.g. one emptied for grouping, is not passed to the media model.
        if (cameraList.size > 0) {
            model?.mediaModel?.updateCameraList(cameraList)
        }
    }

    /**
     * Redraws the grid from the current cameraList and updates the cameras-off notice.
     */
    private fun reloadCameras(){
        getGridAdapter()?.notifyDataSetChanged()
        updateNoticeLayout()
    }

    /**
     * Returns the grid's adapter only if it is a CameraGridViewAdapter; null before the grid is
     * built.
     */
    private fun getGridAdapter(): CameraGridViewAdapter? {
        if(gridView?.adapter == null){
            return null
        }
        val adapter = gridView?.adapter!!
        if(adapter is CameraGridViewAdapter){
            return adapter
        }
        return null
    }

    /**
     * A page with no label ids shows every camera; otherwise a camera is kept only if its labels
     * contain every one of the page's ids. E.g. page ids {A, B} keep a camera labelled {A, B, C}
     * but drop one labelled {A}.
     */
    private fun getSelectedCameraLabels(camerasPage: CamerasPage): CameraList {
        val selectedCameraList = CameraList()

        model?.also {
            val labelIds = camerasPage.cameraLabelIds
            val cameraList = it.cameraModel.cameraList
            if (labelIds.isEmpty()) {
                selectedCameraList.addAll(cameraList)
            } else {
                cameraList.forEach {
                    var cameraLabels =  it.cameraSettings.cameraLabels

                    if (cameraLabels != null && cameraLabels.containsAll(labelIds)) {
                        selectedCameraList.add(it)
                    }
                }
            }
        }

        // Above 50 matches the grid is not filled at all: the list is emptied and
        // showGroupingStatus makes viewDidAppear ask for a group.
        if (selectedCameraList.size > 50) {
            showGroupingStatus = true
            selectedCameraList.clear()
        } else {
            showGroupingStatus = false
        }
        return selectedCameraList
    }

    private fun filterOutForSubUser(list: CameraList) : CameraList {
        val filteredList = CameraList()
        val subUser = model!!.userModel.user
        val labels = subUser!!.cameraLabels
        list.forEach { camera ->
            val cameraLabels = camera.cameraSettings.cameraLabels
            if (cameraLabels != null) {
                for (labelId in cameraLabels) {
                    if (!filteredList.contains(camera)) {
                        for (label in labels) {
                            if(label.labelId == labelId) {
                                filteredList.add(camera)
                                break
                            }
                        }
                    }
                }
            }
        }
        return filteredList
    }

    /**
     * Returns null without a model or a CamerasActivity, and the caller then leaves the panel as
     * it is. The count is taken from the whole camera model, not the page's list, so the message
     * tells "no cameras at all" apart from "no cameras with these labels".
     */
    private fun getNoCamerasDataObject(): NoCamerasDataObject? {
        val model = model ?: return null
        val camerasCount = model.cameraModel.cameraList.size
        val activity = activity as CamerasActivity? ?: return null
        val data = NoCamerasDataObject()
        if (camerasCount <= 0) {
            // Guests get a message only; admins get an add-camera button when the activity allows
            // adding cameras.
            if (!activity.isAdmin()) {
                data.message = resources.getString(R.string.label_no_cameras_add_camera_guest)
                data.buttonVisible = false
            } else {
                data.message = resources.getString(R.string.label_no_cameras_add_camera)
                data.buttonTitle = resources.getString(R.string.action_lets_add_a_camera)
                data.buttonVisible = activity.isAddCameraEnabled()
            }
            // A listener is attached only when the button will be visible, and
            // showHideNoCameraLayout enables the button only when a listener exists.
            if (data.buttonVisible) {
                data.buttonClickListener = View.OnClickListener { activity.startAddCameraActivity() }
            }
        } else {
            // The account has cameras, but none match this page's labels, so the button leads to
            // label editing.
            data.message = resources.getString(R.string.label_no_cameras_found_on_label)
            data.buttonTitle = resources.getString(R.string.action_manage_labels)
            data.buttonVisible = activity.canEditLabels()
            if (data.buttonVisible) {
                data.buttonClickListener = View.OnClickListener { activity.startEditLabelActivity() }
            }
        }
        return data
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Update Image on Cell
    ///////////////////////////////////////////////////////////////////////////

    // region Update Image on Cell

    private fun setCameraImageOnCell(cell: CameraGridViewAdapter.CameraGridItemHolder?, bitmap:Bitmap?, notifySuccessOnly: Boolean) {

        if (!notifySuccessOnly && bitmap == null) {
            cell!!.imageBG.visibility = View.INVISIBLE
            cell.transparentLayout.visibility = View.INVISIBLE
            cell.cameraName.setTextColor(CCColor.getColor(context,R.color.main_app_table_view_cell_title_text_color))
            cell.eventsCount.setTextColor(CCColor.getColor(context,R.color.main_app_table_view_cell_title_text_color))
            cell.cameraNoEvents.setTextColor(CCColor.getColor(context,R.color.main_app_table_view_cell_title_text_color))
        } else {
            // On a success notice the image view was already filled by the download manager, so no
            // bitmap is set here.
            if(!notifySuccessOnly)
                cell!!.imageBG.setImageBitmap(bitmap)

            cell!!.imageBG.visibility = View.VISIBLE
            cell.transparentLayout.visibility = View.VISIBLE
            cell.cameraName.setTextColor(Color.WHITE)
            cell.eventsCount.setTextColor(Color.WHITE)
            cell.cameraNoEvents.setTextColor(Color.WHITE)
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Fade In
    ///////////////////////////////////////////////////////////////////////////

    // region Fade In


    private fun onDoFade(view:View?) {

        if (view != null) {
            view.alpha = 0f
            val viewRef: WeakReference<View> = WeakReference(view)

            CCUtils.runOnUIThread(object: CCUtils.RunOnThreadCallback {
                override fun run() {

                    if (viewRef.get() != null) {
                        CCUtils.animateAlpha(viewRef.get()!!,500,1.0f,null)
                    }
                }
            }, 0)
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Cells
    ///////////////////////////////////////////////////////////////////////////

    // region Cells

    fun shouldHideCellTimeline(): Boolean {
        return mHidePeriodSelection
    }

    /**
     * Matches the hash case-insensitively, unlike cameraCellForCameraHash, which compares the cell
     * tag with ==.
     */
    private fun getCameraWithCameraHash(cameraHash:String): Camera? {
        cameraList?.apply {
            this.forEach {
                if(it.cameraSettings.hash.equals(cameraHash, true)) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Walks indexes 0 to cameraList.size - 1, asks the layout manager for the holder at each
     * index, and returns the first whose itemView tag equals the hash; cells not currently bound
     * are skipped.
     */
    private fun cameraCellForCameraHash(cameraHash:String):CameraGridViewAdapter.CameraGridItemHolder? {

        if (gridView == null) {
            return null
        }
        val count = cameraList.size

        for ( index in 0..count-1) {
            val cameraGridAdapter  = gridView!!.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
            val holder= cameraGridAdapter?.getHolderAtIndex(index)
            var cameraCell: CameraGridViewAdapter.CameraGridItemHolder? = holder as? CameraGridViewAdapter.CameraGridItemHolder
            cameraCell?.apply {
                if(itemView.tag == cameraHash) {
                    return cameraCell
                }
            }
        }
        return null
    }

    /**
     * Scales a cell's text and graph to its current size relative to half the usable grid width at
     * 16:9. E.g. a 1080 px grid with margin 0 gives a 540 x 303.75 reference, so a 1080 x 607 cell
     * gets about (2.0 + 1.998) / 2 = 2.0.
     */
    private fun onCamerasPageCell(cell: CameraGridViewAdapter.CameraGridItemHolder, rect: Rect) {
        cell.apply {
            val cellWidth = ( gridView?.width!! - mosaicMargin ) / 2
            val referenceWidth = cellWidth.toFloat()
            // Alphas are reset to 1 because the cell may be reused from an earlier state.
            graphView.alpha = 1.0f
            eventsCount.alpha = 1.0f
            cameraName.alpha = 1.0f
            cameraNoEvents.alpha = 1.0f
            noPreviewAvailable.alpha = 1.0f
            val height = rect.height()
            val width = rect.width()
            val referenceHeight = referenceWidth * (9f / 16)
            val widthAspectRatio: Float = width.toFloat() / referenceWidth
            val heightAspectRatio: Float = height.toFloat() / referenceHeight
            // Averaging the width and height ratios gives one scale for both axes, so text is not
            // stretched when the cell is not exactly 16:9.
            val aspectRatio: Float = (heightAspectRatio + widthAspectRatio)*0.5f
            resizeCellContents(this, aspectRatio)
        }
    }

    private fun resizeCellContents(cell:CameraGridViewAdapter.CameraGridItemHolder?,aspectRatio:Float) {
        if (cell == null) {
            return
        }
        cell.apply {

            // Each pivot keeps its view anchored to its corner while it scales: the camera name to
            // the top-left, the events count to the bottom-right and the warning layout to the
            // top-right.
            cameraName.pivotX = 0f
            cameraName.pivotY = 0f

            cameraName.scaleX = aspectRatio
            cameraName.scaleY = aspectRatio

            noPreviewAvailable.scaleX = aspectRatio
            noPreviewAvailable.scaleY = aspectRatio

            // The graph is capped at 1.0, so it shrinks in small cells but never grows past its
            // own size.
            graphView.scaleX = Math.min(aspectRatio , 1.0f)
            graphView.scaleY = Math.min(aspectRatio , 1.0f)

            eventsCount.pivotX = eventsCount.width.toFloat()
            eventsCount.pivotY = eventsCount.height.toFloat()

            eventsCount.scaleX = aspectRatio
            eventsCount.scaleY = aspectRatio

            cameraNoEvents.scaleX = aspectRatio
            cameraNoEvents.scaleY = aspectRatio

            chcFailWarningLayout.pivotX = chcFailWarningLayout.width.toFloat()
            chcFailWarningLayout.pivotY = 0f
            chcFailWarningLayout.scaleX = aspectRatio
            chcFailWarningLayout.scaleY = aspectRatio

        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Cleanup
    ///////////////////////////////////////////////////////////////////////////

    // region Cleanup

    fun cleanup(viewPager: CCSingleFingerViewPager?) {
        val cameraLayoutManager = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        cameraLayoutManager?.cleanup(viewPager,swipeRefreshLayout)
    }

    /**
     * Called when a thumbnail is ready to be fetched; the URL is loaded into the matching cell's
     * image view, and the result is passed back to the snapshot timer.
     */
    override fun onSnapshotObtained(runnable: CameraSnapshotManager.CameraSnapshotTimer?, bitmap: Bitmap?) {

        // Without a snapshot id the cell can't be found, and without a URL there is nothing to
        // load.
        if (runnable?.snapshotId == null || runnable.imageURL() == null)  {
            return
        }

        val maxBitmapDimension = maxBitmapDimensions
        runnable.also {

            val cameraHash: String = it.snapshotId
            val cameraCell = cameraCellForCameraHash(cameraHash)
            cameraCell?.imageBG?.also { view ->
                view.post ({
                    CCImageDownloadManager.getInstance().load(
                        runnable.imageURL(),
                        cameraCell?.imageBG,
                        maxBitmapDimension.x,
                        maxBitmapDimension.y, object: CCImageDownloadManager.CCPicassoCallback {
                            override fun onSuccess(bitmap: Bitmap) {
                                // The download manager has already filled the image view, so only
                                // visibility and text colour are updated.
                                setCameraImageOnCell(cameraCell, null,true)
                                runnable.onSuccess(bitmap)
                            }

                            override fun onError(exception: Exception?, errorTimeout: Long) {
                                // A failed download drops the cached thumbnail so a stale image is
                                // not shown again from cache.
                                val camera = getCameraWithCameraHash(runnable.snapshotId)
                                camera?.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL)
                                runnable.onError(exception, errorTimeout)
                            }

                            override fun errorTimeout(): Long {
                                return 5
                            }
                        })
                })
            }
        }
    }

    /**
     * Drops the cached thumbnail and resets the cell to its no-image look, but only when a cell
     * for that camera is currently bound.
     */
    override fun onSnapshotRemovedBecauseOfError(runnable:CameraSnapshotManager.CameraSnapshotTimer) {
        runnable.also {
            val cameraHash: String = it.snapshotId
            val cameraCell = cameraCellForCameraHash(cameraHash)
            cameraCell?.also {

                val camera = getCameraWithCameraHash(cameraHash)
                camera?.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL)
                cameraCell.imageBG.post({
                    setCameraImageOnCell(cameraCell,null,false)
                })
            }
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Camera Grid Click Interface
    ///////////////////////////////////////////////////////////////////////////

    // region Camera Grid Click Interface

    override fun onMosaicItemClick(viewHolder: CCMosaic.ViewHolder, index: Int) {

        // Indexes outside cameraList are ignored, e.g. taps that arrive after the list was rebuilt
        // shorter.
        if(index < 0 || index >= cameraList.size) {
            return
        }

        val camera = cameraList[index]

        camera?.also {
            // A camera being upgraded can't be opened; an alert is shown instead of the timeline.
            if (UpgradeCenterManager.getInstance().upgradeItemIsUpgrading(camera.cameraHash())) {
                val title = getString(R.string.upgrade_center_camera_page_camera_busy_title)
                val message = getString(R.string.upgrade_center_camera_page_camera_busy_description)
                showAlert(title, message)
                return
            }

            var eventTimeline = Intent(context, TimelineActivity::class.java)
            // The timeline gets every hash on the page in grid order plus the tapped index, so the
            // index points at the same camera in that list.
            eventTimeline.putStringArrayListExtra(resources.getString(R.string.key_camera_hash_array), createCameraHashList(cameraList))

            eventTimeline.putExtra(resources.getString(R.string.key_currentCamerasPageItemIndex), index)
            eventTimeline.putExtra(resources.getString(R.string.key_camera_hash), camera.cameraSettings.hash)
            startActivity(eventTimeline)
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        }
    }

    /**
     * Draws the cached thumbnail at once, scales the cell to its size, then registers the camera
     * with the snapshot manager for a fresh thumbnail.
     */
    override fun onMosaicItemShow(viewHolder: CCMosaic.ViewHolder, index: Int, grideItemSize: Rect) {
        if (this.gridView == null)    return
        if(index < 0 || index >= cameraList.size) {
            return
        }

        val camera = cameraList[index]

        camera?.also {
            val maxBitmapDimension = maxBitmapDimensions
            val bitmap = camera.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL, maxBitmapDimension.x, maxBitmapDimension.y)
            val cameraCell = viewHolder as CameraGridViewAdapter.CameraGridItemHolder
            // With no cached bitmap this puts the cell into its no-image look until
            // onSnapshotObtained fills it.
            setCameraImageOnCell(cameraCell, bitmap, false)
            onCamerasPageCell(cameraCell, grideItemSize)
            CameraSnapshotManager.getInstance().add( camera.cameraSettings.hash, camera.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), null, null, null);
        }
    }

    /**
     * Stops snapshot work for a camera whose cell has left the screen.
     */
    override fun onMosaicItemHide(viewHolder: CCMosaic.ViewHolder, index: Int) {
        if(index < 0 || index >= cameraList.size) {
            return
        }

        val camera = cameraList[index]

        camera?.also {
            CameraSnapshotManager.getInstance().remove(it!!.cameraHash())
        }
    }

    /**
     * With cameras, shows the grid and checks for credential alerts; without, swaps in the
     * empty-state panel built by getNoCamerasDataObject.
     */
    fun showHideNoCameraLayout(){
        val camerasCount = cameraList.size

        if(camerasCount > 0){

            gridView!!.visibility = View.VISIBLE
            gridView!!.isEnabled = true
            noCamerasLayout!!.visibility = View.GONE
            noCamerasAddCameraButton!!.isEnabled = false
            checkForCameraNotifications()

        }else{

            val data = getNoCamerasDataObject()
            if(data != null){
                noCamerasLayout!!.visibility = View.VISIBLE
                if(null!=noCamerasAddCameraLabel) {
                    noCamerasAddCameraLabel!!.text = data.message
                }
                if(data.buttonClickListener != null) {
                    noCamerasAddCameraButton!!.setOnClickListener(data.buttonClickListener)
                }
                // The button is enabled only when it has a click listener.
                noCamerasAddCameraButton!!.isEnabled = data.buttonClickListener != null
                noCamerasAddCameraButton!!.text = data.buttonTitle
                noCamerasAddCameraButton!!.visibility = if(data.buttonVisible) View.VISIBLE else View.GONE
                gridView!!.visibility = View.GONE
                gridView!!.isEnabled = false
            }
        }
    }

    // endregion



    ///////////////////////////////////////////////////////////////////////////
    // Period Selector
    ///////////////////////////////////////////////////////////////////////////

    //region Period Selector

    fun togglePeriodSelection(periodIndex:Int)
    {
        if(periodIndex<0 || periodIndex>3)
        {
            mHidePeriodSelection = true
            refreshCameras()
            return
        }

        mHidePeriodSelection = false

        val periodValues = resources.getIntArray(R.array.cameras_period_selector_values_hours)

        var periodSec = periodValues.get(periodIndex) * 60 * 60

        // The grid adapter is given the period before the media load starts, so cells bound
        // meanwhile use the new period.
        getGridAdapter()?.updateTimePeriod(periodSec.toLong())

        val endDateMS = Date().time
        val startDateMS = endDateMS - periodSec * 1000L

        model?.mediaModel?.loadMediaInRange(startDateMS, endDateMS, null, null)
    }

    /**
     * Falls back to index 0 when no CamerasActivity is attached.
     */
    private fun getTogglePeriodSelection() : Int {
        val camerasActivity = activity as CamerasActivity?
        return camerasActivity?.run {
            this.getTogglePeriodSelection()
        } ?: 0
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // Grouping
    ///////////////////////////////////////////////////////////////////////////

    //region Grouping

    private fun showGroupingDialog() {

        if(alertDialog != null) {
            alertDialog?.dismiss()
        }

        var cameraActivity = activity as CamerasActivity?

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("")
        builder.setMessage(R.string.camera_grouping_text)
        builder.setPositiveButton(R.string.select_group_text) {
                dialog, which ->
            cameraActivity?.choosePageSelected()
            dialog.dismiss()
        }

        alertDialog = builder.create()
        alertDialog?.setCancelable(false)
        alertDialog?.show()
    }
//end region

    ///////////////////////////////////////////////////////////////////////////
    // Overlay Background
    ///////////////////////////////////////////////////////////////////////////

    // region Overlay Background
    private fun hideOverlayBackground() {
        if(overlayBackgroundLayout == null || dropdownListview == null) {
            return
        }
        overlayBackgroundLayout!!.visibility = View.GONE
        dropdownListview!!.visibility = View.GONE
    }

    /**
     * Keeps cameraList order so the index passed to the timeline lines up with this list.
     */
    private fun createCameraHashList(cameraList: CameraList): ArrayList<String> {
        var list : ArrayList<String> = ArrayList()
        cameraList.apply {
            this.forEach {
                list.add(it.cameraHash())
            }
        }
        return list
    }

    /**
     * Returns the width the grid must give up so its 16:9 content fits the layout's height; 0 when
     * the layout fits or there is no activity or layout. E.g. 1080 x 500 gives a 16:9 height of
     * 607, a ratio of about 0.824 and a margin of 1080 - 889 = 191.
     */
    private fun calculateSwipeMargin(layout: SwipeRefreshLayout?) : Int {
        val activity = activity ?: return 0
        val layout =  layout ?: return 0

        val layoutWidth = layout?.measuredWidth
        val layoutHeight = layout?.height
        // width to height ratio is 16:9
        val height = (layoutWidth!! * (9f / 16f)).toInt()
        // grid height is shrinked to be less than layout height
        val ratio = Math.min(layoutHeight!!.toFloat() / height, 1.0f)


        var mosaicMargin = layoutWidth - (layoutWidth * ratio ).toInt()
        return mosaicMargin
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////
    // Notification Center
    ///////////////////////////////////////////////////////////////////////////

    //region Notification Center

    private fun updateNoticeLayout() {
        if(camerasOffNoticeLayout != null) {
            val camerasOff = model!!.userModel.isUserDataLoaded && model!!.userModel.user.systemStatus != Enums.Status.ENABLED
            camerasOffNoticeLayout!!.visibility = if (camerasOff) View.VISIBLE else View.GONE
        }
    }

    /**
     * Rebuilds the list from scratch on each call: one alert per camera that needs a credentials
     * update, then shows the center if any exist and hides it otherwise.
     */
    private fun checkForCameraNotifications() {
        notificationsList!!.clear()
        cameraList.apply {
            this.forEach {
                if(it.cameraSettings.requiresCredentialsUpdate()) {
                    var notification =  CCCustomNotification()
                    notification.title = String.format(resources.getString(R.string.Notification_Center_security_alert_format), it.cameraSettings.name)
                    notification.messageBody = String.format(resources.getString(R.string.Notification_Center_security_alert_message), resources.getString(R.string.app_name))
                    notificationsList!!.add(notification)
                }
            }
        }

        if(notificationsList!!.size > 0) {
            showNotificationCenter()
        } else {
            hideNotificationCenter()
        }
    }

    /**
     * A new adapter is made on each call, and the dismiss-all and title-bar listeners are set
     * again, replacing earlier ones.
     */
    private fun showNotificationCenter() {

        if(notificationCenterTitle != null) {
           var notificationsString = resources.getString(R.string.Notification_Center_title_plural)
            // Exactly one notification uses the singular word; zero and two or more use the
            // plural.
            if(notificationsList!!.size == 1) {
                notificationsString = resources.getString(R.string.Notification_Center_title_single)
            }


            notificationCenterTitle!!.text = String.format(getString(R.string.notification_center_title), notificationsList!!.size.toString(), notificationsString)
        }
        val adapter = NotificationCenterArrayAdapter(context, notificationsList, notificationCenterTitle)
        if(slideupLayout != null) {
            slideupLayoutTable!!.adapter = adapter
        }

        if(dismissAllLayout != null) {
            dismissAllLayout!!.setOnClickListener {
                if(notificationsList != null) {
                    // walk backwards so removals don't shift the entries still to be checked
                    for (index in notificationsList!!.size - 1 downTo 0) {
                        val notification = notificationsList!![index]
                        // Only dismissable notifications are removed; others stay in the list.
                        if (notification.dismissable) {
                            notificationsList!!.removeAt(index)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

        if(notificationCenterTitleBar != null) {
            notificationCenterTitleBar!!.setOnClickListener {
                var dest = 0
                var source = 0
                // Sliding up animates from the collapsed offset to 0; sliding down animates from 0
                // back to that offset.
                if(shouldSlideUpNotificationCenter) {
                    source = camerasLayout!!.height - notificationCenterTitleBar!!.height
                } else {
                    dest = camerasLayout!!.height - notificationCenterTitleBar!!.height
                }
                CCUtils.slideAnimate(source,dest,slideupLayout!!,500)
                shouldSlideUpNotificationCenter = !shouldSlideUpNotificationCenter
            }
        }

        if(slideupLayout != null) {
            slideupLayout!!.visibility = View.VISIBLE
        }
    }

    private fun hideNotificationCenter() {
        // INVISIBLE keeps the panel's space in the layout, and the next open starts from the
        // collapsed position.
        slideupLayout!!.visibility = View.INVISIBLE
        shouldSlideUpNotificationCenter = true
    }

    //end region

    inner class NoCamerasDataObject {
        /**
         * The listener is set only when the button is visible; a null listener leaves the
         * empty-state button disabled.
         */
        internal var buttonClickListener: View.OnClickListener? = null
        internal var buttonTitle: String? = null
        internal var buttonVisible: Boolean = false
        internal var message: String? = null
    }

}
