/*
 * Lets the user build an event filter from camera names, group names, hardware events and cloud AI
 * conditions, and then either apply it as the current filter or save it as a named filter.
 * onCreate binds the layout, and initView resets the shared selection lists in UtilsMethod, reads
 * the "action" extra, wires listeners, builds the adapters for selected items and starts observing
 * the view models. Each dropdown opens a popup list. The camera, group and event popups are built
 * on first use, and later typing or toggling only refreshes them. The screen closes with the
 * action returned as the "callBack" extra, either at once for the simple filter or once
 * filterResponseLiveData emits.
 */
package com.fenvotor.android.controller.activity.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.eventexplorer.CommonViewModel
import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemClick
import com.fenvotor.android.controller.activity.filter.adpter.CameraNameAdapter
import com.fenvotor.android.controller.activity.filter.adpter.GroupNameAdapter
import com.fenvotor.android.controller.activity.filter.adpter.SelectedCameraAdapter
import com.fenvotor.android.controller.activity.filter.adpter.SelectedGroupAdapter
import com.fenvotor.android.controller.activity.filter.adpter.event.CloudAiEventAdapter
import com.fenvotor.android.controller.activity.filter.adpter.event.EventNameAdapter
import com.fenvotor.android.controller.activity.filter.adpter.event.SelectedCloudAiAdapter
import com.fenvotor.android.controller.activity.filter.adpter.event.SelectedEventAdapter
import com.fenvotor.android.controller.activity.filter.response.Filter
import com.fenvotor.android.controller.activity.filter.response.Object
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.lib.databinding.ActivityCreateFilterBinding
import com.fenvotor.android.model.Model
import com.google.android.flexbox.FlexboxLayoutManager

import io.paperdb.Paper

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also acts as the item-selected listener for the newest/oldest sort spinner, which is wired in
 * setSpinnerAdapter.
 */
class CreateFilterActivity() : MainAppTemplateActivity(), AdapterView.OnItemSelectedListener {
    lateinit var binding: ActivityCreateFilterBinding
    /**
     * Camera-name popup. It stays null until showPopupWindow first creates it, and afterwards
     * setupAutoCompleteTextView only refreshes its contents.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Group-name popup. It follows the same lazy pattern as popupWindow, through
     * showPopupWindowForGroupName and setupAutoCompleteForGroup.
     */
    var popupWindowForGroup: PopupWindow? = null
    /**
     * Hardware-event popup. It is created once by showPopupWindowForEvent and then refreshed by
     * setEventAutoComplete.
     */
    private var popupWindowEvent: PopupWindow? = null
    /**
     * Cloud AI popup. Unlike the others, it is replaced by a new PopupWindow on every open of its
     * dropdown.
     */
    private var popupWindowCloudEvent: PopupWindow? = null

    /**
     * Operator list for cloud AI conditions. showSignPopWindow rebuilds it on each open.
     */
    private var signListPopupWindow: ListPopupWindow? = null
    /**
     * Resolved through Koin. It holds the action, the lists of available items, and the calls that
     * save or build the filter.
     */
    val createFilterViewModel by viewModel<CreateFilterViewModel>()
    private lateinit var eventNameAdapter: EventNameAdapter
    private lateinit var cloudAiEventAdapter: CloudAiEventAdapter
    lateinit var cameraNameAdapter: CameraNameAdapter
    lateinit var groupNameAdapter: GroupNameAdapter
    private lateinit var selectedCameraAdapter: SelectedCameraAdapter
    private lateinit var selectedCloudAiAdapter: SelectedCloudAiAdapter

    private lateinit var selectedGroupAdapter: SelectedGroupAdapter

    private lateinit var selectedEventAdapter: SelectedEventAdapter

    lateinit var autocompleteCustomArrayAdapter: AutocompleteCustomArrayAdapter

