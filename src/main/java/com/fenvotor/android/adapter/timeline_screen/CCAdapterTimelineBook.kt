/*
 * Backs a view pager with one playback page per camera. Section 0 of the adapter's entries holds
 * TimelineBookItem values, each wrapping a Camera. Every page is a new
 * CCAdapterTimelineBookFragment that shares the listener passed in, and the pager opens at
 * startPage. Lookups by camera hash scan section 0 in order to find a page position. They then
 * fetch that page's fragment and its playback view, where the mute icon, snapshot and spinner
 * views are found by id.
 */
package com.fenvotor.android.adapter.timeline_screen

import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.adapter.CCFragmentStatePageAdapter
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCStatePageAdapterFragment
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import com.joanzapata.iconify.widget.IconButton

class CCAdapterTimelineBook(
    fragmentManager: FragmentManager,
    val startPage: Int,
    val listener: TimelineBookListener
) : CCFragmentStatePageAdapter(fragmentManager) {

    override fun startingPage(): Int {
        return startPage
    }

    override fun fragmentForRowAtIndexPath(pager: ViewPager?, indexPath: CCIndexPath): CCStatePageAdapterFragment? {
        return CCAdapterTimelineBookFragment(listener)
    }

    /**
     * Counts every entry in section 0, including ones that are not TimelineBookItem, so the result
     * lines up with pager positions. For example, entries [A, B, C] and the hash of B give 1.
     * Gives -1 when nothing matches or section 0 is absent.
     */
    private fun getPageIndexWithCameraHash(cameraHash: String): Int {
        var index = 0
        entriesForSection(0)?.forEach { item ->
            var timelineBook = item as? TimelineBookItem
            if (timelineBook?.camera?.cameraHash() == cameraHash) {
                // forEach is inline, so this return leaves the whole method with the current
                // index.
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Gives the camera of the first entry whose hash matches, or null when the hash is null or
     * nothing matches.
     */
    fun cameraWithCameraHash(cameraHash: String?): Camera? {
        if (cameraHash != null) {
            entriesForSection(0)?.forEach { item ->
                var timelineBook = item as TimelineBookItem
                if (timelineBook.camera.cameraHash() == cameraHash) {
                    return timelineBook.camera
                }
            }
        }
        return null
    }

    fun muteIconWithCameraHash(cameraHash: String?): IconButton? {
        if (cameraHash != null) {
            var playbackView = playbackViewWithCameraHash(cameraHash)
            if (playbackView != null) {
                return playbackView.findViewById(R.id.muteIcon)
            }
        }
        return null
    }

    fun playbackViewWithCameraHash(cameraHash: String): MediaPlaybackFrameLayout? {
        fun tryResult(): MediaPlaybackFrameLayout? {
            var pageIndex = getPageIndexWithCameraHash(cameraHash)
            if (pageIndex >= 0) {
                var fragment = fragmentAtIndex(pageIndex)
                // Null when the page's fragment is not a CCAdapterTimelineBookFragment or its root
                // view is not a MediaPlaybackFrameLayout.
                return (fragment as? CCAdapterTimelineBookFragment)?.playbackView()
            }
            return null
        }
        // Any exception from the lookup or fragment fetch is printed and turned into null, so
        // callers only ever see null for a failed lookup.
        try {
            return tryResult()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Replaces the stored item's camera in place with the model's current camera for this hash.
     * Does nothing when the hash has no page or the model, camera model or camera is null.
     */
    fun refreshCamera(cameraHash: String) {
        var pageIndex = getPageIndexWithCameraHash(cameraHash)
        if (pageIndex >= 0) {
            var indexPath = CCIndexPath.indexPathForRow(pageIndex, 0)
            var timelineBookItem = objectAtIndexPath(indexPath) as? TimelineBookItem
            timelineBookItem?.let {
                Model.getInstance()?.cameraModel?.getCameraForHash(cameraHash)?.let { camera ->
                    it.camera = camera
                }
            }
        }
    }

    fun snapshotViewWithCameraHash(cameraHash: String): ImageView? {
        var playbackView = playbackViewWithCameraHash(cameraHash)
        // Null when there is no playback view for the hash or the layout lacks this id.
        return playbackView?.findViewById<ImageView>(R.id.media_playback_snapshot_view)
    }

    fun spinnerViewWithCameraHash(cameraHash: String): CCDialogSpinner? {
        var playbackView = playbackViewWithCameraHash(cameraHash)
        return playbackView?.findViewById<CCDialogSpinner>(R.id.media_playback_progress_indicator_layout)
    }
}
