/*
 * Edits the motion detection areas of one camera, named by the hash in its arguments. On create it
 * takes the camera, user and edit control models from the shared Model and keeps the camera's area
 * list. The view is built only if that setup succeeded and the user is an admin or owner. The
 * drawing view reports taps through didSelectMDArea, which saves the form into the old area and
 * fills it from the new one. The hosting activity's save sends the list, and
 * onMotionDetectionAreasUpdated handles the reply.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.MotionDetectionArea;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.camera.MotionDetectionAreaViewLayout;

import java.util.ArrayList;

public class CameraMotionDetectionAreaFragment extends CCFragment implements
        MotionDetectionAreaViewLayout.MotionDetectionAreaViewDelegate,
        CameraModel.CameraModelMotionDetectionAreaListener {

    public static final String TAG = "CameraMotionDetectionAreaFragment";

    public EditCameraControlModel editControlModel = null;

    public CameraModel cameraModel = null;

    public UserModel userModel = null;

    public String cameraHash = null;

    // ordered list of motion detection areas as shown currently by the UI
    public ArrayList<MotionDetectionArea> editedAreas = null;

    /**
     * Index into editedAreas of the area whose values the form shows; it starts at the first area.
     */
    public Integer selectedIndex = 0;

    public CameraType xmlLayout = null;

    public MotionDetectionAreaViewLayout mdAreaView = null;

    public LinearLayout viewLayout = null;

    /**
     * Overwritten by the result of initModels in onCreate; onCreateView builds the view only when
     * it is true.
     */
    public boolean modelsReady = false;

    /**
     * Returns true only when the hash is non-empty, the model and its camera and user sub-models
     * exist, camera types are loaded and one matches this camera's type. Each failure is logged.
     * The fragment is retained, so its fields, including the edited areas and the index, outlive
     * activity recreation.
     */
    private boolean initModels() {
        // Retain this fragment across configuration changes
        setRetainInstance(true);
        modelsReady = true;

        boolean initialized = true;

        Bundle arguments = getArguments();

        if (arguments != null) {
            cameraHash = arguments.getString(getResources().getString(R.string.key_camera_hash));
        }

        if (cameraHash == null || cameraHash.length() < 1) {
            CCAndroidLog.d(getActivity(), TAG, "Empty cameraHash key");
            return false;
        }

        Model model = Model.getInstance();

        if (model == null) {
            CCAndroidLog.d(getActivity(), TAG, "Null model");
            initialized = false;
        } else {
            cameraModel = model.getCameraModel();
            userModel = model.getUserModel();

            if (cameraModel == null || userModel == null) {
                CCAndroidLog.d(getActivity(), TAG, "Null submodel(s)");
                initialized = false;
            } else {
                editControlModel = model.getEditCameraControlModel();

                if (editControlModel != null) {

                    if (editControlModel.doesCameraTypeListExist()) {
                        // get the edited areas for this camera
                        String cameraType = null;
                        // The camera is used without a null check, so the hash must name a camera
                        // the model holds.
                        Camera camera =  cameraModel.getCameraForHash(cameraHash);
                        editedAreas = camera.getCameraSettings().getMDAreas();
                        cameraType = camera.getCameraSettings().getType();
                        // The camera's type picks the form layout; an unknown type leaves
                        // xmlLayout null and fails setup.
                        xmlLayout = editControlModel.getCameraTypeList(cameraType);
                        if (xmlLayout == null) {
                            CCAndroidLog.d(getActivity(), TAG, "Unknown camera type");
                            initialized = false;
                        }
                    } else {
                        CCAndroidLog.d(getActivity(), TAG, "No camera types");
                        initialized = false;
                    }
                } else {
                    CCAndroidLog.d(getActivity(), TAG, "Null control model");
                    initialized = false;
                }
            }
        }
        return initialized;
    }

    //MotionDetectionAreaViewDelegate callback
    @Override
    public void didSelectMDArea(Integer index) {

        // Ignores an index outside the list. Otherwise the order matters: the form is first read
        // into the area at the old index, then the index moves and the form is refilled. Switching
        // from area 0 to area 2 therefore saves area 0's edits before showing area 2.
        if (editControlModel != null) {
            if ( (editedAreas.size() > index) &&
                    (index >= 0)) {
                //Get and set values in the currently edited view
                editControlModel.getValuesForSubviews(viewLayout, editedAreas.get(selectedIndex));
                selectedIndex = index;

                //Populate new values
                editControlModel.setupViews(xmlLayout, "md_area", viewLayout,
                        getActivity(), editedAreas.get(selectedIndex), false);
            }
        }
    }

    @Override
    public ArrayList<MotionDetectionArea> motionDetectionAreasForCameraHash(String cameraHash) {
        // Hands the drawing view the same list being edited, whatever hash it asks for.
        return editedAreas;
    }

    /*
     * Static Factory method for producing configured instances of this fragment
     */
    public static CameraMotionDetectionAreaFragment newInstance(String key, String value) {

        CameraMotionDetectionAreaFragment fragment = new CameraMotionDetectionAreaFragment();

        // Construct the arguments
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG,"onCreate");
        modelsReady = initModels();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG,"onCreateView");

        View v;

        // modelsReady is tested first so userModel is known to be set; failed setup or a user who
        // is not admin or owner gets a null view.
        if (modelsReady && userModel.getUser().isUSerAdminOrOwnerType()) {
            v = inflater.inflate(R.layout.activity_camera_mdarea, container, false);

            viewLayout = v.findViewById(R.id.camera_settings_table);

            // setup the view for drawing the regions on
            mdAreaView = v.findViewById(R.id.camera_mdarea_view);
            ViewTreeObserver vto = mdAreaView.getViewTreeObserver();
            // Applies the selection once, after the first layout pass; the listener removes itself
            // so later layouts don't reset the selection.
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            mdAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mdAreaView.setSelectedIndex(selectedIndex);
                        }
                    });

            if (mdAreaView != null) {
                mdAreaView.setCameraHash(cameraHash);
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(getResources().getString(R.string.Section_Label_md_area));
            }
        } else {
            v = null;
        }

        return v;
    }

    @Override
    public void onMotionDetectionAreasUpdated(ResponseCode responseCode, Camera camera) {

        // Hides the spinner started by the activity's save on every reply, even one for another
        // camera.
        hideRefreshSpinner(null, null);

        if (cameraHash != null) {
            // Replies for other cameras are ignored. Success backs out of the editor, a plain
            // FAILURE gets a fixed message, and other codes show their own label.
            if (cameraHash.equals(camera.getCameraSettings().getHash())) {
                if (responseCode == ResponseCode.SUCCESS) {
                    Activity parentActivity = getActivity();

                    if (parentActivity != null) {
                        parentActivity.onBackPressed();
                    }
                } else {
                    String errorMessage;

                    if (responseCode == ResponseCode.FAILURE) {
                        errorMessage = getResources().getString(R.string.label_alert_edit_camera_mdarea_failed);
                    } else {
                        errorMessage = responseCode.getLabel(getContext());
                    }

                    showAlert(getString(R.string.label_alert_edit_camera_failed), errorMessage);
                }
            }
        }
    }


    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG,"onPause");

        super.onPause();

        // Detaching the delegate and the listener stops taps and model replies from reaching a
        // paused fragment; onResume attaches them again.
        if (mdAreaView != null) {
            mdAreaView.setDelegate(null);
        }

        if (cameraModel != null) {
            cameraModel.removeMotionDetectionAreaListener(this);
        }

        // Saving the form into the selected area on pause keeps the edits when the screen is left.
        if (editControlModel != null) {
            //Get and set values in the currently edited view
            if ((editedAreas != null) &&
                    (editedAreas.size() > selectedIndex) &&
                    (selectedIndex >= 0)) {
                editControlModel.getValuesForSubviews(viewLayout, editedAreas.get(selectedIndex));
            }
        }
    }

    @Override
    public void onResume() {

        CCAndroidLog.d(getActivity(), TAG,"onResume");

        super.onResume();

        if (cameraModel != null) {
            cameraModel.addMotionDetectionAreaListener(this);
        }

        if (mdAreaView != null) {
            mdAreaView.setDelegate(this);
            mdAreaView.setSelectedIndex(selectedIndex);
            // Called with the unchanged index, this reads the form into the current area and
            // refills the form from it.
            didSelectMDArea(selectedIndex);
        }
    }

}
