/*
 * A fragment for one timeline-book page that inflates the media playback layout. It forwards each
 * lifecycle callback from the base page fragment to the optional listener, passing the entry as a
 * TimelineBookItem, its index path and the fragment's current view. Without a listener every
 * callback does nothing. playbackView exposes the root view for the adapter's per-camera lookups.
 */
package com.fenvotor.android.adapter.timeline_screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCStatePageAdapterFragment
import com.fenvotor.android.lib.R
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout

class CCAdapterTimelineBookFragment(val listener: TimelineBookListener? = null) : CCStatePageAdapterFragment() {

    override fun viewForRowAtIndexPath(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Passing false leaves attaching the view to the caller, while the container still
        // supplies the layout parameters.
        return inflater.inflate(R.layout.view_media_playback, container, false)
    }

    override fun viewDidLoad(
        pager: ViewPager?,
        view: View?,
        indexPath: CCIndexPath,
        entry: Any?,
        configurationChanged: Boolean
    ) {
        // The cast runs only when a listener exists. A null entry, or one of another type, then
        // throws instead of being skipped.
        listener?.onPageLoad(entry as TimelineBookItem, indexPath, view, configurationChanged)
    }

    override fun viewDidAppear(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?, initialCreation: Boolean) {
        // Passes the fragment's own view property, not a parameter, so the listener gets whatever
        // view the fragment currently holds.
        listener?.onPageAppear(entry as TimelineBookItem, indexPath, view, initialCreation)
    }

    override fun viewDidDisappear(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?) {
        listener?.onPageDisappear(entry as TimelineBookItem, indexPath, view)
    }

    override fun viewDidUnload(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?) {
        listener?.onPageUnload(entry as TimelineBookItem, indexPath, view)
    }

    override fun viewDidPause(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?) {
        listener?.onPagePause(entry as TimelineBookItem, indexPath, view)
    }

    override fun viewDidResume(pager: ViewPager?, indexPath: CCIndexPath, entry: Any?) {
        listener?.onPageResume(entry as TimelineBookItem, indexPath, view)
    }

    fun playbackView(): MediaPlaybackFrameLayout? {
        // Null before the view is created, after it is destroyed, or when the root is not a
        // MediaPlaybackFrameLayout.
        return view as? MediaPlaybackFrameLayout
    }
}
