/*
 * Lays out RecyclerView items at rectangles that a subclass supplies through rectForItem, scrolls
 * them vertically, and tells a listener whenever an item's view is shown or hidden. A data change
 * reaches the adapter's own observer, which calls the layout manager's requestLayout. The next
 * onLayoutChildren then runs doLayout, which re-adds the shown items before refreshViews trims and
 * extends them. Scrolling shifts every attached child by the clamped delta and also ends in
 * refreshViews. Both paths share shownCellIndexes, which maps each item index to its attached
 * holder, and scrollOffsetY, which is zero or negative.
 */
package com.fenvotor.android.view.mosaic

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.utilities.rect
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

class CCMosaic {
	interface LayoutManagerListener {
		fun onMosaicItemShow(viewHolder: ViewHolder, index: Int, grideItemSize: Rect)
		fun onMosaicItemHide(viewHolder: ViewHolder, index: Int)
		fun onMosaicItemClick(viewHolder: ViewHolder, index: Int)
	}

	class MosaicIndexList : ArrayList<Int>()

	class MosaicItemMap : SparseArray<ViewHolder>() {

		/**
		 * Scans every key linearly and returns -1 when the map is empty, which callers treat as
		 * "nothing shown" because valid indexes start at 0.
		 */
		internal val max: Int
			get() {
				return if (size() > 0) {
					var max = 0
					for (i in 0 until size()) {
						max = max(max, keyAt(i))
					}
					max
				} else {
					-1
				}
			}

		/**
		 * The index must not be null, or the !! throws.
		 */
		internal fun removeIndex(index: Int?) {
			delete(index!!)
		}

		internal val min: Int
			get() {
				return if (size() > 0) {
					var min = Integer.MAX_VALUE
					for (i in 0 until size()) {
						min = min(min, keyAt(i))
					}
					min
				} else {
					-1
				}
			}

		internal fun addIndex(key: Int?, value: ViewHolder) {
			put(key!!, value)
		}
	}

	/**
	 * Holds the adapter through a WeakReference, so onChanged does nothing once the adapter has
	 * been collected. Only the whole-data onChanged callback is overridden, so range notifications
	 * such as inserts do not reach onDataChanged through this observer.
	 */
	class AdapterDataObserver internal constructor(parent: Adapter<*>) : RecyclerView.AdapterDataObserver() {
		internal var weakParent: WeakReference<Adapter<*>>? = null

		init {
			weakParent = WeakReference(parent)
		}

		override fun onChanged() {
			super.onChanged()
			if (weakParent != null) {
				if (weakParent!!.get() != null) {
					weakParent!!.get()?.onDataChanged()
				}
			}
		}
	}

	abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	abstract class Adapter<T>(layoutManager: LayoutManager) : RecyclerView.Adapter<ViewHolder>() {
		internal var layoutManager: LayoutManager
		private var observer: AdapterDataObserver

		/**
		 * Each adapter registers its own observer when it is built, so notifyDataSetChanged leads
		 * to onDataChanged and then to the layout manager's requestLayout.
		 */
		init {
			this.layoutManager = layoutManager
			observer = AdapterDataObserver(this)
			registerAdapterDataObserver(observer)
		}

		fun onDataChanged() {
			this.layoutManager.requestLayout()
		}
	}

	/**
	 * mosaicPadding is removed from each side of every item rectangle before layout, and
	 * mosaicMargin is not read in this class.
	 */
	abstract class LayoutManager(protected var recyclerView: WeakReference<RecyclerView>, var listener: LayoutManagerListener, val mosaicPadding: Int, var mosaicMargin: Int) : RecyclerView.LayoutManager() {
		/**
		 * Holds a snapshot of cell positions in view coordinates, keyed by row with section 0, and
		 * only cacheRectsForCells fills it.
		 */
		private val cachedRect = HashMap<CCIndexPath, Rect>()
		/**
		 * Starts at 1 so that the first getMaxScroll call computes it. Once computed it is zero or
		 * negative, and later non-forced calls return the stored value.
		 */
		internal var maxScroll = 1
		internal var mEnableScroll = true

		private var recycler: RecyclerView.Recycler? = null
		/**
		 * Is zero at the top and grows more negative as content moves up, kept between maxScroll
		 * and 0.
		 */
		internal var scrollOffsetY = 0
		private var shownCellIndexes = MosaicItemMap()

		internal var oldItemCount = 0
		/**
		 * Holds the offset already applied to the attached children; scrollVerticallyBy moves them
		 * by its difference from scrollOffsetY.
		 */
		internal var oldScrollOffsetY = 0
		private var reloadRequested: Boolean = false
		/**
		 * Holds the size at the last accepted layout pass; a change in width or height makes
		 * onLayoutChildren run doLayout even without a request.
		 */
		private var laidOutWidth = 0
		private var laidOutHeight = 0

