/*
 * Declares the callbacks a timeline book sends as each page moves from load to appear, pause,
 * resume, disappear and unload, each with the page's item, index path and view. Only onPageUnload
 * requires a non-null item.
 */
package com.fenvotor.android.adapter.timeline_screen

import android.view.View

import com.fenvotor.android.adapter.CCIndexPath

/**
 * Told about the lifecycle of each timeline book page (one camera per page).
 */
interface TimelineBookListener {
    fun onPageLoad(item: TimelineBookItem?, indexPath: CCIndexPath, view: View?, loading: Boolean)
    fun onPageAppear(item: TimelineBookItem?, indexPath: CCIndexPath, pageView: View?, animated: Boolean)
    fun onPageDisappear(item: TimelineBookItem?, indexPath: CCIndexPath, view: View?)
    fun onPageUnload(item: TimelineBookItem, indexPath: CCIndexPath, view: View?)
    fun onPagePause(item: TimelineBookItem?, indexPath: CCIndexPath, view: View?)
    fun onPageResume(item: TimelineBookItem?, indexPath: CCIndexPath, view: View?)
}
