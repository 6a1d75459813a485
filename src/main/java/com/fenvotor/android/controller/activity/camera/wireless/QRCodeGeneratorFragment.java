/*
 * Inflates the activity_qr_code_generator layout and wires its next button. Creation gives no view
 * at all when the base class's argumentsValid flag is false. Otherwise a click on the button
 * reports an ADD request to onActionsRequested, passing copies of lastActions and lastOutput.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.view.CCButton;

import java.util.ArrayList;
import java.util.HashMap;

public class QRCodeGeneratorFragment               extends AddCameraBaseFragment {

    public static QRCodeGeneratorFragment newInstance(Bundle args) {
        final QRCodeGeneratorFragment result = new QRCodeGeneratorFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), "QRCodeGeneratorFragment", "onCreateView");
        if (!argumentsValid){
            return null;
        }

        View mainView = inflater.inflate(R.layout.activity_qr_code_generator, null);

        Button nextButton = (CCButton) mainView.findViewById(R.id.nextButton);
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // New collections are passed, so the receiver gets a snapshot that later edits
                    // to lastActions or lastOutput do not change, and its own edits do not reach
                    // those fields.
                    onActionsRequested(Enums.CameraControlType.ADD, new ArrayList<>(lastActions), new HashMap<>(lastOutput));
                }
            });

        }
        return mainView;
    }
}