		fun getHolderAtIndex(index: Int): ViewHolder? {
			return shownCellIndexes[index]
		}

		private fun cacheRectForIndexPath(indexPath: CCIndexPath, rect: Rect) {
			cachedRect[indexPath] = rect
		}

		fun cachedRectForIndexPath(indexPath: CCIndexPath, removePadding: Boolean, removeScrollOffset: Boolean): Rect? {
			val rect: Rect
			if (cachedRect.containsKey(indexPath)) {
				rect = Rect(cachedRect[indexPath])

				if (removePadding) {
					rect.left -= mosaicPadding
					rect.top -= mosaicPadding
					rect.right += mosaicPadding
					rect.bottom += mosaicPadding
				}

				if (removeScrollOffset) {
					rect.offset(0, -scrollOffsetY)
				}
			} else {
				rect = defaultRectForIndexPath(indexPath)
			}

			return rect
		}

		open fun defaultRectForIndexPath(indexPath: CCIndexPath): Rect {
			// Override from subclasses
			return Rect(0, 0, 0, 0)
		}

		/**
		 * Needs the recycler stored by onLayoutChildren, and does nothing without one.
		 */
		private fun doLayout() {
			if (recycler != null) {
				// Clear all existing cell views
				for (i in 0 until shownCellIndexes.size()) {
					val key = shownCellIndexes.keyAt(i)
					listener.onMosaicItemHide(shownCellIndexes[key], key)
				}
				// Views are detached, but their holders stay in shownCellIndexes so that a layout
				// with the same count can rebuild the same indexes.
				removeAllViews()

				// Determine what to show
				val itemCount = itemCount
				if (itemCount > 0) {
					// Calculate max scroll
					getMaxScroll(true)
					// Re-adding writes the same keys back into the SparseArray, which replaces
					// values without changing its size, so iterating by position stays valid.
					if (oldItemCount == itemCount) {
						// Layout existing cells
						for (i in 0 until shownCellIndexes.size()) {
							addIndex(shownCellIndexes.keyAt(i), recycler)
						}
					} else {
						// Clear all (after item count changed)
						shownCellIndexes.clear()
						// After a count change, scrolling returns to the top so that refreshViews
						// rebuilds the shown range from index 0.
						scrollOffsetY = 0
						oldScrollOffsetY = 0
					}

					// Load visible area
					refreshViews(recycler)
				}

				// This is recorded even for zero items, so the next non-empty layout takes the
				// count-changed branch and clears stale holders.
				oldItemCount = itemCount
			}
		}

		fun cacheRectsForCells() {
			// Only the cells shown now get entries; other rows fall back to
			// defaultRectForIndexPath in cachedRectForIndexPath.
			cachedRect.clear()
			for (i in 0 until shownCellIndexes.size()) {
				val key = shownCellIndexes.keyAt(i)
				val cell = shownCellIndexes[key].itemView
				val rect = Rect(cell.x.toInt(), cell.y.toInt(), cell.x.toInt() + cell.width, cell.y.toInt() + cell.height)
				cacheRectForIndexPath(CCIndexPath.indexPathForRow(key, 0), rect)
			}
		}

		/**
		 * Walks outward from the shown range and stops after five offscreen items, counted across
		 * both directions together once a shown or on-screen item is known. Then it fills every
		 * gap between the lowest and highest index,
		 * so the shown set stays one contiguous range.
		 */
		private fun getItemsToAdd(): MosaicIndexList {
			val doesntFitLimit = 5
			val outOfSight = MosaicIndexList()
			// With nothing shown, both values are -1. The upward loop then starts at -2 and never
			// runs, and the downward loop scans from 0.
			val outsideMin = shownCellIndexes.min
			val outsideMax = shownCellIndexes.max
			var offscreenCount = 0

			// Items above outsideMin
			run {
				var i = outsideMin - 1
				while (i >= 0) {
					val testRect = getMosaicItemSize(i)
					if (isOnScreen(testRect)) {
						if (!outOfSight.contains(i)) {
							outOfSight.add(i)
						}
					} else {
						offscreenCount++

						// Break early once enough offscreen items have been found
						if (offscreenCount >= doesntFitLimit) {
							break
						}
					}
					i--
				}
			}

			// Items below outsideMax
			val itemCount = itemCount
			for (i in outsideMax + 1 until itemCount) {
				val testRect = getMosaicItemSize(i)
				if (isOnScreen(testRect)) {
					if (!outOfSight.contains(i)) {
						outOfSight.add(i)
					}
				} else if (shownCellIndexes.size() > 0 || outOfSight.size > 0) {
					offscreenCount++

					// Break early once enough offscreen items have been found
					if (offscreenCount >= doesntFitLimit) {
						break
					}
				}
			}

			// Check for gaps between visible indexes and items out of sight that could now be shown
			val indexesToCheck = ArrayList<Int>()
			for (i in 0 until shownCellIndexes.size()) {
				indexesToCheck.add(shownCellIndexes.keyAt(i))
			}
			indexesToCheck.addAll(outOfSight)
			Collections.sort(indexesToCheck)

			// Example: with shown indexes {3, 4} and outOfSight {6}, the scan from 3 to 6 adds 5.
			if (indexesToCheck.size > 0) {
				val lastVal = indexesToCheck[0]
				var i = lastVal
				val f = indexesToCheck[indexesToCheck.size - 1]
				while (i <= f) {
					val checkIndex = i
					if (!indexesToCheck.contains(checkIndex) && !outOfSight.contains(checkIndex)) {
						outOfSight.add(checkIndex)
					}
					i++
				}
			}

			return outOfSight
		}

