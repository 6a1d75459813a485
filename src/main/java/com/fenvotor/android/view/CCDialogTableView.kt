/*
 * Builds a dialog view with a title, an optional subtitle, a divider line, a recycler view and an
 * optional bottom button, all coloured with the shared border colour. The activity constructor
 * stores the title, subtitle and listener first and then calls initialize, which reads them to set
 * text and visibility. The companion show builds the view, passes it to CCDialogFragment.showAlert
 * and returns its recycler view, so the caller can attach an adapter to the list that is already
 * on screen.
 */
package com.fenvotor.android.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R

class CCDialogTableView : CCDialog
{
    var title: TextView? = null
    var subTitle: TextView? = null
    var line: View? = null
    // Found in initialize and handed back by show; stays null if the layout has no matching view.
    var recyclerView: CCRecyclerView? = null
    var bottomButton: CCButton? = null
    var titleString: String? = null
    var subTitleString: String? = null
    var bottomButtonListener: CCDialogTableViewBottomButtonListener? = null

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(activity: CCFragmentActivity, titleString: String, subTitleString:String?, bottomButtonListener: CCDialogTableViewBottomButtonListener?)
            : super(activity)
    {
        this.titleString = titleString
        this.subTitleString = subTitleString
        this.bottomButtonListener = bottomButtonListener
        // Runs only after the three fields are set, because initialize uses them to choose which
        // views show.
        this.initialize(null)
    }

    override fun layoutRes(): Int
    {
        return R.layout.dialog_tableview
    }

    override fun initialize(newConfiguration: Configuration?)
    {
        super.initialize(newConfiguration)
        // The casts are nullable, so a missing id leaves the field null and the later ?. calls
        // skip that view.
        title = findViewById<View>(R.id.title) as TextView?
        subTitle = findViewById<View>(R.id.subTitle) as TextView?
        line = findViewById<View>(R.id.line) as View?
        recyclerView = findViewById<View>(R.id.recyclerView) as CCRecyclerView?

        bottomButton = findViewById<View>(R.id.bottomButton) as CCButton?

        title?.text = this.titleString
        title?.setTextColor(CCView.BorderColor())

        // The button is skinned even when it ends up hidden.
        CCView.skin(bottomButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0)
        // The button shows only when a listener is given: for example, show(...,
        // bottomButtonListener = null) hides it with GONE, so it takes no space.
        if (bottomButtonListener != null ) {
            bottomButton?.text = context.getString(R.string.save)
            bottomButton?.visibility = View.VISIBLE
            bottomButton?.setOnClickListener {
                // The lambda reads the field at click time, so it uses whatever listener the field
                // holds when the button is tapped.
                bottomButtonListener?.onDialogTableViewBottomButtonClick()
            }
        }
        else {
            bottomButton?.visibility = View.GONE
        }

        // Only null hides the subtitle; an empty string still makes it VISIBLE with blank text.
        if (subTitleString != null)
        {
            subTitle?.visibility = View.VISIBLE
            subTitle?.text = this.subTitleString
            subTitle?.setTextColor(CCView.BorderColor())
        }
        else {
            subTitle?.visibility = View.GONE
        }

        line?.setBackgroundColor(CCView.BorderColor())
    }

    companion object
    {
        // Returns null when activity is null; otherwise returns the view's recyclerView field,
        // which is null if the layout lacks that id.
        fun show(activity: CCFragmentActivity?, clickable: Boolean, blur: Boolean, showCloseButton: Boolean, showBackButton: Boolean, title: String, subTitle: String?, bottomButtonListener: CCDialogTableViewBottomButtonListener?) : RecyclerView?
        {
            var recyclerView: CCRecyclerView? = null
            if (activity != null) {
                val view = CCDialogTableView(activity, title, subTitle,  bottomButtonListener)
                val fragmentManager = activity.supportFragmentManager
                CCDialogFragment.showAlert(fragmentManager, view, clickable, blur, showCloseButton, showBackButton)
                // Read after showAlert, but the field was already filled during construction.
                recyclerView = view.recyclerView
            }
            return recyclerView
        }
    }
}
