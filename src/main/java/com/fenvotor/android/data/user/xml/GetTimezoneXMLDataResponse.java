/*
 * Holds the timezone list produced by the timezone fetch task, with the response code inherited
 * from DataResponse; addTimezones appends, so repeated calls accumulate entries.
 */
package com.fenvotor.android.data.user.xml;

import androidx.annotation.NonNull;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.user.CCTimezone;

import java.util.ArrayList;
import java.util.List;

public class GetTimezoneXMLDataResponse extends DataResponse {

    public List<CCTimezone> timezones = new ArrayList<>();

    public void addTimezones(@NonNull List<CCTimezone> timezones) {
        this.timezones.addAll(timezones);
    }

    public List<CCTimezone> getTimezones() {
        return timezones;
    }
}
