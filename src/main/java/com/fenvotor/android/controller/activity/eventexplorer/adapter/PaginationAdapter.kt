/*
 * Shows paged event search results in a RecyclerView, with a null row at the end as a loading
 * footer while more pages are fetched. Each bound event row fills in its camera name, local time
 * and download state, then starts a coroutine that asks CommonViewModel for a bitmap: an animated
 * strip for video events, a single snapshot otherwise. Each holder's fetchJob and the
 * scrollRunnables map tie that async work and the strip's auto-scroll to the current binding, and
 * onViewRecycled cancels both. The helper methods keep the backing list and
 * UtilsMethod.searchEventList in step as pages arrive, and each one sends the matching notify
 * call.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.fenvotor.android.Managers.Image.CCImageDownloadManager
import com.fenvotor.android.controller.activity.eventexplorer.CommonViewModel
import com.fenvotor.android.controller.activity.eventexplorer.RoundRectCornerImageView
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.google.android.flexbox.FlexboxLayoutManager

import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaginationAdapter(
    private val context: Activity, var eventExplorelViewModel: CommonViewModel,
    var eventExplorerInterface:EventExplorerInterface
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing rows; a null entry is the loading footer's row. setsearchEventLists can make the
     * list itself null, and getItemCount then reports 0.
     */
    private var searchEventListItems: ArrayList<SearchEventListItem?>? = ArrayList()
    /**
     * While true, the last position is shown with the LOADING view type; see getItemViewType.
     */
    private var isLoadingAdded = false
    /**
     * One pending auto-scroll Runnable per scroll view, so that a rebind or recycle can cancel the
     * right callback.
     */
    private val scrollRunnables = HashMap<HorizontalScrollView, Runnable>()
    var scrollPos = 0
    /**
     * Set from the last video bitmap loaded in any row, so these hold that image's size rather
     * than a per-row value.
     */
    var height: Int = 0
    var width: Int = 0

    companion object {
        const val ITEM = 0
        const val LOADING = 1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than ITEM or LOADING leaves viewHolder null, and the !! below then
        // throws.
        when (viewType) {
            ITEM -> viewHolder = getViewHolder(parent, inflater)
            LOADING -> {
                val progressView = inflater.inflate(R.layout.item_progress, parent, false)
                viewHolder = LoadingVH(progressView)
            }
        }
        return viewHolder!!
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // the loading footer has no images to clear
        if (holder !is EventVH) {
            return
        }
        val vh = holder
        // Clearing Glide targets and cancelling fetchJob stops an old row's image from landing in
        // a reused holder.
        Glide.with(vh.imageView.context).clear(vh.imageView)
        Glide.with(vh.eventSnapShot.context).clear(vh.eventSnapShot)
        vh.fetchJob?.cancel()
        vh.fetchJob = null
        // Stops this strip's 2000 ms scroll loop, which would otherwise keep reposting itself on
        // the recycled view.
        scrollRunnables.remove(vh.scrollView)?.let { vh.scrollView.removeCallbacks(it) }
    }

    /**
     * Main list's content ViewHolder
     */
    private fun getViewHolder(parent: ViewGroup, inflater: LayoutInflater): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.explorer_adapter, parent, false)
        return EventVH(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For the footer position this is null, so only the ITEM branch reads fields from it.
        val mCs: SearchEventListItem? = searchEventListItems!![position]
        val targetTimeZone = TimeZone.getTimeZone(Model.getInstance().userModel.user.timezone)
        when (getItemViewType(position)) {
            ITEM -> {
                val vh = holder as EventVH
                if (mCs != null) {
                    vh.cameraTitle.text=(mCs.camera!!.name)
                    // VIEWER users take download permission from the view model; all other user
                    // types take it from UtilsMethod.
                    val downloadStatus = if(UtilsMethod.returnUserType().equals("VIEWER",true)){
                        eventExplorelViewModel.downloadStatus}else{
                            UtilsMethod.returnDownloadStatus()
                    }
                    when (downloadStatus) {
                        true -> {
                            vh.downloadEventLayout.alpha = 1.0f
                            vh.downloadEventLayout.isEnabled = true
                        }
                        else -> {
                            vh.downloadEventLayout.alpha = 0.5f
                            vh.downloadEventLayout.isEnabled = false
                        }
                    }


                    // Each row builds a fresh inner adapter and FlexboxLayoutManager for its event
                    // tags, so nothing carries over from a reused holder.
                    val eventList = CommonMethods.returnEventList(mCs)

                    val layoutManager = FlexboxLayoutManager(vh.horizontalEventList.context)
                    vh.horizontalEventList.layoutManager = layoutManager
                    val adapter = EventAdapterInner(eventList)
                    vh.horizontalEventList.adapter = adapter
                    val time = CommonMethods.convertUTCtoLocalTime(mCs.start, targetTimeZone)
                    vh.dateTime.text = time

                    // Clears touch and click listeners on leaf views under the image area, so taps
                    // reach the listeners set below.
                    disableChildsOnTouch(vh.imageConstraintLayout)
                    // Both image views start hidden and the placeholder stays up until a fetch
                    // result arrives.
                    vh.scrollView.visibility = View.GONE
                    vh.eventSnapShot.visibility = View.GONE

                    // Queued on the view's message queue so the fetch starts after this bind
                    // returns; imageMainLayout.width is read inside the coroutine.
                    vh.imageView.post{
                        // The padded window comes back as "start=end" seconds and is split on "="
                        // before being turned into ISO-8601 strings.
                        val times = returnStartTimeForCarousel(mCs.start, mCs.end)
                        val cloudStamp = times.split("=").get(0)
                        val recordCloudStamp = times.split("=").get(1)
                        val cloudTime = CommonMethods.returnISO8601Date(cloudStamp.toLong())
                        val recordCloudTime = CommonMethods.returnISO8601Date(recordCloudStamp.toLong())
                        vh.fetchJob?.cancel()
                        // A previous fetch for this holder is cancelled first, so each holder has
                        // at most one fetch job it keeps a reference to.
                        vh.fetchJob = GlobalScope.launch {
                            val currentJob = coroutineContext[Job]
                            var deferred: Any? = null
                            // The media type decides the branch: "Video" (case-insensitive) asks
                            // for an animated strip sized to the view's width, and anything else
                            // asks for one snapshot at the start time.
                            val mediaType = UtilsMethod.returnMediaType(mCs.start,mCs.end,mCs.recordMode)
                            val viewWidth =  vh.imageMainLayout.width
                            Log.e("viewWidth=>",""+viewWidth)
                            if (mediaType.equals("Video", true)) {
                                Log.e("viewWidth1=>",cloudTime+"=>"+ recordCloudTime+"=>"+ CommonMethods.getUserTimeZoneStamp(cloudStamp.toLong())+"=>"+ CommonMethods.getUserTimeZoneStamp(recordCloudStamp.toLong()))
                                deferred = eventExplorelViewModel.animateImage(
                                    mCs.camera!!.id, cloudTime, recordCloudTime, mCs.cloudAi,viewWidth,mediaType)
                            } else {
                                deferred = eventExplorelViewModel.getCameraSnapShot(mCs.camera!!.id, mCs.start, mCs.cloudAi)
                            }
                            if (deferred != null) {
                                Handler(Looper.getMainLooper()).post {
                                    // Drops the result when the holder has been rebound or
                                    // recycled since this job began, because fetchJob then refers
                                    // to another job or is null.
                                    if (vh.fetchJob !== currentJob) return@post
                                    if (mediaType.equals("Video", true)) {
                                        vh.scrollView.visibility = View.VISIBLE
                                        vh.eventSnapShot.visibility = View.GONE
                                        vh.placeHolderLayout.visibility = View.GONE
                                        vh.imageView.setImageDrawable(null)
                                        // The strip bitmap's width becomes the ImageView's layout
                                        // width, so the HorizontalScrollView has content wider
                                        // than itself to scroll across.
                                        width = (deferred as Bitmap).width
                                        height = (deferred as Bitmap).height
                                        vh.imageView.layoutParams.width = width
                                        vh.imageView.requestLayout()
                                        Glide.with(vh.imageView.context).load(deferred as Bitmap).into(DrawableImageViewTarget(vh.imageView))
                                        // Restarts the auto-scroll for this strip, stepping across
                                        // the new width.
                                        updateScroll(vh.scrollView, width, vh.imageView)
                                    } else {
                                        vh.scrollView.visibility = View.GONE
                                        vh.eventSnapShot.visibility = View.VISIBLE
                                        vh.placeHolderLayout.visibility = View.GONE
                                        vh.eventSnapShot.setImageDrawable(null)
                                        Glide.with(vh.eventSnapShot.context).load(deferred as Bitmap).into(DrawableImageViewTarget(vh.eventSnapShot))
                                    }
                                }

                            }
                        }

                    }

                    // Only set for non-null rows; it passes the row's position as it was when
                    // bound.
                    vh.downloadEventLayout.setOnClickListener {
                        eventExplorerInterface.clickOnDownloadButton(mCs,position,vh.downloadEventLayout)
                    }
                }
                // The image click handlers are also set on the footer branch's path, but mCs!!
                // throws only if a null row is actually tapped.
                vh.imageView?.setOnClickListener {
                    eventExplorerInterface.eventImageClick(mCs!!,position)
                    }
                vh.eventSnapShot.setOnClickListener {
                    eventExplorerInterface.eventImageClick(mCs!!,position)
                }

            }

            LOADING -> {
                val loadingVH: LoadingVH = holder as LoadingVH
            }
        }
    }

    /**
     * Widens events shorter than 10 units to about 10 by padding both ends equally. For example,
     * start 100 and end 103 give diff 3 and interval 7; with modNum 1 the pad is 3+1=4, so the
     * result is "96=107".
     */
    private fun returnStartTimeForCarousel(startDate: String, endDate: String): String {
        val startTime = CommonMethods.returnISO8601DateTimeStamp(startDate)
        val endTime = CommonMethods.returnISO8601DateTimeStamp(endDate)
        val diff = endTime - startTime
        val interval = (10 - diff).toInt()
        var timings = ""
        // A diff of exactly 10 or more falls to the else branch and comes back unchanged.
        if (diff < 10) {
            val modNum = (interval) % 2
            val intervalnum = ((interval) / 2) + modNum
            val newStartTime = (startTime - intervalnum).toLong()
            val newendTime = (endTime + intervalnum).toLong()
            timings = newStartTime.toString() + "=" + newendTime.toString()

        } else {
            timings = startTime.toString() + "=" + endTime.toString()
        }
        return timings
    }

    /**
     * Loads through CCImageDownloadManager with both size arguments set to 0; a null imageView
     * skips the call.
     */
    private fun setImageWithURL(
        imageView: ImageView?,
        url: Uri?,
        callback: CCImageDownloadManager.CCPicassoCallback?
    ) {
        if (imageView != null) {
            CCImageDownloadManager.getInstance().load(url, imageView, 0, 0, callback)
        }
    }

    override fun getItemCount(): Int {
        return if (searchEventListItems == null) 0 else searchEventListItems!!.size
    }

    /**
     * Row ids are positions, so an item's id changes whenever rows before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only the last position can be LOADING, and only while the flag is set; a null row anywhere
     * else would be bound as ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == searchEventListItems!!.size - 1 && isLoadingAdded)
            LOADING else ITEM
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */
    fun add(item: SearchEventListItem?) {
        // Duplicates are detected with equals, so at most one null footer row can exist at a time.
        if (!searchEventListItems!!.contains(item)) {
            if (item != null) {
                // Non-null items are also appended to the shared UtilsMethod.searchEventList.
                UtilsMethod.searchEventList.add(item)
            }
            // null is the loading footer's row
            searchEventListItems!!.add(item)
            notifyItemInserted(searchEventListItems!!.size - 1)
        }
    }

    /**
     * Items go through add one by one, so duplicates are skipped, and each insert is followed at
     * the end by a full notifyDataSetChanged.
     */
    fun addAll(items: ArrayList<SearchEventListItem>?) {
        if (items != null) {
            val iterator: Iterator<SearchEventListItem> = items.iterator()
            while (iterator.hasNext()) {
                add(iterator.next())
            }
            searchEventListItems!!.forEach { // iterate each of selected values
            }
            notifyDataSetChanged()
            Log.e(
                "arraySize=>",
                "" + searchEventListItems?.size + "=>" + UtilsMethod.searchEventList.size
            )
        }
    }


    /**
     * Removes only the first row equal to the item; if none matches, the list and the views are
     * left as they are.
     */
    fun remove(item: SearchEventListItem?) {
        val position = searchEventListItems!!.indexOf(item)
        if (position > -1) {
            searchEventListItems!!.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun isEmpty(): Boolean {
        return itemCount == 0
    }

    /**
     * The flag has to be set before add(null), so the new last row already reports the LOADING
     * type when it is inserted.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        Log.e(
            "arraySize=>",
            "" + searchEventListItems?.size + "=>" + UtilsMethod.searchEventList.size
        )
        // null is the footer's row, shown with the LOADING view while the flag is set.
        add(null)
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            // Removes the last element when it is the footer's null row; the flag is cleared in
            // every case.
            val position = searchEventListItems!!.size - 1
            if (position >= 0 && getItem(position) == null) {
                searchEventListItems!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }
        isLoadingAdded = false
    }

    /**
     * Throws for a position outside the list, and returns null for the footer row.
     */
    fun getItem(position: Int): SearchEventListItem? {
        return searchEventListItems!![position]
    }


    /**
     * Removes row 0 until the list is empty, sending one notifyItemRemoved per row, unlike
     * clearAll.
     */
    fun clear() {
        isLoadingAdded = false
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }


    /**
     * Swaps in a new empty list and does a single full refresh; UtilsMethod.searchEventList is not
     * touched here.
     */
    fun clearAll() {
        isLoadingAdded = false
        searchEventListItems = ArrayList<SearchEventListItem?>()
        this.notifyDataSetChanged()
    }


    fun getsearchEventLists(): ArrayList<SearchEventListItem?>? {
        return searchEventListItems
    }

    /**
     * Replaces the list reference without any notify call, so the caller has to refresh the
     * adapter.
     */
    fun setsearchEventLists(searchEventListItems: ArrayList<SearchEventListItem?>?) {
        this.searchEventListItems = searchEventListItems
    }

    /*
   ViewHolders
   _________________________________________________________________________________________________
    */
    inner class EventVH(itemView: View) :
        RecyclerView.ViewHolder(itemView) { // view objects of the widgets
        val cameraTitle = itemView.findViewById(R.id.cameraText) as TextView
        val dateTime = itemView.findViewById(R.id.dateTextView) as TextView
        var placeHolderLayout =
            itemView.findViewById(R.id.placeholderLayout) as RelativeLayout
        val imageView = itemView.findViewById(R.id.eventImage) as RoundRectCornerImageView
        var eventSnapShot = itemView.findViewById(R.id.eventSnapShot) as RoundRectCornerImageView
        val scrollView = itemView.findViewById(R.id.eventImageScroll) as HorizontalScrollView
        val horizontalEventList= itemView.findViewById(R.id.cameraEventList) as RecyclerView
        val downloadEventLayout= itemView.findViewById(R.id.downloadEventLayout) as LinearLayout
        var imageConstraintLayout= itemView.findViewById(R.id.imageConstraintLayout) as ConstraintLayout
        var imageMainLayout= itemView.findViewById(R.id.imageMainLayout) as ConstraintLayout
        /**
         * The coroutine that is currently allowed to write into this holder; it is compared by
         * identity on the main thread before any image is set.
         */
        var fetchJob: Job? = null
    }

    protected inner class LoadingVH(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!)


    /**
     * Moves the strip right by a tenth of its width every 2000 ms. For example, width 1000 gives
     * steps to 0, 100, … 1000; the next tick resets position to 0 without scrolling, and the tick
     * after that scrolls back to 0.
     */
    fun updateScroll(
        scrollView: HorizontalScrollView,
        totalWidth: Int,
        imageView: RoundRectCornerImageView?
    ) {
        /**
         * Integer division, so a width under 10 gives a step of 0 and the view stays at x = 0.
         */
        val scrollDistance = totalWidth / 10
        /**
         * Each scroll view keeps its own position and a single running cycle.
         */
        scrollRunnables.remove(scrollView)?.let { scrollView.removeCallbacks(it) }
        var position = 0
        scrollView.scrollTo(position, 0)
        val runnable = object : Runnable {
            override fun run() {
                if (totalWidth >= position) {
                    scrollView.scrollTo(position, 0)
                    position += scrollDistance
                } else {
                    position = 0
                }
                // The runnable reposts itself, so it keeps running until it is removed from the
                // view through scrollRunnables.
                scrollView.postDelayed(this, 2000)
            }
        }
        scrollRunnables[scrollView] = runnable
        scrollView.postDelayed(runnable, 2000)
    }

    /**
     * Walks the tree recursively; listeners are cleared only on leaf views, and nested ViewGroups
     * keep their own.
     */
    fun disableChildsOnTouch(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                disableChildsOnTouch(child)
            } else { //disable every child in this view group
                child.setOnTouchListener(null)
                child.setOnClickListener(null)
            }
        }
    }
}
