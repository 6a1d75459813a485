/*
 * Shows edge analytic filters in a slider with two tabs, hardware events and cloud AI events, and
 * shows one tab's list at a time. initialize binds the views and reads a listener and two item
 * lists from data. It then builds the hardware list, and tapping a tab layout rebuilds that tab's
 * list. setup stores the listener, builds a new adapter with a selection mode based on the tab and
 * EdgeAnalyticManager.purchaseStatus, and notifies the listener. cloudListStatus is the shared
 * state that decides which tab the visibility, text and adapter logic act on.
 */
package com.fenvotor.android.obfuscation.sliders

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.obfuscation.viewholders.CCAdapterEdgeAnalyticFilter
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.sliders.CCSliderView
import com.joanzapata.iconify.widget.IconButton

import java.util.HashMap

class EdgeAnalyticFilter(activity: CCFragmentActivity?, frameHeight: Int, data: HashMap<String, Any>) : CCSliderView(activity, frameHeight, data) {
    /**
     * Callbacks into the client that owns this slider. The Boolean from onFilterCheckAllClick is
     * passed to the current adapter's setCheck.
     */
    interface EdgeAnalyticFilterListener {
        // The calling client should return true or false to determine the state of the checkall button.
        fun onFilterCheckAllClick(): Boolean
        fun onFilterCloseButtonClicked()
        fun onFilterUpdated()
    }

    private var line: View?=null
    private var cloudLine: View?=null
    private var hardwareline: View?=null
    private var aTitle: TextView? = null
    private var checkAllButton: IconButton? = null
    private var closeButton: IconButton? = null
    private var recyclerView: RecyclerView? = null
    private var recyclerViewHardware: RecyclerView?=null
    private var adapter: CCAdapterEdgeAnalyticFilter? = null
    private var listener: EdgeAnalyticFilterListener? = null
    private var cloudLayout : LinearLayout? = null
    private var hardwareLayout : LinearLayout? = null
    private var cloudAiText : TextView? = null
    private var cloudAiDisableText : TextView? = null
    /**
     * True while the cloud AI tab is shown and false for the hardware tab. It starts false, so the
     * hardware list is shown first.
     */
    var cloudListStatus = false

    override fun layoutRes(): Int {
        return R.layout.edge_analytic_filter
    }

    /**
     * Does nothing until setup has stored a listener. It acts on whichever adapter the last setup
     * built, so only the visible tab's list is affected.
     */
    private fun onCheckAllClick() {
        // Ask the client for the check all state and update the ui to match.
        if (listener != null) {
            adapter?.setCheck(listener!!.onFilterCheckAllClick())
            listener?.onFilterUpdated()
        }
    }

    private fun onCloseClick() {
        listener?.onFilterCloseButtonClicked()
    }