    /**
     * Filled by setSpinnerAdapter. Index 0 is newest and index 1 is oldest, matching the spinner
     * positions that setToggleSpinnerSelection receives.
     */
    var timeLineToggleOptionArray: Array<String> = arrayOf()
    /**
     * Supplies the feature flags that enable the cloud AI section and show the group section.
     */
    val commonViewModel by viewModel<CommonViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_create_filter)

        // The layout must be bound before initView, because every step after it reads views
        // through binding.
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun clickEvent() {
        // Back and cancel both return RESULT_OK with the current action, the same way a successful
        // save does.
        binding.backImage.setOnClickListener { finishScreen(createFilterViewModel.action) }

        binding.cancelText.setOnClickListener { finishScreen(createFilterViewModel.action) }

        binding.clearFilterText.setOnClickListener { clearFilter() }

        // Each dropdown arrow toggles its popup, and the arrow image shows whether it is open. An
        // empty search string lists every item.
        binding.cameraDropDown.setOnClickListener {
            if (popupWindow?.isShowing == true) {
                binding.cameraDropDown.setImageResource(R.drawable.ic_down_drop_arrow_gray)
                popupWindow?.dismiss()

            } else {
                binding.cameraDropDown.setImageResource(R.drawable.ic_drop_up_arrow)
                setupAutoCompleteTextView("")
            }
        }

        binding.groupDropDown.setOnClickListener {
            if (popupWindowForGroup?.isShowing == true) {
                binding.groupDropDown.setImageResource(R.drawable.ic_down_drop_arrow_gray)
                popupWindowForGroup?.dismiss()

            } else {
                binding.groupDropDown.setImageResource(R.drawable.ic_drop_up_arrow)
                setupAutoCompleteForGroup("")
            }
        }

        // The hardware-event dropdown uses the same open/close toggle as the camera dropdown.
        binding.hardwareEventDropDown.setOnClickListener {
            if (popupWindowEvent?.isShowing == true) {
                binding.hardwareEventDropDown.setImageResource(R.drawable.ic_down_drop_arrow_gray)
                popupWindowEvent?.dismiss()
            } else {
                binding.hardwareEventDropDown.setImageResource(R.drawable.ic_drop_up_arrow)
                setEventAutoComplete("")
            }

        }

        // Opening always builds a new cloud AI popup, so the list reflects cloudAiEventList at
        // that moment.
        binding.cloudAiDropDown.setOnClickListener {
            if (popupWindowCloudEvent?.isShowing == true) {
                binding.cloudAiDropDown.setImageResource(R.drawable.ic_down_drop_arrow_gray)
                popupWindowCloudEvent?.dismiss()
            } else {
                binding.cloudAiDropDown.setImageResource(R.drawable.ic_drop_up_arrow)
                showPopUpForCloudAi(binding.selectCloudAi)
            }
        }

        // The sign dropdown opens an operator list anchored to signInput.
        binding.signDropDown.setOnClickListener {
            if (signListPopupWindow?.isShowing == true) {
                binding.signDropDown.setImageResource(R.drawable.ic_down_drop_arrow_gray)
                signListPopupWindow?.dismiss()
            } else {
                binding.signDropDown.setImageResource(R.drawable.ic_drop_up_arrow)
                showSignPopWindow(binding.signInput)
            }
        }

        // Every edit re-filters the camera popup. If the popup does not exist yet, the first
        // keystroke creates it instead of filtering.
        binding.searchCameraName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setupAutoCompleteTextView(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        )

        // Typing in the group search follows the same pattern as the camera search.
        binding.searchGroupName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setupAutoCompleteForGroup(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        )

        // Typing in the hardware-event search calls setEventAutoComplete with the current text.
        binding.searchHardwareEvent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setEventAutoComplete(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        }
        )

        // Adds one cloud AI condition from the value, sign and type fields. For example, "12"
        // becomes value 12, while "abc" or "12.5" gives null from toIntOrNull and nothing is
        // added. No duplicate check is made, so each tap appends another entry.
        binding.addCloudAiFilter.setOnClickListener {
            if (binding.valueInput.text.toString().isNotEmpty()) {
                val value = binding.valueInput.text.toString().toIntOrNull() ?: return@setOnClickListener
                // The sign text is mapped to its enum by UtilsMethod. The text comes from the sign
                // popup, which fills it from signArrayList.
                val signType = UtilsMethod.returnSignEnum(binding.signInput.text.toString())
                val objects = Object(
                    value,
                    signType,
                    binding.selectCloudAi.text.toString()
                )
                UtilsMethod.selectedCloudAiList.add(objects)
                selectedCloudAiAdapter.notifyDataSetChanged()
            }
        }

        binding.applyButton.setOnClickListener {

            // The simple filter needs no name. The selections are turned into the apply filter,
            // saved, and the screen closes at once.
            if (createFilterViewModel.action == Constant.ACTION_SIMPLE_FILTER) {
                UtilsMethod.applyFilter = createFilterViewModel.returnApplyFilter()
                UtilsMethod.saveApplyFilter()
                finishScreen(createFilterViewModel.action)

            } else {
                // Trimming means a name made only of spaces counts as empty.
                val filterNameString = binding.filterNameEditText.text.toString().trim()
                // A filter needs a name and at least one selected criterion
                if (filterNameString.isEmpty() || (
                    UtilsMethod.selectedCameraListFilter.isEmpty() &&
                    UtilsMethod.selectedGroupListFilter.isEmpty() &&
                    UtilsMethod.selectedHardwareEvent.isEmpty() &&
                    UtilsMethod.selectedCloudAiList.isEmpty())
                ) {
                    // With an empty name, the message is the required-field text. With a name such
                    // as "Night" but no camera, group, event or cloud AI selection,
                    // filter_empty_message is shown instead.
                    var msg = getString(R.string.cc_field_required_not_empty);
                    if (filterNameString.isNotEmpty()) {
                        msg = getString(R.string.filter_empty_message)
                    }
                    UtilsMethod.showSnackBar(this, msg)
                    return@setOnClickListener
                }
                // The screen stays open here. It closes only when filterResponseLiveData emits,
                // and on an error the observer only hides progress.
                createFilterViewModel.calculateAllValuesFromFilter(filterNameString)
            }
        }

    }


    /**
     * Walks all descendants depth-first and sets enabled and clickable on each of them. The view
     * passed in is not changed itself, and callers set its alpha separately.
     */
    private fun enableDisableView(view: View, enable: Boolean) {
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                val innerView = view.getChildAt(idx)
                innerView.isEnabled = enable
                innerView.isClickable = enable

                enableDisableView(innerView, enable) // Recursive call.
            }
        }

    }

    /**
     * The caller reads "callBack" to learn which flow ended: create, edit or simple filter. The
     * result code is always RESULT_OK.
     */
    private fun finishScreen(action: String?) {

        val intent = Intent().apply {
            putExtra("callBack", action)
        }
        this.setResult(Activity.RESULT_OK, intent)
        finish();
    }

    private fun hideShowDateFilter(status: Boolean) {
        binding.dateFilter.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * The group section shows only when access is granted and isOnlyOneGroupExist also returns
     * true. Otherwise it is GONE.
     */
    private fun hideShowGroupLayout(status: Boolean) {
        binding.groupLayout.visibility =
            if (status && createFilterViewModel.isOnlyOneGroupExist()) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the camera, group and hardware selection lists with new empty lists, and the view
     * model calls in the set*Adapter methods run just before each adapter is built from them. The
     * cloud AI list is not reset here. Observers are registered after the requests start, and
     * because LiveData hands its latest value to a new active observer, earlier results still
     * reach them.
     */
    private fun initView() {
        UtilsMethod.selectedCameraListFilter = ArrayList()
        UtilsMethod.selectedGroupListFilter = ArrayList()
        UtilsMethod.selectedHardwareEvent = ArrayList()
        intialApiCall()
        clickEvent()
        setSelectedCameraAdapter()
        setSelectedGroupAdapter()
        setSelectedHardwareEventAdapter()
        setSelectedCloudAiAdapter()
        observerViewModel()
        setSpinnerAdapter()
    }

    /**
     * The "action" extra chooses the mode. Edit prefills the name from UtilsMethod.selectedFilter
     * and labels the button "update". The simple filter loads the saved apply filter from Paper
     * (null when nothing is stored) and hides the name field. Any other action labels the button
     * "create".
     */
    private fun intialApiCall() {
        createFilterViewModel.action = intent.getStringExtra("action")
        Log.e("action=>", createFilterViewModel.action ?: "")
        setFilterNameVisibility(true)
        createFilterViewModel.getHardwareCloudEvent()
        commonViewModel.getFeatures()
        if (createFilterViewModel.action == Constant.ACTION_EDIT) {

            binding.applyButton.text = resources.getText(R.string.update_text)
            binding.filterNameEditText.setText(UtilsMethod.selectedFilter?.name ?: "")

        } else if (createFilterViewModel.action == Constant.ACTION_SIMPLE_FILTER) {

            UtilsMethod.applyFilter = Paper.book().read<Filter>(Constant.APPLY_FILTER_SAVE_KEY,null)
            binding.applyButton.text = resources.getText(R.string.apply_text)
            setFilterNameVisibility(false)
        } else {
            binding.applyButton.text = resources.getText(R.string.create_text)

        }
    }


    /**
     * Refreshes the popup with the view model's current cameraNameList, shows it again below the
     * search field, and refreshes the selected-camera chips.
     */
    private fun notifyCameraNameAdapter() {
        cameraNameAdapter.notifiyDataSetChanged(createFilterViewModel.cameraNameList)
        popupWindow?.showAsDropDown(binding.searchCameraName);

        selectedCameraAdapter.notifyDataSetChanged()
    }

    /**
     * Refreshes the group popup from labelList, shows it below the group search field, and updates
     * the selected-group chips.
     */
    private fun notifyGroupNameAdapter() {
        groupNameAdapter.notifyGroupAdapter(createFilterViewModel.labelList)
        popupWindowForGroup?.showAsDropDown(binding.searchGroupName);

        selectedGroupAdapter.notifyDataSetChanged()
    }

    /**
     * Unlike the camera and group popups, the event popup is shown with showAtLocation at gravity
     * 0 and offset 0,0 instead of as a dropdown. The chips are refreshed with whatever list
     * UtilsMethod.selectedHardwareEvent holds now.
     */
    private fun notifyEventNameAdapter(filterList: ArrayList<String>) {
        eventNameAdapter.notifyEventAdapter(filterList)
        popupWindowEvent?.showAtLocation(binding.searchHardwareEvent, 0, 0, 0)
        selectedEventAdapter.notifyAdapter(UtilsMethod.selectedHardwareEvent)
    }

    private fun observerViewModel() {

        // Every API error hides progress. Only UPGRADE_REQUIRED goes further and notifies the
        // Model's authentication failure listeners.
        createFilterViewModel.apiErrorMessage.observe(this) {
            showProgress(false, "")
            val responseCode = it.contentIfNotHandled
            if (responseCode == ResponseCode.UPGRADE_REQUIRED) {
                Model.getInstance().invokeAuthenticationFailureListeners()
            }
        }

        // When the event lists arrive, the hardware-event chips are rebuilt and the cloud AI type
        // field is filled.
        createFilterViewModel.eventResponseLiveData.observe(this) {

            setSelectedHardwareEventAdapter()
            setSelectedCloudAi()
        }

        // A value whose hasBeenHandled is true shows the loading spinner, and any other value
        // hides it.
        createFilterViewModel.loadingProgressData.observe(this) {
            if (it.hasBeenHandled) {
                val message = resources.getString(R.string.loading_text)
                showProgress(true, message)
            } else {
                showProgress(false, "")
            }
        }

        // Any response from the save call hides progress and closes the screen with the current
        // action.
        createFilterViewModel.filterResponseLiveData.observe(this) {
            showProgress(false, "")
            finishScreen(createFilterViewModel.action)
        }


        // With the cloud AI feature on, the section is enabled at full opacity. With it off, every
        // child is disabled and the section is drawn at half opacity. The same feature response
        // decides whether the group section shows.
        commonViewModel.featuresLiveData.observe(this, Observer {
            if (commonViewModel.returnCloudAiStatus()) {
                enableDisableView(binding.cloudAiLayout, true)
                binding.cloudAiLayout.alpha = 1.0f
            } else {
                enableDisableView(binding.cloudAiLayout, false)
                binding.cloudAiLayout.alpha = 0.5f
            }
            hideShowGroupLayout(commonViewModel.returnGroupAccessStatus())

        })
    }

    /**
     * A dropDownStatus of 0 means cameras, and any other value means groups. The list is cleared
     * first, so unchecking leaves nothing selected. Checking clears the search text and then adds
     * every item. For example, with cameras A, B and C, checking selects all three, and unchecking
     * selects none.
     */
    private fun selectedAll(checked: Boolean, dropDownStatus: Int) {

        if (dropDownStatus == 0) {
            UtilsMethod.selectedCameraListFilter.clear()
            if (checked) {
                binding.searchCameraName.setText("")
                val list = createFilterViewModel.returnSortedCameraListCameraList("")
                UtilsMethod.selectedCameraListFilter.addAll(list)
            }
            notifyCameraNameAdapter()
        } else {
            UtilsMethod.selectedGroupListFilter.clear()
            if (checked) {
                binding.searchGroupName.setText("")
                val list = createFilterViewModel.returnFilteredGroupName("")
                UtilsMethod.selectedGroupListFilter.addAll(list)
            }
            notifyGroupNameAdapter()
        }

    }


    /**
     * Uses the same dropDownStatus convention as selectedAll. The adapter starts from the
     * unfiltered list, because an empty search string is passed.
     */
    private fun setCameraAdapter(reclyerView: RecyclerView, dropDownStatus: Int) {
        if (dropDownStatus == 0) {
            val sortedCameraNameList = createFilterViewModel.returnSortedCameraListCameraList("")
            cameraNameAdapter = CameraNameAdapter(sortedCameraNameList)
            reclyerView.adapter = cameraNameAdapter
        } else {
            val groupName = createFilterViewModel.returnFilteredGroupName("")
            groupNameAdapter = GroupNameAdapter(groupName)
            reclyerView.adapter = groupNameAdapter
        }

    }

    /**
     * Builds the event popup's adapter from the unfiltered event list.
     */
    private fun setEventAdapter(reclyerView: RecyclerView) {
        val eventNameList = createFilterViewModel.returnEventFilter("")
        eventNameAdapter = EventNameAdapter(eventNameList)
        reclyerView.adapter = eventNameAdapter
    }

    /**
     * Choosing an item closes the popup and writes its text into selectCloudAi. Items are cast to
     * String, so the list is expected to hold strings.
     */
    private fun setCloudAiEventAdapter(reclyerView: RecyclerView) {
        cloudAiEventAdapter = CloudAiEventAdapter(createFilterViewModel.cloudAiEventList, object :
            RecyclerItemClick {
            override fun onItemClick(item: Any, position: Int) {
                popupWindowCloudEvent?.dismiss()
                findViewById<EditText>(R.id.selectCloudAi).setText(item as String)
            }
        })
        reclyerView.adapter = cloudAiEventAdapter
    }

    /**
     * The first call only creates the popup. Later calls filter the events by the text and refresh
     * the open list.
     */
    private fun setEventAutoComplete(text: String) {

        if (popupWindowEvent != null) {
            val list = createFilterViewModel.returnEventFilter(text);
            notifyEventNameAdapter(list)
        } else {
            showPopupWindowForEvent(binding.searchHardwareEvent)
        }
    }

    /**
     * The label and the input are shown or hidden together. Only the simple filter hides them.
     */
    private fun setFilterNameVisibility(status: Boolean) {
        val visibility = if (status) View.VISIBLE else View.GONE
        binding.filterText.visibility = visibility
        binding.filterNameEditText.visibility = visibility
    }

    /**
     * Flexbox wraps the selected items across lines. The view model call runs before the adapter
     * is built from selectedCameraListFilter.
     */
    private fun setSelectedCameraAdapter() {

        val flexboxLayoutManager = FlexboxLayoutManager(binding.selectedCameraList.context)
        binding.selectedCameraList.layoutManager = flexboxLayoutManager
        createFilterViewModel.getSelectedCameraList()
        selectedCameraAdapter = SelectedCameraAdapter(UtilsMethod.selectedCameraListFilter)
        binding.selectedCameraList.adapter = selectedCameraAdapter
    }

    /**
     * The group chips use the same Flexbox setup, with the view model call running before the
     * adapter is built from selectedGroupListFilter.
     */
    private fun setSelectedGroupAdapter() {
        val flexboxLayoutManager = FlexboxLayoutManager(binding.selectedCameraList.context)
        binding.selectedGroupName.layoutManager = flexboxLayoutManager
        createFilterViewModel.getSelectedGroupListList()
        selectedGroupAdapter = SelectedGroupAdapter(UtilsMethod.selectedGroupListFilter)
        binding.selectedGroupName.adapter = selectedGroupAdapter
    }

    /**
     * Called from initView and again whenever eventResponseLiveData emits, which builds a new
     * adapter from the current selectedHardwareEvent list.
     */
    private fun setSelectedHardwareEventAdapter() {

        val flexboxLayoutManager = FlexboxLayoutManager(binding.selectedCameraList.context)
        binding.selectedHardwareEvent.layoutManager = flexboxLayoutManager
        createFilterViewModel.selectedHardwareEvent()
        selectedEventAdapter = SelectedEventAdapter(UtilsMethod.selectedHardwareEvent)
        binding.selectedHardwareEvent.adapter = selectedEventAdapter
    }


    /**
     * Shows the type of the first selected cloud AI condition, or else the first available cloud
     * AI event. Nothing is written when no cloud AI events exist.
     */
    private fun setSelectedCloudAi() {
        if (createFilterViewModel.cloudAiEventList.size > 0) {
            findViewById<EditText>(R.id.selectCloudAi).setText(
                if (UtilsMethod.selectedCloudAiList.isNotEmpty()) UtilsMethod.selectedCloudAiList[0].type else createFilterViewModel.cloudAiEventList[0]
            )
        }
    }

    /**
     * The chips are built from UtilsMethod.selectedCloudAiList, the same list the add button
     * appends to before calling notifyDataSetChanged.
     */
    private fun setSelectedCloudAiAdapter() {
        val cloudAiRequestFilter = createFilterViewModel.returnSelectedCloudEventList()
        val flexboxLayoutManager = FlexboxLayoutManager(binding.selectedCloudAiList.context)
        binding.selectedCloudAiList.layoutManager = flexboxLayoutManager
        selectedCloudAiAdapter = SelectedCloudAiAdapter(UtilsMethod.selectedCloudAiList)
        binding.selectedCloudAiList.adapter = selectedCloudAiAdapter
    }

    /**
     * The order of the array fixes the spinner positions, and selecting position 0 makes "newest"
     * the default.
     */
    private fun setSpinnerAdapter() {
        timeLineToggleOptionArray = arrayOf(
            getString(R.string.newest_filter_name),
            getString(R.string.oldest_filter_name)
        )

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            timeLineToggleOptionArray
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        binding.timelineToggle.adapter = adapter

        binding.timelineToggle.onItemSelectedListener = this

        binding.timelineToggle.setSelection(0)

    }

    /**
     * Stores the label text, not the index, as the shared sort choice.
     */
    private fun setToggleSpinnerSelection(item: Int) {
        UtilsMethod.selectedSortFilter = timeLineToggleOptionArray[item]
        Log.e("vvaaa=>", commonViewModel.selectedSortFilter)
    }

    /**
     * The first call only creates the group popup. Later calls refresh it from labelList.
     */
    private fun setupAutoCompleteForGroup(text: String) {

        if (popupWindowForGroup != null) {
            val list = createFilterViewModel.returnFilteredGroupName(text)
            notifyGroupNameAdapter()
        } else {
            showPopupWindowForGroupName(binding.searchGroupName)
        }

    }

    /**
     * The first call only creates the camera popup. Later calls refresh it from cameraNameList.
     */
    private fun setupAutoCompleteTextView(text: String) {
        if (popupWindow != null) {
            val sortedCameraNameList = createFilterViewModel.returnSortedCameraListCameraList(text)
            notifyCameraNameAdapter()
        } else {
            showPopupWindow(binding.searchCameraName)


        }

    }

    /**
     * Builds a single-choice popup from the shared simple_selection layout, hiding the apply text
     * and the select-all box. It is not focusable, and INPUT_METHOD_NEEDED lets the keyboard stay
     * up. It is shown 100 ms later through a Handler on the current thread's looper.
     */
    private fun showPopUpForCloudAi(view: View) {
        val layoutInflater = view.context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.simple_selection, null, false)

        popupWindowCloudEvent =
            PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)

        popupWindowCloudEvent?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;

        Handler().postDelayed({ popupWindowCloudEvent?.showAsDropDown(view) }, 100)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.simpleList)
        val applyText = popupView.findViewById<AppCompatTextView>(R.id.applyText)
        val checkBox = popupView.findViewById<AppCompatCheckBox>(R.id.checkBox)

        applyText.visibility = View.GONE
        checkBox.visibility = View.GONE

        setCloudAiEventAdapter(recyclerView)
        // Touches that reach the popup's root view dismiss it and are consumed.
        popupView.setOnTouchListener { view, motionEvent ->

            popupWindowCloudEvent?.dismiss()
            true
        }

    }

    /**
     * A width of -1 is MATCH_PARENT, so the camera list spans the screen below the search field.
     */
    private fun showPopupWindow(view: View) {
        val layoutInflater = view.context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.simple_selection, null, false)

        popupWindow =
            PopupWindow(popupView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;

        Handler().postDelayed(
            {
                popupWindow?.showAsDropDown(view)
            }, 100
        )

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.simpleList)
        val applyText = popupView.findViewById<AppCompatTextView>(R.id.applyText)
        // The select-all box selects or clears every camera through selectedAll with status 0.
        popupView.findViewById<AppCompatCheckBox>(R.id.checkBox).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                selectedAll(true, 0)
            } else {
                selectedAll(false, 0)
            }
        }

        setCameraAdapter(recyclerView, 0)
        // Apply closes the popup and refreshes the chips, so the chips show what was ticked in the
        // list.
        applyText.setOnClickListener {
            popupWindow?.dismiss()
            selectedCameraAdapter.notifyDataSetChanged()
        }

        popupView.setOnTouchListener { view, motionEvent ->

            popupWindow?.dismiss()
            true
        }
    }

    /**
     * Passing -1 and -2 means MATCH_PARENT width and WRAP_CONTENT height.
     */
    private fun showPopupWindowForEvent(view: View) {

        val layoutInflater = view.context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.simple_selection, null, false)

        val width = popupView.measure(-1, -2)
        popupWindowEvent =
            PopupWindow(popupView, -1, -2, false)
        popupWindowEvent?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;

        Handler().postDelayed(
            {
                popupWindowEvent?.showAtLocation(view, 0, 0, 0)
            }, 100
        )

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.simpleList)
        val applyText = popupView.findViewById<AppCompatTextView>(R.id.applyText)
        // Select-all replaces selectedHardwareEvent with the full event list, or with a new empty
        // list. notifyEventNameAdapter then passes that new list to the chip adapter.
        popupView.findViewById<AppCompatCheckBox>(R.id.checkBox).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                UtilsMethod.selectedHardwareEvent = createFilterViewModel.returnEventFilter("")
            } else {
                UtilsMethod.selectedHardwareEvent = ArrayList()
            }
            notifyEventNameAdapter(createFilterViewModel.returnEventFilter(""))
        }

        setEventAdapter(recyclerView)
        applyText.setOnClickListener {
            selectedEventAdapter.notifyDataSetChanged()
            popupWindowEvent?.dismiss()
        }

        popupView.setOnTouchListener { view, motionEvent ->

            popupWindowEvent?.dismiss()
            true
        }

    }

    /**
     * The group popup repeats the camera popup flow, using status 1 for selectedAll and
     * setCameraAdapter.
     */
    private fun showPopupWindowForGroupName(view: View) {

        val layoutInflater = view.context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.simple_selection, null, false)

        popupWindowForGroup =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindowForGroup?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;

        Handler().postDelayed(
            {
                popupWindowForGroup?.showAsDropDown(view)
            }, 100
        )

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.simpleList)
        val applyText = popupView.findViewById<AppCompatTextView>(R.id.applyText)
        popupView.findViewById<AppCompatCheckBox>(R.id.checkBox).setOnClickListener {

            if ((it as CheckBox).isChecked) {
                selectedAll(true, 1)
            } else {
                selectedAll(false, 1)
            }
        }

        setCameraAdapter(recyclerView, 1)
        applyText.setOnClickListener {

            selectedGroupAdapter.notifyDataSetChanged()
            popupWindowForGroup?.dismiss()
        }

        popupView.setOnTouchListener { view, motionEvent ->

            popupWindowForGroup?.dismiss()
            true
        }

    }

    /**
     * Showing uses a fixed "Loading..." title with the given message.
     */
    private fun showProgress(show: Boolean, message: String) {
        if (show) {
            showRefreshSpinner("Loading...",message)
        } else {
            hideRefreshSpinner(message, null)
        }
    }

    /**
     * A modal list of operators anchored to the given view, built anew on each open. A tap writes
     * signArrayList[position], so that list must be in the same order as returnSignArrayList.
     */
    private fun showSignPopWindow(view: View) {
        signListPopupWindow = ListPopupWindow(this).apply {
            val adapter = ArrayAdapter(this@CreateFilterActivity,
                android.R.layout.simple_spinner_dropdown_item,
                createFilterViewModel.returnSignArrayList())
            setAdapter(adapter)
            anchorView = view

            // Set content width
            width = ViewGroup.LayoutParams.WRAP_CONTENT

            // Set content height
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            isModal = true

            setOnItemClickListener { parent, _: View, position, id ->
                findViewById<EditText>(R.id.signInput).setText(createFilterViewModel.signArrayList[position])
                signListPopupWindow?.dismiss()

            }
        }

        signListPopupWindow?.show()

    }

    /**
     * Replaces all four selection lists, including cloud AI, and writes an empty Filter into the
     * selected filter (when there is one) and the apply filter. It saves that, then runs initView
     * so the adapters are rebuilt on the new lists and the initial requests run again.
     */
    fun clearFilter() {

        UtilsMethod.selectedCameraListFilter = ArrayList()
        UtilsMethod.selectedGroupListFilter = ArrayList()
        UtilsMethod.selectedHardwareEvent = ArrayList()
        UtilsMethod.selectedCloudAiList = ArrayList<Object>()
        val filter = Filter(
            null,
            ArrayList<String>(),
            ArrayList<String>(),
            ArrayList<String>(),
            ArrayList<Object>(),
            ArrayList<String>(),
        )
        UtilsMethod.selectedFilter?.filter = filter
        filter.also {
            UtilsMethod.applyFilter = it
        }

        UtilsMethod.saveApplyFilter()
        initView()
    }

    /**
     * The view is cast to TextView to recolour the chosen item. If that fails, for example when
     * the view is null, the exception is caught and the choice is still stored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        try {
            (view as TextView).setTextColor(resources.getColor(R.color.time_line_black_color))
            setToggleSpinnerSelection(position)
        } catch (ex: Exception) {
            setToggleSpinnerSelection(position)
        }
    }

    /**
     * Nothing happens when nothing is selected, so the last sort choice stays in effect.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


}
