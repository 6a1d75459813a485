/*
 * Shows each camera as a tile in a mosaic grid and handles pinch-to-resize and long-press
 * drag-to-reorder on that grid. The adapter binds each tile's name, recent event count, motion
 * graph and warning badge. It also serves as the graph views' delegate, supplying timelines and
 * the display period. The nested layout manager computes every tile's rect for five layout types
 * and interpolates between them while `currentAnimationPercent` moves. A long press lifts a
 * snapshot of the tile above a dimming overlay, and dragging it near another tile animates and
 * commits a swap in `cameraList`. The adapter and layout manager share `cameraList`,
 * `originalCell` and `indexPathLT`. A drag must begin before pan updates are used, and
 * `cleanupLongPress` undoes everything the drag set up.
 */
package com.fenvotor.android.controller.activity.camera.adapter

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.camera.CamerasFragment
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.camera.CameraList
import com.fenvotor.android.model.media.MediaItem
import com.fenvotor.android.model.media.MediaModel
import com.fenvotor.android.model.media.TimelineArray
import com.fenvotor.android.model.media.TimelineEventArray
import com.fenvotor.android.utilities.CCCameraSortManager
import com.fenvotor.android.utilities.CCMath
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.utilities.SpringUtil
import com.fenvotor.android.utilities.center
import com.fenvotor.android.utilities.plus
import com.fenvotor.android.utilities.removeFromParent
import com.fenvotor.android.utilities.setCenter
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout
import com.fenvotor.android.view.CCSingleFingerViewPager
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.ShadowView
import com.fenvotor.android.view.camera.CameraMotionDetectionGraphView
import com.fenvotor.android.view.mosaic.CCMosaic
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Date

/**
 * Adapter for the camera grid. As the graph delegate, it gives every tile's graph the same media
 * model and the same time window used for the event count.
 */
