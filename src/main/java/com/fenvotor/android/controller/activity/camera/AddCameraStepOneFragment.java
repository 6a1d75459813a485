/*
 * Drives step one of adding a camera. It resets the shared control model when created and listens
 * for camera type changes only while resumed. On each resume it checks the user's camera limit.
 * When the type changes and the current step exists, it reads the new type, resets the model and
 * rebuilds the step's views.
 */
package com.fenvotor.android.controller.activity.camera;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.AddCameraControlModel;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;

public class AddCameraStepOneFragment extends AddCameraBaseFragment implements
		AddCameraControlModel.ModifyCameraTypeChangedListener {

	public static final String TAG = "AddCameraStepOneFragment";
	
	public static AddCameraStepOneFragment newInstance(Resources resources) {

		AddCameraStepOneFragment fragment = new AddCameraStepOneFragment();

		Bundle args = new Bundle();
		// The step number 1 is stored under a key taken from a string resource rather than a fixed
		// constant.
		args.putInt(resources.getString(R.string.add_camera_step_number), 1);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onPause() {

		CCAndroidLog.d(this.getActivity(), TAG,"onPause");
		
		super.onPause();

		// Paired with the registration in onResume, so a paused fragment gets no type-change
		// callbacks.
		if (controlModel != null) {
			controlModel.removeCameraTypeChangedListener(AddCameraStepOneFragment.this);
		}
	}

	@Override
	public void onResume() {

		CCAndroidLog.d(this.getActivity(), TAG,"onResume");

		super.onResume();

		if (controlModel != null) {
			controlModel.addCameraTypeChangedListener(AddCameraStepOneFragment.this);
		}

		Model model = Model.getInstance();

		UserModel userModel = model.getUserModel();
		User user = userModel.getUser();

		CameraModel cameraModel = model.getCameraModel();
		if(user!=null && cameraModel!=null) {
			int camCntLimit = user.getCameraLimit();
			int camAddedCnt = cameraModel.getCameraList().size();
			// A limit of zero or less means no limit; with a limit of 3 and 3 cameras already
			// added, the alert shows and its button backs out of the step.
			if (camCntLimit > 0 && camAddedCnt >=camCntLimit) {
				showAlert(getString(R.string.label_alert_camera_limit_reached_title),
						getString(R.string.label_alert_camera_limit_reached_message), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if(getActivity()!=null) {
									getActivity().onBackPressed();
								}
							}
						});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (controlModel != null) {
			controlModel.reset();
		}
	}

	/*
	 * The ModifyCameraTypeChangedListener callback
	 */
	@Override
	public void onCameraTypeChanged() {

		if (controlModel.doesStepExist(cameraType, stepNumber,
				autoConfig)) {

			// The new type is read before reset and then passed on to setupModifyViews to rebuild
			// the layout.
			cameraType = (String) controlModel.retrieveValueForKey("camera_type");
			controlModel.reset();
			controlModel.setupModifyViews(cameraType, stepNumber, autoConfig, addCameraLayout,
					getActivity());
		}
	}
}