    override fun initialize(newConfig: Configuration?) {
        super.initialize(newConfig)

        CCView.skin(this)
        line=findViewById(R.id.line)
        cloudAiText=findViewById(R.id.cloudAiText)
        aTitle = findViewById(R.id.aTitle)
        cloudAiDisableText=findViewById(R.id.cloudAiDisableText)
        recyclerView = findViewById(R.id.recyclerView)
        closeButton = findViewById(R.id.closeButton)
        checkAllButton = findViewById(R.id.checkAllButton)
        cloudLayout=findViewById(R.id.cloudLayout)
        hardwareLayout=findViewById(R.id.hardwareLayout)
        cloudLine = findViewById(R.id.cloudLine)
        hardwareline = findViewById(R.id.hardwareLine)
        recyclerViewHardware = findViewById(R.id.hardwareList)
        aTitle?.text=CCUtils.getString(R.string.edge_filter_title)
        aTitle?.setTextColor(CCView.BodyTextColor())
        closeButton?.setTextColor(CCView.BodyTextColor())
        closeButton?.setOnClickListener { onCloseClick() }

        checkAllButton?.setTextColor(CCView.BodyTextColor())
        checkAllButton?.setOnClickListener { onCheckAllClick() }
        showViewStatus()
        line?.setBackgroundColor(CCView.BodyTextColor())
        cloudLine?.setBackgroundColor(CCView.BodyTextColor())
        hardwareline?.setBackgroundColor(CCView.BodyTextColor())
        adapter?.onCreateView(recyclerView)
        // Populate the filters from the dictionary.

        val listener = data["listener"] as EdgeAnalyticFilterListener
        // Both keys must hold lists or the cast throws. filterIsInstance keeps only
        // EdgeAnalyticFilterItem elements, so a list without any gives an empty filter list.
        var items = (data["items"] as List<*>).filterIsInstance<EdgeAnalyticFilterItem>()
        var cloudItems = (data["cloud_items"] as List<*>).filterIsInstance<EdgeAnalyticFilterItem>()

        updateCloudAiTextView()
        // Each tap re-reads "items" from data and builds a fresh adapter on the hardware list.
        hardwareLayout?.setOnClickListener {
            cloudListStatus = false

            showViewStatus()
            updateCloudAiTextView()

            adapter?.onCreateView(recyclerViewHardware)
            items = (data["items"] as List<*>).filterIsInstance<EdgeAnalyticFilterItem>()
            setup(listener, items,  recyclerViewHardware!!)
        }

        cloudLayout?.setOnClickListener {
            cloudListStatus = true

            showViewStatus()
            updateCloudAiTextView()

            adapter?.onCreateView(recyclerView)
            cloudItems = (data["cloud_items"] as List<*>).filterIsInstance<EdgeAnalyticFilterItem>()
            // Marks items unsupported before setup, so the new adapter is built from the already
            // changed items.
            setAllDisableOption(cloudItems)
            setup(listener, cloudItems, recyclerView!!)
        }

        // Initial state: cloudListStatus is false, so this shows the hardware list and stores the
        // listener used by check-all.
        setup(listener, items, recyclerViewHardware!!)
    }

    /**
     * Hardware events always get MULTI selection. Cloud AI events get MULTI only when purchased,
     * and NONE otherwise. A new adapter replaces the old one on each call.
     */
    private fun setup(listener: EdgeAnalyticFilterListener, filterItems: List<EdgeAnalyticFilterItem>, recyclerView: RecyclerView) {
        this.listener = listener
        if(cloudListStatus){
            // Cloud AI events are only selectable once purchased.
            if(EdgeAnalyticManager.purchaseStatus) {
                adapter = CCAdapterEdgeAnalyticFilter(recyclerView, filterItems, CCRecyclerViewAdapter.SelectionMode.MULTI, "cloud_ai_events")
            } else {
                adapter = CCAdapterEdgeAnalyticFilter(recyclerView, filterItems, CCRecyclerViewAdapter.SelectionMode.NONE, "cloud_ai_events")
            }
        }else {
            adapter = CCAdapterEdgeAnalyticFilter(recyclerView, filterItems, CCRecyclerViewAdapter.SelectionMode.MULTI, "hardware_events")
        }

        // Fires on every setup, which means once in initialize and again on each tab tap.
        listener.onFilterUpdated()

    }

    /**
     * Calls setSupported("0") on each item's analytic only when not purchased, and items with a
     * null analytic are skipped. When purchased nothing is changed, so earlier marks are not
     * undone.
     */
    fun setAllDisableOption(filterItemsCloudAi: List<EdgeAnalyticFilterItem>) {
        filterItemsCloudAi.forEach {
            if(!EdgeAnalyticManager.purchaseStatus){
                it.analytic?.setSupported("0")
            }
        }
    }

    /**
     * Keeps one tab's underline and list visible and hides the other's. For example, true shows
     * cloudLine and recyclerView, while false shows hardwareline and recyclerViewHardware.
     */
    fun showViewStatus(){
        if(cloudListStatus) {
            cloudLine?.visibility = View.VISIBLE
            hardwareline?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            recyclerViewHardware?.visibility = View.GONE
        }
        else {
            cloudLine?.visibility = View.GONE
            hardwareline?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            recyclerViewHardware?.visibility = View.VISIBLE
        }
    }

    /**
     * The disable notice is visible only on the cloud tab when not purchased. For example,
     * cloudListStatus true with purchaseStatus false gives VISIBLE, and every other combination
     * gives GONE.
     */
    fun updateCloudAiTextView(){
        var status = View.GONE
        if(cloudListStatus) {
            if(!EdgeAnalyticManager.purchaseStatus) {
                status = View.VISIBLE
            }
        }
        // Returns without change if the notice view was not found in the layout.
        cloudAiDisableText?: return
        cloudAiDisableText!!.visibility = status
    }
}