class CameraGridViewAdapter (
    layoutManager: CCMosaic.LayoutManager,
    val parent: WeakReference<CamerasFragment>,
    var cameraList: CameraList,
    val mediaModel: MediaModel
) : CCMosaic.Adapter<CameraGridViewAdapter.CameraGridItemHolder>(layoutManager), CameraMotionDetectionGraphView.CameraMotionDetectionGraphViewDelegate {

    /**
     * Looks up each tile's subviews once. In `init` it registers the adapter as the graph
     * delegate, so the graph can fetch timelines for whatever hash it is later given.
     */
    class CameraGridItemHolder(itemView: View, adapter: CameraGridViewAdapter) : CCMosaic.ViewHolder(itemView) {

        var hasShown: Boolean = false

        var imageBG : ImageView = itemView.findViewById(R.id.imageBG)
        var noPreviewAvailable : TextView = itemView.findViewById(R.id.no_preview_available)
        var transparentLayout : RelativeLayout = itemView.findViewById(R.id.transparentLayout)
        var cameraName : TextView = itemView.findViewById(R.id.camera_name_text_view)
        var cameraNoEvents : TextView = itemView.findViewById(R.id.camera_no_events_text_view)
        var graphView: CameraMotionDetectionGraphView = itemView.findViewById(R.id.camera_md_graph_view)
        var eventsCount : TextView = itemView.findViewById(R.id.events_count_text_view)

        /**
         * Shown only when the camera settings hold a non-empty value for the fail-type key;
         * `onBindViewHolder` decides this on every bind.
         */
        var chcFailWarningLayout : View = itemView.findViewById(R.id.chc_fail_warning_layout)

        init {
            graphView.setDelegate(adapter)

            CCView.resizeText(cameraName, 15)
            CCView.resizeText(eventsCount, 8)
            CCView.resizeText(cameraNoEvents, 12)
            CCView.resizeText(noPreviewAvailable, 12)
        }
    }

    /**
     * Inflates without attaching to `parent` (the `false` argument), because the RecyclerView
     * attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CCMosaic.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.camera_list_grid_item, parent, false)
        return CameraGridItemHolder(view, this)
    }

    /**
     * Blanks a reused holder so it cannot keep showing the previous camera's name, graph or
     * warning while it waits to be bound again.
     */
    override fun onViewRecycled(holder: CCMosaic.ViewHolder) {
        super.onViewRecycled(holder)

        resetView(holder)
    }

    /**
     * One tile per entry in `cameraList`. The layout manager swaps entries in this same list when
     * reordering, so the count stays the same after a move.
     */
    override fun getItemCount(): Int {
        return cameraList.size
    }

    /**
     * Returns how many event timestamps fall within the last `timePeriod` seconds. With the
     * default 3600 s the cutoff is now minus 3,600,000 ms. Only the event loop adds to `count`. A
     * negative index from either timeline lookup makes the method return 0 at once, so a negative
     * media lookup returns 0 even when events exist.
     */
    private fun countOfMediaForCurrentPeriod(cameraHash: String): Int {
        var count = 0

        val media = timelineMediaForCameraHash(cameraHash)
        val events = timelineEventsForCameraHash(cameraHash)

        // Converts the period from seconds to milliseconds, for example 3600 s becomes 3,600,000
        // ms, to match the millisecond keys compared below.
        val periodInMills = (displayPeriodInSecsForCameraHash(cameraHash).toLong() * 1000L).toLong()

        val date = Date()
        val currentTimeInMillisBackAPeriod = date.time - periodInMills

        if (media != null && media.size() > 0) {
            var index = media.findClosestIndexForValue(currentTimeInMillisBackAPeriod)

            if (index < 0) {
                return 0
            }

            for (i in index until media.size()) {
                val time = media.keyAt(i)

                if (time >= currentTimeInMillisBackAPeriod) {
                    var array : ArrayList<MediaItem> = media.valueAt(i) as ArrayList<MediaItem>
                }
            }
        }

        // The scan starts at whatever index the closest-value lookup returns and runs to the end.
        // The time check keeps any key before the cutoff out of the count, so only keys at or
        // after it are counted.
        if (events != null && events.size() > 0) {
            val index = events.findClosestIndexForValue(currentTimeInMillisBackAPeriod)

            if (index < 0) {
                return 0
            }

            for (i in index until events.size()) {
                val time = events.keyAt(i)

                if (time >= currentTimeInMillisBackAPeriod) {
                    count += 1
                }
            }
        }

        return count
    }

    /**
     * Puts a holder into a blank state. The empty tag and empty graph hash pair with the hash that
     * `onBindViewHolder` stores, so a blank tile matches no camera.
     */
    private fun resetView(holder: CCMosaic.ViewHolder) {
        val cameraGridItemHolder = holder as CameraGridItemHolder

        cameraGridItemHolder.imageBG.visibility = View.GONE

        cameraGridItemHolder.cameraName.text = ""

        cameraGridItemHolder.eventsCount.text = ""

        cameraGridItemHolder.itemView.tag = ""

        cameraGridItemHolder.graphView.setCameraHash("")
        cameraGridItemHolder.graphView.visibility = View.INVISIBLE

        cameraGridItemHolder.chcFailWarningLayout.visibility = View.GONE
    }

    /**
     * Binds one camera's data into a tile. A position outside `cameraList` is reset to blank
     * rather than read, which guards against a stale position after the list changes.
     */
    override fun onBindViewHolder(holder: CCMosaic.ViewHolder, position: Int) {

        val cameraGridItemHolder = holder as CameraGridItemHolder

        if (position >= 0 && position < cameraList.size) {
            val cameraSettings = cameraList[position].cameraSettings

            // The tag holds the camera hash, so code holding only the view can tell which camera
            // it shows.
            holder.itemView.tag = cameraSettings.hash

            val cameraHash = cameraSettings.hash

            // The same count drives both the label and the no-events text: a count of 0 shows the
            // no-events text.
            val count = countOfMediaForCurrentPeriod(cameraHash)

            cameraGridItemHolder.cameraName.text = cameraSettings.name

            cameraGridItemHolder.eventsCount.text =
                String.format(
                    holder.itemView.context.resources.getString(R.string.label_cameras_events_count_format),
                    count
                )

            cameraGridItemHolder.cameraNoEvents.visibility = if (count > 0) View.GONE else View.VISIBLE

            // If the fragment is gone, `get()` returns null and the timeline branch below is used.
            // When the fragment asks to hide timelines, the graph and counts are hidden and the
            // no-preview label is shown instead.
            if (parent.get() != null && parent.get()!!.shouldHideCellTimeline()) {
                cameraGridItemHolder.graphView.visibility = View.INVISIBLE

                cameraGridItemHolder.eventsCount.visibility = View.INVISIBLE
                cameraGridItemHolder.cameraNoEvents.visibility = View.INVISIBLE
                cameraGridItemHolder.noPreviewAvailable.visibility = View.VISIBLE
            } else {
                cameraGridItemHolder.graphView.visibility = View.VISIBLE

                cameraGridItemHolder.eventsCount.visibility = View.VISIBLE
                cameraGridItemHolder.noPreviewAvailable.visibility = View.INVISIBLE

                // The graph is given the hash before `redraw`, so it draws with this camera's
                // timelines fetched through the adapter delegate.
                cameraGridItemHolder.graphView.setCameraHash(cameraSettings.hash)

                cameraGridItemHolder.graphView.redraw()
            }

            var camera_chc_fail_type = cameraSettings.getValueForKey(holder.itemView.context.resources.getString(R.string.json_field_chc_fail_type))
            if ((camera_chc_fail_type == null) || camera_chc_fail_type.isEmpty()) {
                cameraGridItemHolder.chcFailWarningLayout.visibility = View.GONE
            } else {
                cameraGridItemHolder.chcFailWarningLayout.visibility = View.VISIBLE
            }

            // Assumes the grid always uses `CameraGridLayoutManager`. Any other layout manager
            // makes this cast throw `ClassCastException`.
            val layoutManager = layoutManager as CameraGridLayoutManager

            // During a drag, the tile being dragged stays hidden while its floating copy is shown.
            // When the dragged row is rebound, for example after `notifyDataSetChanged` following
            // a swap, the newly bound view becomes `originalCell` and is hidden again. The drop
            // animation later targets the center of that view.
            if (layoutManager.originalCell != null) {
                val indexPathLT = CCIndexPath.CREATOR.indexPathForRow(position, 0)

                if (layoutManager.indexPathLT == indexPathLT) {
                    layoutManager.originalCell = cameraGridItemHolder.itemView

                    layoutManager.originalCell!!.alpha = 0.0f
                }
            }
        } else {
            resetView(cameraGridItemHolder)
        }
    }

    /**
     * Delegate callback. It forwards to the media model, and the result may be null when the model
     * has no events for the hash.
     */
    override fun timelineEventsForCameraHash(cameraHash: String): TimelineEventArray? {
        return mediaModel.timelineEventsForCameraHash(cameraHash)
    }

    override fun timelineMediaForCameraHash(cameraHash: String): TimelineArray? {
        return mediaModel.timelineForCameraHash(cameraHash)
    }

    /**
     * Display window in seconds, 3600 by default. It is shared by every camera.
     */
    private var timePeriod: Long = 60 * 60

    /**
     * The hash is ignored, so every graph and count uses the same window.
     */
    override fun displayPeriodInSecsForCameraHash(cameraHash: String): Long {
        return timePeriod
    }

    /**
     * Rebinds every tile, so counts and graphs are recomputed with the new window.
     */
    fun updateTimePeriod(timePeriod: Long) {
        this.timePeriod = timePeriod

        notifyDataSetChanged()
    }

    /**
     * Lays out the camera tiles and owns the gestures: a click opens a tile, a pinch changes the
     * layout type, and a long press drags a tile to a new slot. The view pager and swipe-refresh
     * layout are switched off during a drag and restored in `cleanupLongPress`.
     */
    class CameraGridLayoutManager(
        viewPager: WeakReference<CCSingleFingerViewPager>,
        swipeRefreshLayout: WeakReference<CCSingleFingerSwipeRefreshLayout>,
        activity: WeakReference<CCFragmentActivity>,
        recyclerView : WeakReference<RecyclerView>,
        interactiveListener: CCMosaic.LayoutManagerListener,
        padding: Int,
        mosaicMargin: Int,
        var camerasPage: CamerasActivity.CamerasPage
    ) : CCMosaic.LayoutManager(recyclerView, interactiveListener, padding, mosaicMargin) {

        /**
         * Set when the finger lifts while touch is disabled, during the lift-up spring or a swap
         * animation. Those animations' completions then run the finish and clear this flag.
         */
        private var queueLongPressEnded: Boolean = false
        /**
         * Snapshot of the pressed tile with a shadow margin, added above the grid for the length
         * of a drag.
         */
        private var floatingCell :WeakReference<ShadowView>? = null
        /**
         * Dimming overlay added just below the floating cell. It fades in on press and fades out
         * on release.
         */
        private var fullScreenView: WeakReference<View>? = null

        /**
         * Latest pan offset from the press point. Move-mode layout passes use it to keep the
         * floating view under the finger while tiles animate.
         */
        private var translation = Point(0, 0)
        /**
         * Center of the floating view at the moment of the press; the pan offset is added to it.
         */
        private var originalCenter = Point(0, 0)

        /**
         * The real grid view of the dragged camera, kept at alpha 0 during the drag and restored
         * to 1 in `cleanupLongPress`.
         */
        var originalCell: View? = null

        /**
         * Set after the first swap. `indexPathMP` is the row where the last displaced camera now
         * sits, which is always the drag's starting row. `indexPathMPO` is the row that camera
         * came from. When they differ, the next move first sends that camera back home.
         */
        private var indexPathMP: CCIndexPath? = null
        /**
         * Current row of the dragged camera. It is public because the adapter compares it while
         * binding.
         */
        var indexPathLT: CCIndexPath? = null

        /**
         * `indexPathMPO` is described above. `indexPathLTO` is the row where the drag started,
         * which each swap uses as the destination for the camera it displaces.
         */
        private var indexPathMPO: CCIndexPath? = null
        private var indexPathLTO: CCIndexPath? = null

        /**
         * Disabled during any animation so a new gesture cannot start mid-animation. It starts
         * disabled at the end of `init`.
         */
        private var touchListenerCameraGrid: OnItemTouchListenerCameraGrid? = null

        private val scaleAnimationTime = 250L
        /**
         * The floating cell springs to 110% of its size to show it has been lifted.
         */
        private val scaleToGoTo = 1.1.toFloat()
        /**
         * The floating view is this much larger on each side and offset by the same amount, so the
         * bitmap lines up with the cell. For example, a 300×169 tile gives a 350×219 floating
         * view.
         */
        private val shadowRadius = 25.toFloat()

        /**
         * The pending frame of the current interpolation. Each frame clears these before running,
         * so they are non-null only while a frame is queued.
         */
        internal var animationHandler: Handler? = null
        internal var animationRunnable: Runnable? = null

        /**
         * Builds the touch listener with all gesture callbacks and registers it on the recycler
         * view. The activity and recycler view must still be alive here, or the `!!` calls throw.
         */
        init {
            touchListenerCameraGrid = OnItemTouchListenerCameraGrid(
                activity.get()!!,
                recyclerView,
                object : OnItemTouchListenerCameraGrid.OnItemClickListener {
                    // Touch is switched off before the tile is handed to the mosaic listener, so a
                    // second tap cannot act while the click is being handled.
                    override fun onItemClick(view: View, position: Int) {

                        touchListenerCameraGrid?.setEnable(false)

                        val indexPathLT = CCIndexPath.CREATOR.indexPathForRow(position, 0)

                        val cell = getCellforItem(indexPathLT)

                        if (cell != null) {
                            listener.onMosaicItemClick(cell, position)
                        }
                    }

                    // Walks from the recycler view's adapter to the fragment. It returns null if
                    // any link in that chain is missing.
                    fun getCameraFragment() : CamerasFragment? {
                        val adapter = recyclerView.get()?.adapter as? CameraGridViewAdapter

                        return adapter?.parent?.get()
                    }

                    // Starts a drag. It snapshots the pressed view, caches every cell rect for the
                    // distance checks in later pan updates, adds the overlay and floating copy,
                    // hides the original and locks the pager and refresh. Then it springs the copy
                    // up. Nothing happens without an activity, a view or a bitmap.
                    override fun onHandleLongPressPanBegin(beginPt: Point, view: View?, position: Int) {
                        val act = activity.get() ?: return

                        if (view == null) {
                            return
                        }

                        val bitmap = CCView.toBitmap(view, 12)

                        if (bitmap != null) {
                            val indexPathLT = CCIndexPath.CREATOR.indexPathForRow(position, 0)

                            cacheRectsForCells()

                            fullScreenView = WeakReference(View(act))

                            floatingCell = WeakReference(ShadowView(act, BitmapDrawable(view.resources, bitmap), shadowRadius))

                            if (floatingCell == null || fullScreenView == null) {
                                return
                            }

                            val floatingView = floatingCell?.get()
                            val fullScreenView = fullScreenView?.get()

                            if (floatingView == null || fullScreenView == null) {
                                return
                            }

                            // The overlay fills the parent so the dimming covers the whole screen
                            // and not just the grid.
                            fullScreenView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                            fullScreenView.setBackgroundColor(CCUtils.adjustAlpha(Color.BLACK, 0.7f))
                            fullScreenView.alpha = 0.0f

                            floatingView.layoutParams = ConstraintLayout.LayoutParams(
                                view.width + shadowRadius.toInt()*2,
                                view.height + shadowRadius.toInt()*2
                            )

                            floatingView.x = view.x - shadowRadius.toInt()
                            floatingView.y = view.y - shadowRadius.toInt()

                            originalCenter = floatingView.center()

                            originalCell = view
                            originalCell!!.alpha = 0.0f

                            // Both views are inserted just below the parent's last child. The
                            // floating view is added second, so it sits above the overlay.
                            val parentView = act.findViewById<RelativeLayout>(R.id.activity_screen_view_pager_parent)

                            parentView?.addView(fullScreenView, parentView.childCount - 1)
                            parentView?.addView(floatingView, parentView.childCount - 1)

                            viewPager.get()?.isEnabled = false
                            swipeRefreshLayout.get()?.setHARDEnable(false)

                            touchListenerCameraGrid?.setEnable(false)

                            // Both the current and the starting row begin as the pressed row; they
                            // diverge after the first swap.
                            this@CameraGridLayoutManager.indexPathLT = indexPathLT
                            indexPathLTO = indexPathLT

                            CCUtils.animateAlpha(fullScreenView, 200L, 1.0f, null)

                            // When the lift-up spring ends, a release that came during it is
                            // finished now. Otherwise touch is re-enabled so the drag can
                            // continue.
                            SpringUtil.doScale(floatingView, scaleToGoTo, object : SpringUtil.SpringComplete {
                                override fun onComplete() {
                                    if (queueLongPressEnded) {
                                        doLongPressFinish()

                                        queueLongPressEnded = false
                                    } else {
                                        touchListenerCameraGrid?.setEnable(true)
                                    }
                                }
                            })
                        }
                    }

                    // The translation is always recorded. Only outside move mode does this move
                    // the floating view and look for a nearer slot. During a swap, `rectForItem`
                    // re-centers the floating view from the saved translation instead.
                    override fun onHandleLongPressPanChanged(translate: Point) {
                        translation = translate

                        if (animationMode != CCCamerasPageAnimationMode.ANIMATION_MODE_MOVE) {
                            val floatingView = floatingCell?.get()

                            if (floatingView != null) {
                                val c = originalCenter.plus(translate)

                                floatingView.setCenter(c)

                                // The reference distance is from the floating center to the
                                // dragged row's own cached slot.
                                val rect = cachedRectForIndexPath(indexPathLT!!, false, false)

                                if (rect != null) {
                                    val center = rect.center()

                                    processFloatingCellLocation(floatingView.center(), center)
                                }
                            }
                        }
                    }

                    // Finishes now if no animation is running; otherwise it queues the finish for
                    // that animation's completion.
                    override fun onHandleLongPressPanEnded() {
                        if (touchListenerCameraGrid!!.isEnabled) {
                            doLongPressFinish()
                        } else {
                            queueLongPressEnded = true
                        }
                    }

                    // Drops the floating cell: the overlay fades out and the copy moves back to
                    // the center of `originalCell` and scales to 1. Once scaling ends,
                    // `cleanupLongPress` tears everything down with touch left enabled.
                    private fun doLongPressFinish() {
                        val cell = floatingCell?.get() ?: return

                        touchListenerCameraGrid?.setEnable(false)

                        val fullScreenView = fullScreenView!!.get()

                        CCUtils.animateAlpha(fullScreenView!!, scaleAnimationTime, 0.0f, null)
                        CCUtils.animateCenter(cell, scaleAnimationTime, originalCell!!.center(), null)
                        CCUtils.animateScale(cell, scaleAnimationTime, 1.0f, object : CCUtils.AnimationCallback {
                            override fun onFinish() {
                                cleanupLongPress(viewPager.get(), swipeRefreshLayout.get(), false)
                            }
                        })
                    }

                    // A pinch needs no setup; the percent is already 0 after the last reset.
                    override fun onPinchBegin() {
                    }

                    // Steps within ±0.25 are ignored. A larger step adds or subtracts `|pinch|` ×
                    // 0.025, kept within -1 to 1. For example, a step of 2.0 adds 0.05, so 20 such
                    // steps reach the next layout.
                    override fun onPinchChange(pinch: Float) {
                        if (pinch > PINCH_EPSILON) {
                            currentAnimationPercent = Math.min(1f, currentAnimationPercent + Math.abs(pinch) * SWIPE_PRECENT_MULTIPLIER)
                        } else if (pinch < -PINCH_EPSILON) {
                            currentAnimationPercent = Math.max(-1f, currentAnimationPercent - Math.abs(pinch) * SWIPE_PRECENT_MULTIPLIER)
                        } else {
                            return
                        }

                        requestLayout()
                    }

                    // Past halfway in either direction, the pinch commits to the neighbouring
                    // layout; otherwise it springs back to the current one.
                    override fun onPinchEnd() {
                        if (currentAnimationPercent < -0.5) {
                            lerpToPreviousView()
                        } else if (currentAnimationPercent > 0.5) {
                            lerpToNextView()
                        } else {
                            lerpToCurrentView()
                        }
                    }

                    // Finds the visible cell, other than the dragged one, whose cached center is
                    // nearest the floating view. It moves only if that cell is nearer than the
                    // dragged row's own slot. For example, with its own slot 120 px away and
                    // neighbours at 140 and 80, the one at 80 is chosen. If the nearest is 130,
                    // nothing moves.
                    private fun processFloatingCellLocation(center: Point, original: Point) {
                        val distance = CCMath.PointDistance(center, original)
                        var closestIndexPath: CCIndexPath? = null

                        val layoutManager = recyclerView.get()?.layoutManager as CCMosaic.LayoutManager? ?: return

                        var closestDistance = Double.MAX_VALUE
                        for (indexPath in layoutManager.visibleCellIndexes()) {
                            if (indexPath != indexPathLT) {
                                val rect = cachedRectForIndexPath(indexPath, false, false)

                                if (rect != null) {
                                    val _center = rect.center()

                                    val newDistance = CCMath.PointDistance(center, _center)

                                    if (newDistance < closestDistance) {
                                        if (newDistance < distance) {
                                            closestIndexPath = indexPath
                                        }

                                        closestDistance = newDistance
                                    }
                                }
                            }
                        }

                        if (closestIndexPath != null) {
                            startMove(closestIndexPath)
                        }
                    }

                    // Switches to move mode and builds the row animations. It animates the percent
                    // from 0 to 1 over 200 ms (a distance of 1 ÷ 0.5 × 100). The completion then
                    // applies the swap to the data.
                    private fun startMove(closestIndexPath: CCIndexPath) {
                        animationMode = CCCamerasPageAnimationMode.ANIMATION_MODE_MOVE
                        currentAnimationPercent = 0f

                        indexPathAnimations.clear()

                        // Example: a drag starts at row 2 and moves to 5, so camera B from row 5
                        // goes to row 2. Moving on to row 7, the animation list becomes 2→5 (B
                        // returns home), 5→7 (the dragged camera) and 7→2 (the new displaced
                        // camera takes the start row).
                        if (indexPathMP != null && indexPathMP != indexPathMPO) {
                            val indexPathAnimation = CCIndexPathAnimation()

                            indexPathAnimation.src = indexPathMP
                            indexPathAnimation.dst = indexPathMPO

                            indexPathAnimations.add(indexPathAnimation)
                        }

                        run {
                            val indexPathAnimation = CCIndexPathAnimation()

                            indexPathAnimation.src = indexPathLT
                            indexPathAnimation.dst = closestIndexPath

                            indexPathAnimations.add(indexPathAnimation)
                        }

                        run {
                            val indexPathAnimation = CCIndexPathAnimation()

                            indexPathAnimation.src = closestIndexPath
                            indexPathAnimation.dst = indexPathLTO

                            indexPathAnimations.add(indexPathAnimation)
                        }

                        touchListenerCameraGrid?.setEnable(false)

                        startLerpToView(
                            currentAnimationPercent,
                            1.0f,
                            SWAP_ANIMATION_DURATION,
                            object : OnAnimationCompleteListener {
                                override fun onComplete() {

                                    val adapter = recyclerView.get()?.adapter as? CameraGridViewAdapter

                                    // Continuing the example, swapping rows 5 and 7 and then rows
                                    // 2 and 5 leaves the dragged camera at 7, B back at 5 and
                                    // camera C from 7 at row 2. That second swap is skipped when
                                    // the target is the start row itself, because the first swap
                                    // already returns the displaced camera there.
                                    adapter?.apply {
                                        if (indexPathLT != null) {
                                            Collections.swap(cameraList, indexPathLT!!.row, closestIndexPath.row)
                                        }

                                        if (indexPathMP != null && indexPathMPO != null) {
                                            if (closestIndexPath != indexPathMP) {
                                                Collections.swap(cameraList, indexPathMP!!.row, indexPathMPO!!.row)
                                            }
                                        }

                                        val cameraFragment = getCameraFragment()
                                        var groupId : String? = null

                                        if (cameraFragment!= null) {
                                            groupId = cameraFragment.groupIdForSave()
                                        }

                                        // Hands the new order and the fragment's group id to the
                                        // sort manager. The group id is null if the fragment is
                                        // gone.
                                        CCCameraSortManager.set(cameraList, groupId)

                                        // After this, `indexPathMP` is always the start row and
                                        // `indexPathMPO` is the row its current occupant came
                                        // from. If the drag returns to the start row, both become
                                        // the start row, so no restore animation is added next
                                        // time.
                                        indexPathLT = closestIndexPath
                                        indexPathMP = indexPathLTO
                                        indexPathMPO = closestIndexPath

                                        resetAnimation()

                                        // The rebind puts cameras in their new rows, and
                                        // `onBindViewHolder` hides the dragged camera's new view.
                                        notifyDataSetChanged()

                                        touchListenerCameraGrid?.setEnable(true)

                                        if (queueLongPressEnded) {
                                            doLongPressFinish()

                                            queueLongPressEnded = false
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            )

            // Touch starts disabled and is first enabled by `resetAnimation` or `enableTouch`.
            touchListenerCameraGrid?.setEnable(false)
            recyclerView.get()!!.addOnItemTouchListener(touchListenerCameraGrid!!)
        }

        /**
         * Removes the floating cell and overlay, shows the original tile again and clears every
         * drag row. `resetAnimation` re-enables touch, so `disableTouch` is checked after it to
         * switch touch off again when asked. It ends by unlocking the pager and refresh.
         */
        internal fun cleanupLongPress(
            viewPager: CCSingleFingerViewPager?,
            swipeRefreshLayout: CCSingleFingerSwipeRefreshLayout?,
            disableTouch: Boolean
        ) {

            CCAndroidLog.DEBUG_LOG("cleanupLongPress")

            val floatingCell = floatingCell?.get()

            if (floatingCell != null) {
                floatingCell.removeFromParent()
            }

            val fullScreenView = fullScreenView?.get()

            fullScreenView?.removeFromParent()

            this.fullScreenView = null
            this.floatingCell = null

            originalCell?.alpha = 1.0f
            originalCell = null

            indexPathLT = null
            indexPathLTO = null
            indexPathMP = null
            indexPathMPO = null

            resetAnimation()

            if (disableTouch) {
                touchListenerCameraGrid?.setEnable(false)
            }

            viewPager?.isEnabled = true
            swipeRefreshLayout?.setHARDEnable(true)
        }

        /**
         * Items are wrap-content; their real size comes from the rects this manager computes.
         */
        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * The resting rect for a row in the current layout type, with no interpolation.
         */
        override fun defaultRectForIndexPath(indexPath: CCIndexPath): Rect {
            val viewType = camerasPage.getCamerasViewType(itemCount)

            return gridItemSizeForView(viewType, viewType, indexPath.row, 0.0f)
        }

        /**
         * The order along which pinching moves, from `ONE_THIRD` to `FULL`. `NONE` has no
         * neighbours and produces an empty rect.
         */
        enum class CamerasViewType {
            NONE, ONE_THIRD, HALF, TWO_THIRD_ONE_THIRD_ONE_THIRD, FULL_HALF_HALF, FULL
        }

        /**
         * In pinch mode, `currentAnimationPercent` runs from -1 to 1 toward the previous or next
         * layout. In move mode it runs from 0 to 1 as swap progress.
         */
        internal var animationMode = CCCamerasPageAnimationMode.ANIMATION_MODE_PINCH
        internal var currentAnimationPercent = 0f

        /**
         * Row moves for the current swap. `rectForItem` uses the first entry whose `src` matches a
         * row; rows with no entry stay in place.
         */
        internal var indexPathAnimations = ArrayList<CCIndexPathAnimation>()

        /**
         * In pinch mode, whole units of percent pick the source layout, the sign picks the target
         * and the fraction sets how far between them. For example, 0.4 from `HALF` gives 40% of
         * the way to `TWO_THIRD_ONE_THIRD_ONE_THIRD`, and exactly 1.0 gives the
         * `TWO_THIRD_ONE_THIRD_ONE_THIRD` layout itself. In move mode, each row slides from its
         * own cached rect toward its destination row's rect.
         */
        override fun rectForItem(position: Int): Rect? {
            var indexPathDst: CCIndexPath
            var percent: Float

            var rect: Rect? = Rect(0, 0, 0, 0)

            when (animationMode) {
                CCCamerasPageAnimationMode.ANIMATION_MODE_PINCH -> {
                    percent = currentAnimationPercent

                    val viewType = getSrcCameraViewFor(camerasPage.getCamerasViewType(itemCount), percent)

                    val viewTypeDst = if (percent >= 0) getNextViewFromView(viewType) else getPreviousViewFromView(viewType)

                    rect = gridItemSizeForView(viewType, viewTypeDst, position, getRemainderFromPercent(percent))
                }
                CCCamerasPageAnimationMode.ANIMATION_MODE_MOVE -> {
                    percent = getRemainderFromPercent(currentAnimationPercent)

                    // Re-hidden on every move layout pass because rebinding can hand the dragged
                    // camera a different view.
                    originalCell?.alpha = 0.0f

                    val indexPathSrc = CCIndexPath.CREATOR.indexPathForRow(position, 0)

                    indexPathDst = indexPathSrc

                    for (indexPathAnimation in indexPathAnimations) {
                        if (indexPathSrc == indexPathAnimation.src) {
                            indexPathDst = indexPathAnimation.dst!!

                            break
                        }
                    }

                    rect = gridItemSizeForView(indexPathSrc, indexPathDst, percent)

                    // The floating copy follows the dragged row's interpolated size plus the
                    // shadow margin, and stays centred at the press point plus the last pan
                    // offset.
                    if (indexPathSrc == indexPathLT) {

                        val floatingView = floatingCell?.get()

                        if (floatingView != null) {
                            val lp = floatingView.layoutParams as RelativeLayout.LayoutParams

                            lp.width = rect.width() + shadowRadius.toInt()*2
                            lp.height = rect.height() + shadowRadius.toInt()*2

                            val c = originalCenter.plus(translation)

                            floatingView.setCenter(c)
                        }
                    }
                }
            }

            return rect
        }

        /**
         * Clears `mEnableScroll` while a refresh runs; `onRefreshFinished` sets it back.
         */
        fun onRefreshStart() {
            mEnableScroll = false
        }

        fun onRefreshFinished() {
            mEnableScroll = true
        }

        /**
         * `FULL` and `NONE` map to themselves, so pinching past the largest layout interpolates
         * that layout toward itself and the rects do not change.
         */
        private fun getNextViewFromView(fromView: CamerasViewType): CamerasViewType {
            return when (fromView) {
                CamerasViewType.ONE_THIRD -> CamerasViewType.HALF
                CamerasViewType.HALF -> CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD
                CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD -> CamerasViewType.FULL_HALF_HALF
                CamerasViewType.FULL_HALF_HALF -> CamerasViewType.FULL
                else -> fromView
            }
        }

        /**
         * The mirror of `getNextViewFromView`: `ONE_THIRD` and `NONE` map to themselves.
         */
        private fun getPreviousViewFromView(fromView: CamerasViewType): CamerasViewType {
            return when (fromView) {
                CamerasViewType.HALF -> CamerasViewType.ONE_THIRD
                CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD -> CamerasViewType.HALF
                CamerasViewType.FULL_HALF_HALF -> CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD
                CamerasViewType.FULL -> CamerasViewType.FULL_HALF_HALF
                else -> fromView
            }
        }

        /**
         * Animates to -1, which is the previous layout's rects, then makes that layout current and
         * resets the percent to 0. Both states give the same rects, so the commit does not make
         * tiles jump.
         */
        internal fun lerpToPreviousView () {
            startLerpToView(currentAnimationPercent, -1.0f, 300, object : OnAnimationCompleteListener {
                override fun onComplete() {
                    val page = camerasPage

                    page.setCamerasView(getPreviousViewFromView(page.getCamerasViewType(itemCount)))

                    resetAnimation()

                    requestLayout()
                }
            })
        }

        /**
         * Returns the percent to 0 with no layout change, cancelling a pinch that did not pass
         * halfway.
         */
        internal fun lerpToCurrentView() {
            startLerpToView(currentAnimationPercent, 0.0f, 300, object : OnAnimationCompleteListener {
                override fun onComplete() {
                    resetAnimation()

                    requestLayout()
                }
            })
        }

        /**
         * The mirror of `lerpToPreviousView`, committing the next layout at +1.
         */
        internal fun lerpToNextView () {
            startLerpToView(currentAnimationPercent, 1.0f, 300, object : OnAnimationCompleteListener {
                override fun onComplete() {
                    val page = camerasPage

                    page.setCamerasView(getNextViewFromView(page.getCamerasViewType(itemCount)))

                    resetAnimation()

                    requestLayout()
                }
            })
        }

        /**
         * Runs one frame per posted runnable with 0 delay, each re-posting the next. Elapsed time
         * is clamped to 0–1 and eased with sin(t·π/2). For example, halfway through the time the
         * progress is about 0.71. The loop ends when the percent reaches `dstPercent`.
         */
        private fun lerpToView(
            srcPercent: Float,
            dstPercent: Float,
            startTime: Long,
            durationInMillis: Long,
            listener: OnAnimationCompleteListener) {

            // Already at the target: the completion runs at once and nothing is posted.
            if (dstPercent != currentAnimationPercent) {
                animationHandler = Handler()

                animationRunnable = Runnable {
                    animationHandler = null
                    animationRunnable = null

                    val absoluteTime = System.currentTimeMillis() - startTime

                    var percent = (absoluteTime / durationInMillis.toFloat()).coerceAtMost(1.0f).coerceAtLeast(0.0f)

                    percent = Math.sin(percent * Math.PI * 0.5).toFloat()

                    // When the duration is 0 or less, the completion runs without `doLerpToView`
                    // moving the percent.
                    if (durationInMillis <= 0 || !doLerpToView(srcPercent, dstPercent, percent)) {
                        listener.onComplete()
                    } else {
                        lerpToView(
                            srcPercent,
                            dstPercent,
                            startTime,
                            durationInMillis,
                            listener
                        )
                    }
                }

                animationHandler!!.postDelayed(animationRunnable!!, 0)
            } else {
                listener.onComplete()
            }
        }

        /**
         * Scales the duration by the distance, so half a unit takes `durationInMillis`. For
         * example, from 0.3 to 1.0 with 300 ms gives 0.7 ÷ 0.5 × 300 = 420 ms.
         */
        internal fun startLerpToView(
            srcPercent: Float,
            dstPercent: Float,
            durationInMillis: Long,
            listener: OnAnimationCompleteListener) {
            val startTime = System.currentTimeMillis()

            lerpToView(
                srcPercent,
                dstPercent,
                startTime,
                (Math.abs(srcPercent - dstPercent) / 0.5f * durationInMillis).toLong(),
                listener
            )
        }

        /**
         * Returns to pinch mode at 0% and re-enables touch. This is the common end of every pinch
         * and swap animation.
         */
        internal fun resetAnimation() {
            animationMode = CCCamerasPageAnimationMode.ANIMATION_MODE_PINCH

            touchListenerCameraGrid?.setEnable(true)

            currentAnimationPercent = 0.0f
        }

        /**
         * A full teardown that also leaves touch disabled.
         */
        fun cleanup(viewPager: CCSingleFingerViewPager?, swipeRefreshLayout: CCSingleFingerSwipeRefreshLayout?) {
            cleanupLongPress(viewPager, swipeRefreshLayout, true)
        }

        /**
         * Returns true only when the enabled state actually changed, and false if there is no
         * listener.
         */
        fun enableTouch(enable: Boolean): Boolean {
            var rc = false

            if (touchListenerCameraGrid != null) {
                val useTouch = touchListenerCameraGrid!!.isEnabled

                touchListenerCameraGrid!!.setEnable(enable)

                if (useTouch != enable) {
                    rc = true
                }
            }

            return rc
        }

        /**
         * Sets the interpolated percent and requests a layout. The false return on reaching the
         * target ends the frame loop.
         */
        private fun doLerpToView(srcPercent: Float, dstPercent: Float, percent: Float): Boolean {
            currentAnimationPercent = lerpf(srcPercent, dstPercent, percent)

            requestLayout()

            return currentAnimationPercent != dstPercent
        }

        /**
         * Gives the fractional part's size. For example, 1.3 gives about 0.3, -0.4 gives 0.4 and
         * -1.0 gives 0.
         */
        private fun getRemainderFromPercent(percent: Float): Float {
            var rc = percent

            if (percent >= 1.0) {
                while (rc >= 1.0f) {
                    rc -= 1.0f
                }
            } else if (percent <= -1.0) {
                while (rc <= -1.0f) {
                    rc += 1.0f
                }
            }

            return Math.abs(rc)
        }

        /**
         * Steps one layout per whole unit. For example, 1.2 from `HALF` gives
         * `TWO_THIRD_ONE_THIRD_ONE_THIRD`, and -0.7 keeps the current layout.
         */
        private fun getSrcCameraViewFor(currentView: CamerasViewType, percent: Float): CamerasViewType {
            var camerasView = currentView
            var dif = percent

            if (percent >= 1.0) {
                while (dif >= 1.0f) {
                    dif -= 1.0f

                    camerasView = getNextViewFromView( camerasView)
                }
            } else if (percent <= -1.0) {
                while (dif <= -1.0f) {
                    dif += 1.0f

                    camerasView = getPreviousViewFromView( camerasView)
                }
            }

            return camerasView
        }

        /**
         * For `f` of 0 or less, the same `srcRect` object is returned; otherwise a new rect is
         * made. For example, left 0→100 at 0.25 gives 25.
         */
        private fun lerp(srcRect: Rect, dstRect: Rect, f: Float): Rect {
            return if (f > 0f) {
                val left = srcRect.left + ((dstRect.left - srcRect.left) * f).toInt()
                val top = srcRect.top + ((dstRect.top - srcRect.top) * f).toInt()
                val right = srcRect.right + ((dstRect.right - srcRect.right) * f).toInt()
                val bottom = srcRect.bottom + ((dstRect.bottom - srcRect.bottom) * f).toInt()

                Rect(left, top, right, bottom)
            } else srcRect
        }

        private fun lerpf(srcFloat: Float, dstFloat: Float, f: Float): Float {
            return (dstFloat - srcFloat) * f + srcFloat
        }

        /**
         * Reads a row's rect from the cache filled by `cacheRectsForCells`.
         */
        private fun gridItemSizeForIndexPath(indexPath: CCIndexPath): Rect? {
            return cachedRectForIndexPath(indexPath, true, true)
        }

        /**
         * Move-mode rect. It is an empty rect if either row has no cached rect.
         */
        private fun gridItemSizeForView(
            srcIndexPath: CCIndexPath,
            dstIndexPath: CCIndexPath,
            f: Float
        ): Rect {

            val rect = Rect(0, 0, 0, 0)

            val a = gridItemSizeForIndexPath(srcIndexPath)
            val b = gridItemSizeForIndexPath(dstIndexPath)

            return if (a != null && b != null) {
                lerp(a, b, f)
            } else rect
        }

        /**
         * Pinch-mode rect: the same position laid out in both layouts, interpolated by `f`.
         */
        private fun gridItemSizeForView(
            srcView: CamerasViewType,
            dstView: CamerasViewType,
            position: Int,
            f: Float
        ): Rect {
            return lerp(
                gridItemSizeForView(srcView, position),
                gridItemSizeForView(dstView, position),
                f
            )
        }

        /**
         * Column widths come from the recycler width minus `mosaicMargin`, and each tile is 9:16
         * as tall as it is wide. The result is shifted right by half the margin to centre it. For
         * example, with width 1080 and margin 24 the usable width is 1056. `HALF` tiles are then
         * 528×297, and position 3 sits at x 528+12, y 297. Without a recycler view or layout
         * manager, an empty rect is returned.
         */
        private fun gridItemSizeForView(viewType: CamerasViewType, position: Int): Rect {
            var rect = Rect()

            val recyclerView = recyclerView.get()

            var availableSpace: Int
            var dualColWidth: Int
            var triColWidth: Int
            var staircaseItemWidth: Int

            if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {

                var layoutManager = recyclerView.getLayoutManager() as CCMosaic.LayoutManager

                availableSpace = recyclerView.getWidth() - layoutManager.mosaicMargin
                dualColWidth = availableSpace / 2
                triColWidth = availableSpace / 3
                staircaseItemWidth = availableSpace * 2 / 3

                when (viewType) {
                    // With 1056 usable, tiles are 352×198 in three columns. For example, position
                    // 4 sits in column 1, row 1: x 352, y 198.
                    CamerasViewType.ONE_THIRD -> rect = createRect(
                        position % 3 * triColWidth,
                        position / 3 * (triColWidth * (9.0f / 16.0f)).toInt(),
                        triColWidth,
                        (triColWidth * (9.0f / 16.0f)).toInt()
                    )
                    CamerasViewType.HALF -> rect = createRect(
                        position % 2 * dualColWidth,
                        position / 2 * (dualColWidth * (9.0f / 16.0f)).toInt(),
                        dualColWidth,
                        (dualColWidth * (9.0f / 16.0f)).toInt()
                    )
                    // Groups of three: one 704×396 tile on the left, then two 352×198 tiles
                    // stacked on the right. For example, position 5 is group 1, remainder 2: x
                    // 704, y 396 + 198 = 594.
                    CamerasViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD -> {
                        val startShadowHalf = position / 3
                        val startShadowHeight = (staircaseItemWidth * (9.0f / 16.0f)).toInt()

                        val remainder = position % 3
                        when (remainder) {
                            0 -> rect = createRect(
                                0,
                                startShadowHalf * startShadowHeight,
                                staircaseItemWidth,
                                startShadowHeight
                            )
                            1, 2 -> rect = createRect(
                                staircaseItemWidth,
                                startShadowHalf * startShadowHeight + (triColWidth * (9.0f / 16.0f)).toInt() * (remainder - 1),
                                triColWidth,
                                (triColWidth * (9.0f / 16.0f)).toInt()
                            )
                        }
                    }
                    // Groups of three: one full-width 1056×594 tile over two 528×297 halves, so
                    // each group is 891 tall. For example, position 4 sits at x 0, y 891 + 594 =
                    // 1485.
                    CamerasViewType.FULL_HALF_HALF -> {
                        val singleShadowHeight = (availableSpace * (9.0f / 16.0f)).toInt()
                        val doubleShadowHeight =
                            (availableSpace / 2 * (9.0f / 16.0f)).toInt()
                        val startShadowHeight = doubleShadowHeight + singleShadowHeight
                        val startShadowHalf = position / 3

                        when (position % 3) {
                            0 -> rect = createRect(
                                0,
                                startShadowHeight * startShadowHalf,
                                availableSpace,
                                singleShadowHeight
                            )
                            1 -> rect = createRect(
                                0,
                                startShadowHeight * startShadowHalf + singleShadowHeight,
                                availableSpace / 2,
                                doubleShadowHeight
                            )
                            2 -> rect = createRect(
                                availableSpace / 2,
                                startShadowHeight * startShadowHalf + singleShadowHeight,
                                availableSpace / 2,
                                doubleShadowHeight
                            )
                        }
                    }
                    // One tile per row, each 1056×594 when the usable width is 1056.
                    CamerasViewType.FULL -> {
                        val shadowHeight = (availableSpace * (9.0f / 16.0f)).toInt()

                        rect = createRect(0, position * shadowHeight, availableSpace, shadowHeight)
                    }
                    else -> {}
                }

                rect.offset((layoutManager.mosaicMargin * 0.5).toInt(), 0)
            }

            return rect
        }

        interface OnAnimationCompleteListener {
            fun onComplete()
        }

        /**
         * `PINCH_EPSILON` ignores small pinch steps. `SWIPE_PRECENT_MULTIPLIER` turns a pinch step
         * into percent. `SWAP_ANIMATION_DURATION` is the time per half unit of a swap.
         */
        companion object {

            const val PINCH_EPSILON = 0.25f
            const val SWAP_ANIMATION_DURATION = 100L
            const val SWIPE_PRECENT_MULTIPLIER = 0.025f
            const val FULL_SCREEN_ALPHA = 0.7f
            const val ANIMATION_DURATION_IN_MILLIS = 300L
        }
    }

    /**
     * `ANIMATION_MODE_PINCH` makes rects interpolate between layout types; `ANIMATION_MODE_MOVE`
     * makes them interpolate between rows.
     */
    enum class CCCamerasPageAnimationMode {
        ANIMATION_MODE_PINCH, ANIMATION_MODE_MOVE }

    /**
     * One row move in a swap: the tile at `src` slides toward the rect of `dst`.
     */
    class CCIndexPathAnimation {
        var src: CCIndexPath? = null
        var dst: CCIndexPath? = null
    }
}
