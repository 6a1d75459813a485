package com.fenvotor.android.data.camera.xml;

import com.fenvotor.android.data.camera.GetSupportedXMLDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

/**
 * Retrieves the analytics XML of each supported camera type from the analytics XML folder.
 */
public class GetAnalyticXMLDataTask extends GetSupportedXMLDataTask {

    public static final String TAG = "GetAnalyticXMLDataTask";

    public GetAnalyticXMLDataTask(Model model) {
        super(model);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getApiUrlFormat() {
        return getStringResource(R.string.api_url_analytic_xml_url);
    }
}