		/**
		 * Trims from each end inward until the first on-screen item, so middle items are never
		 * tested and the shown range stays contiguous. If no item is on screen, the first loop
		 * collects them all and the second adds nothing new.
		 */
		private fun getItemsToRemove(): MosaicIndexList {
			val outOfSight = MosaicIndexList()
			if (shownCellIndexes.size() == 0) {
				return outOfSight
			}
			val outsideMin = shownCellIndexes.min
			val outsideMax = shownCellIndexes.max

			run {
				var i = outsideMin
				while (i <= outsideMax) {
					val testRect = getMosaicItemSize(i)
					if (isOnScreen(testRect) == false) {
						if (!outOfSight.contains(i)) {
							outOfSight.add(i)
						}
					} else {
						// The first item that is on screen is found, no need to continue
						break
					}
					i++
				}
			}
			var i = outsideMax
			while (i >= outsideMin) {
				val testRect = getMosaicItemSize(i)
				if (isOnScreen(testRect) == false) {
					if (!outOfSight.contains(i)) {
						outOfSight.add(i)
					}
				} else {
					// The first item that is on screen is found, no need to continue
					break
				}
				i--
			}
			return outOfSight
		}

		private fun getMaxScroll(force: Boolean): Int {
			if (maxScroll > 0 || force) {
				val itemCount = itemCount

				if (itemCount > 0) {
					// Find the item with the farthest Y offset and calculate max scroll based on it
					var maxOffset = 0
					for (i in 0 until itemCount) {
						val gridItemRect = rectForItem(i)
						// Every index must have a non-null rectForItem result, or the !! throws.
						maxOffset = max(maxOffset, gridItemRect!!.bottom)
					}

					val height = recyclerView.get()?.height
					if (height != null) {
						// Example: a lowest bottom of 2000 in an 800-high view gives -1200, while
						// 500 of content in an 800 view gives 0, so it cannot scroll. Without a
						// RecyclerView the stored value is kept.
						maxScroll = min(-(maxOffset - height), 0)
					}
				}
			}
			return maxScroll
		}

		private fun getMosaicItemSize(itemIndex: Int): Rect {
			val elementSize = rectForItem(itemIndex)
			elementSize!!.left += mosaicPadding
			elementSize.top += mosaicPadding
			elementSize.right -= mosaicPadding
			elementSize.bottom -= mosaicPadding
			// Insets the rect by mosaicPadding on each side and shifts it into view coordinates.
			// For example, item (0,1000,400,1400) with padding 8 and offset -900 becomes
			// (8,108,392,492).
			elementSize.offset(0, scrollOffsetY)
			return elementSize
		}

		private fun isOnScreen(cellBounds: Rect): Boolean {
			val rv = recyclerView.get()
			return if (rv != null) {
				val viewBounds = rv.rect()
				// Tests a copy, because Rect.intersect overwrites its receiver with the
				// intersection; with the RecyclerView gone, nothing counts as on screen.
				val cellInViewBounds = Rect(cellBounds)

				if (cellInViewBounds.intersect(viewBounds)) {
					true
				} else false
			} else {
				false
			}
		}

		private fun onScrollDown(recycler: RecyclerView.Recycler?) {
			refreshViews(recycler)
		}

		private fun onScrollUp(recycler: RecyclerView.Recycler?) {
			refreshViews(recycler)
		}

