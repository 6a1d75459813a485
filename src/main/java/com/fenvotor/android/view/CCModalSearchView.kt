/*
 * Shows a searchable pick list as a dialog. The ListView extension installs a SearchSelectAdapter
 * and, when the selected name is in the list, scrolls it to the middle once layout is done. The
 * view calls that extension once with every item and again on each search-text change with only
 * the matching items. Each of the three actions hides the dialog and then calls one listener
 * method.
 */
package com.fenvotor.android.view

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R

@JvmOverloads
internal fun ListView.setSearchSelectWith(
    list: List<String>,
    selectedItem: String?,
    showCheckmark: Boolean,
    forceSelected: Boolean = false
): ArrayAdapter<String> {
    val adapter = SearchSelectAdapter(
        this.context,
        list,
        selectedItem,
        showCheckmark,
        forceSelected
    )
    this.adapter = adapter
    // A negative position means the selected item is not in this list, for example because the
    // search filtered it out; the list then does not scroll.
    val position: Int = adapter.getPosition(selectedItem)
    if (position >= 0) {
        // Center the selected item vertically once the list has been laid out
        this.post {
            val height: Int = this.height
            val itemHeight: Int = this.context.resources.getDimension(R.dimen.cc_simple_list_item_height).toInt()
            // The top offset centres the row: a 1000px list with 100px rows puts the row at 450,
            // so it spans 450 to 550.
            this.setSelectionFromTop(
                position,
                height / 2 - itemHeight / 2
            )
        }
    }
    return adapter
}

/**
 * Modal list of names with a search field: tapping a name picks it, the first button picks the
 * custom (all cameras) entry, and the last one, when shown, opens label management.
 */
class CCModalSearchView : CCDialog {

    interface CCModalSearchViewClickListener {
        fun onCustomClicked()
        fun onItemClick(item: String)
        fun onManageLabelsClicked()
    }

    /**
     * Keeps the full, unfiltered list; each search filters from it rather than from the previous
     * result.
     */
    private var items: List<String> = ArrayList()
    private var titleString: String? = null
    private var showManageLabels = false
    private var listener: CCModalSearchViewClickListener? = null

    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(
        context: Context,
        items: List<String>,
        title: String?,
        showManageLabels: Boolean,
        listener: CCModalSearchViewClickListener
    ) : super(context) {
        // Set before initialize, which reads them.
        this.items = items
        this.titleString = title
        this.showManageLabels = showManageLabels
        this.listener = listener
        initialize(null)
    }

    override fun layoutRes(): Int {
        return R.layout.cc_modal_search_view
    }

    override fun initialize(newConfiguration: Configuration?) {
        super.initialize(newConfiguration)
        // On a configuration change only the base class runs, so views are not bound twice and
        // listeners are not added twice.
        if (newConfiguration != null) {
            return
        }
        val title = findViewById<TextView>(R.id.title)
        val searchText = findViewById<EditText>(R.id.searchText)
        val listView = findViewById<ListView>(R.id.listView)
        val customButton = findViewById<CCButton>(R.id.customButton)
        val manageLabelsButton = findViewById<CCButton>(R.id.manageLabelsButton)

        title?.text = titleString
        title?.setTextColor(BorderColor())

        // The current title is the selected entry and gets the checkmark.
        listView?.setSearchSelectWith(items, titleString, true)
        listView?.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as String
            hide()
            listener?.onItemClick(item)
        }

        // Keeps the names that contain the search text, ignoring case.
        searchText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null editable becomes an empty query, and every name contains "", so clearing
                // the search brings back the full list. For example, items "Front" and "Back" with
                // query "ba" leave only "Back".
                val query = s?.toString() ?: ""
                // Each keystroke installs a new adapter and, if the title is still listed, centres
                // it again.
                listView?.setSearchSelectWith(items.filter { it.contains(query, true) }, titleString, true)
            }
        })

        skin(customButton, BorderColor(), CornerRadius(), 0, 0)
        customButton?.setOnClickListener {
            hide()
            listener?.onCustomClicked()
        }

        skin(manageLabelsButton, BorderColor(), CornerRadius(), 0, 0)
        // GONE takes the button out of the layout; its skin and click handler are still set.
        manageLabelsButton?.visibility = if (showManageLabels) View.VISIBLE else View.GONE
        manageLabelsButton?.setOnClickListener {
            hide()
            listener?.onManageLabelsClicked()
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: CCFragmentActivity?, items: List<String>, title: String?, showManageLabels: Boolean, listener: CCModalSearchViewClickListener) {
            if (activity != null) {
                val view = CCModalSearchView(activity, items, title, showManageLabels, listener)
                // The flags are, in order, clickable, blur, close button and back button, matching
                // the parameters CCDialogTableView.show passes to showAlert. A null activity shows
                // nothing.
                CCDialogFragment.showAlert(activity.supportFragmentManager, view, true, false, true, false)
            }
        }
    }
}
