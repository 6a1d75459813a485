/*
 * Data for one notification heading: its raw name, the options under it, whether a divider is
 * drawn below it, and a second name kept in chcName.
 */
package com.fenvotor.android.controller.activity.notification;

import com.fenvotor.android.model.camera.field.StringSelectorOptions;

import java.util.ArrayList;

public class NotificationResponse {

    public String headingName;
    public ArrayList<StringSelectorOptions> optionList;
    public String chcName;
    /**
     * Has no getter; NotificationHeadingAdapter reads it directly when binding the divider.
     */
    public boolean showDivider = false;

    public NotificationResponse(String headingName, ArrayList<StringSelectorOptions> optionList, boolean showDivider, String chcName) {
        // Must be non-null and non-empty for the heading adapter to bind it.
        this.headingName = headingName;
        // Stored by reference, not copied.
        this.optionList = optionList;
        this.showDivider = showDivider;
        this.chcName = chcName;
    }

    public String getHeadingName() {
        return headingName;
    }

    public ArrayList<StringSelectorOptions> getOptionList() {
        return optionList;
    }

    public String getChcName() {
        return chcName;
    }

    public void setHeadingName(String headingName) {
        this.headingName = headingName;
    }

    public void setOptionList(ArrayList<StringSelectorOptions> optionList) {
        this.optionList = optionList;
    }

    public void setChcName(String chcName) {
        this.chcName = chcName;
    }
}