		private fun refreshViews(recycler: RecyclerView.Recycler?) {
			// Removal runs first, so getItemsToAdd measures outward from the trimmed range.
			val viewsToRemove = getItemsToRemove()
			for (o_v in viewsToRemove) {
				removeIndex(o_v)
			}

			val viewsToAdd = getItemsToAdd()
			for (o_v in viewsToAdd) {
				addIndex(o_v, recycler)
			}
		}

		private fun removeIndex(mosaicIndex: Int) {
			if (mosaicIndex >= 0) {
				val holder = shownCellIndexes[mosaicIndex]
				if (holder != null) {
					listener.onMosaicItemHide(holder, mosaicIndex)
					removeView(holder.itemView)
					shownCellIndexes.removeIndex(mosaicIndex)
				}
			}
		}

		private fun addIndex(mosaicIndex: Int, recycler: RecyclerView.Recycler?) {
			if (mosaicIndex >= 0) {
				val itemSize = getMosaicItemSize(mosaicIndex)
				// The recycler must be non-null. The layout params are set to the padded size
				// before measuring, so the child measures to its item rectangle.
				val view = recycler!!.getViewForPosition(mosaicIndex)
				val params = view.layoutParams as RecyclerView.LayoutParams
				params.width = itemSize.width()
				params.height = itemSize.height()

				addView(view)
				measureChildWithMargins(view, 0, 0)
				layoutDecorated(view, itemSize.left, itemSize.top, itemSize.right, itemSize.bottom)

				// Assign the holder
				val rv = recyclerView.get()
				if (rv != null) {
					val holder = rv.getChildViewHolder(view) as ViewHolder
					listener.onMosaicItemShow(holder, mosaicIndex, itemSize)
					shownCellIndexes.addIndex(mosaicIndex, holder)
				}
			}
		}

		fun getCellforItem(indexPath: CCIndexPath): ViewHolder? {
			// Looks up by row only and ignores the section.
			return shownCellIndexes[indexPath.row]
		}

		fun visibleCellIndexes(): List<CCIndexPath> {
			val indexPaths = ArrayList<CCIndexPath>()
			val min = shownCellIndexes.min
			val max = shownCellIndexes.max
			// Lists every index from lowest to highest shown, which relies on the shown set being
			// contiguous; the list is empty when nothing is shown.
			if (min >= 0) for (i in min..max) {
				indexPaths.add(CCIndexPath.indexPathForRow(i, 0))
			}

			return indexPaths
		}

		fun createRect(x: Int, y: Int, width: Int, height: Int): Rect {
			// Example: (10, 20, 100, 50) gives left 10, top 20, right 110, bottom 70.
			return Rect(x, y, width + x, height + y)
		}

		//
		// Delegate methods that will be overriden in the subclasses of this class
		//

		open fun rectForItem(index: Int): Rect? {
			// Subclasses must return a rectangle in content coordinates for every index below
			// itemCount, because getMaxScroll and getMosaicItemSize unwrap this result with !!.
			return null
		}

		override fun requestLayout() {
			// Repeated requests collapse into one pass. onLayoutChildren ignores any layout pass
			// not requested here, unless the view's size changed since the last layout.
			if (reloadRequested == false) {
				reloadRequested = true
				super.requestLayout()
			}
		}

		override fun canScrollVertically(): Boolean {
			return mEnableScroll
		}

		override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
			if (reloadRequested || width != laidOutWidth || height != laidOutHeight) {
				reloadRequested = false
				laidOutWidth = width
				laidOutHeight = height

				// Stores the recycler for doLayout and for adding views, and runs only after a
				// request or a size change.
				this.recycler = recycler
				doLayout()
			}
		}

		override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
			scrollOffsetY = scrollOffsetY + -dy
			scrollOffsetY = min(scrollOffsetY, 0)
			// Example: at scrollOffsetY 0 with maxScroll -1200, dy 100 moves the offset to -100,
			// shifts the children by -100 and returns 100. At the top, dy -50 clamps back to 0, so
			// 0 is returned and scrolling stops.
			scrollOffsetY = max(scrollOffsetY, getMaxScroll(false))

			// Offset all the existing cells by dy amount
			val offset = scrollOffsetY - oldScrollOffsetY
			if (offset != 0) {
				var i = 0
				val imax = childCount
				while (i < imax) {
					getChildAt(i)!!.offsetTopAndBottom(offset)
					i++
				}
				oldScrollOffsetY = scrollOffsetY

				// A positive offset means content moved down to reveal items above, and both
				// branches run the same refresh.
				if (offset > 0) {
					onScrollUp(recycler)
				} else if (offset < 0) {
					onScrollDown(recycler)
				}
			}
			// Reports the distance actually moved after clamping.
			return -offset
		}

	}
}
