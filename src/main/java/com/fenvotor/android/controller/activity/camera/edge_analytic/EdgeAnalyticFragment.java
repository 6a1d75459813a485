/*
 * Shows a camera's live video with an area overlay and a pager of settings pages for one edge
 * analytic picked from a chooser. onCreate resolves the camera models from the arguments.
 * onCreateView builds the views, starts the live stream through the TimelineStateManager and fills
 * the chooser. The first onResume asks EdgeAnalyticManager to load saved values, and the
 * load-finish callback puts the chooser's selected analytic into the pager adapter. The visible
 * page sets the overlay's current region. Selector results are written back as saved field values,
 * and saveAnalytics sends the selected analytic through the manager, whose callbacks drive the
 * spinner, the activity's buttons and the result alerts.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.CCPageAdapter;
import com.fenvotor.android.adapter.CCPageAdapterViewHolder;
import com.fenvotor.android.adapter.edge_analytics.CCAdapter_EdgeAnalyticPage;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCJSON;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Listens for timeline state, chooser and manager callbacks. Many of the timeline callbacks below
 * do nothing because this screen only needs the live stream and its spinner and snapshot views.
 */
public class EdgeAnalyticFragment extends CCFragment implements TimelineStateManager.TimelineStateListener, EdgeAnalyticChooser.Listener, EdgeAnalyticManager.EdgeAnalyticManagerListener {
    /**
     * Log tag passed to every CCAndroidLog call in this class.
     */
    public static final String TAG = "MDAreasFragment";

    /**
     * These model references and cameraHash are filled by initModels during onCreate. getCamera
     * looks the camera up again by cameraHash on each call.
     */
    public EditCameraControlModel editCameraControlModel = null;
    public CameraModel cameraModel = null;
    public UserModel userModel = null;
    public String cameraHash = null;
    public CameraType cameraType = null;
    /**
     * Created lazily in onCreateView and kept with the retained instance, so the chosen analytic
     * and page survive a rebuilt view.
     */
    public EdgeAnalyticPagerAdapter pagerAdapter;
    public ImageView snapshotView;
    public MediaPlaybackFrameLayout mediaPlaybackFrameLayout;
    public CCDialogSpinner progressIndicator;
    /**
     * Set once the live start state has been entered, so a recreated view does not start the
     * stream a second time.
     */
    public boolean hasStarted = false;
    public CCViewPager viewPager;
    public EdgeAnalyticAreasOverlay areasOverlay;
    public TimelineStateManager timelineStateManager;
    public WormDotsIndicator dotsIndicator;
    public EdgeAnalyticChooser analyticChooser;

    /**
     * Makes the saved-value load run only on the first onResume of this instance; later resumes
     * and rotations reuse the loaded values.
     */
    public boolean loadedSaveData = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reused when the view is rebuilt, because the adapter holds the current analytic that the
        // block further down restores.
        if (pagerAdapter == null)
            pagerAdapter = new EdgeAnalyticPagerAdapter(this);
        View view = inflater.inflate(R.layout.activity_edge_analytic, container, false);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        if (cardView != null) {
            cardView.setCardBackgroundColor(CCView.BGColor());
            // Radius is 1.5 times the shared corner radius, e.g. 12 for a corner radius of 8.
            cardView.setRadius(1.5f * CCView.CornerRadius());
        }
        View borderView = view.findViewById(R.id.borderView);
        if (borderView != null)
            CCView.skin(borderView, false, true, true);

        mediaPlaybackFrameLayout = (MediaPlaybackFrameLayout) view.findViewById(R.id.media_playback_view);
        progressIndicator = (CCDialogSpinner) view.findViewById(R.id.media_playback_progress_indicator_layout);
        snapshotView = (ImageView) view.findViewById(R.id.media_playback_snapshot_view);
        areasOverlay = (EdgeAnalyticAreasOverlay)view.findViewById(R.id.areasOverlay);
        viewPager = (CCViewPager) view.findViewById(R.id.viewPager);
        if (viewPager != null) {
            dotsIndicator = (WormDotsIndicator) view.findViewById(R.id.dotsIndicator);
            // The adapter is attached to the pager before the dots indicator is bound to it.
            // Whenever the layout has a viewPager, it is expected to have a dotsIndicator too.
            pagerAdapter.onCreateView(viewPager);
            dotsIndicator.setViewPager(viewPager);
        }

        // Enters the live camera start state once per fragment instance. Because the instance is
        // retained, a rotation recreates the view without restarting the stream. This step needs
        // timelineStateManager to be non-null. It is set in newInstance, or created here when the
        // system recreated the fragment with the default constructor.
        if (this.timelineStateManager == null)
            this.timelineStateManager = new TimelineStateManager(this);
        if (hasStarted == false) {
            // The start state receives isLive=true through this parameter map.
            HashMap<String, Object> params = new HashMap<>();
            params.put("isLive", true);
            this.timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_START, params);
            hasStarted = true;
        }

        // The adapter's analytic is null until setAnalytic runs (after a chooser pick or a
        // finished load). So this block only does work when the view is rebuilt after an analytic
        // was chosen, such as after a rotation.
        EdgeAnalyticManager.EdgeAnalytic analytic = (this.pagerAdapter != null ? this.pagerAdapter.analytic : null);
        if (analytic != null) {
            EdgeAnalyticManager.EdgeAnalyticField_Area areaField = (EdgeAnalyticManager.EdgeAnalyticField_Area)analytic.firstFieldWithType(EdgeAnalyticManager.EdgeAnalyticFieldType.AREA);
            if (areasOverlay !=null) {
                // The camera's zone count tells the overlay how many regions it handles.
                this.areasOverlay.setup(this, areaField, getCamera().edgeAnalyticZoneCount());
                // Page 0 is the general page; zone pages start at page 1
                int currentRegionIndex = this.pagerAdapter.getCurrentPage();
                // Worked example: page 3 maps to region 2. The general page 0 and the first zone
                // page 1 both map to region 0.
                if (currentRegionIndex > 0)
                    currentRegionIndex --;
                this.areasOverlay.setCurrentRegionIndex(currentRegionIndex);
            }
            if (dotsIndicator != null) {
                dotsIndicator.setStrokeDotsIndicatorColor(CCView.BorderColor());
                dotsIndicator.setDotIndicatorColor(CCView.BorderColor());
                // One page means nothing to swipe, so the dots are hidden. For example, an
                // analytic that is neither MOTION nor IVA gets a single page.
                dotsIndicator.setVisibility(this.pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
            }
        }

        // Binds the running player to the new playback layout, so a rebuilt view shows the stream
        // that is already playing.
        if (timelineStateManager.player != null)
            timelineStateManager.player.refreshUI(mediaPlaybackFrameLayout);
        // Spinner and snapshot state is stored per camera hash in the state manager. Reading it
        // back and applying it to the new views keeps them matching what was shown before.
        this.timelineStateManager.setSpinnerVisibility(this.timelineStateManager.getSpinnerVisibility(cameraHash), progressIndicator, cameraHash);
        this.timelineStateManager.setSnapshotBitmap(this.timelineStateManager.getSnapshotBitmap(cameraHash), snapshotView, cameraHash);
        this.timelineStateManager.setSnapshotVisibility(this.timelineStateManager.getSnapshotVisibility(cameraHash), snapshotView, cameraHash);

        ArrayList<EdgeAnalyticChooser.ItemObject> array = new ArrayList<EdgeAnalyticChooser.ItemObject>();
        // The chooser lists every analytic the manager offers for this camera, in the manager's
        // order.
        for (EdgeAnalyticManager.EdgeAnalytic item : EdgeAnalyticManager.getInstance().analyticsForCamera(getCamera()))
            array.add(new EdgeAnalyticChooser.ItemObject(item));
        analyticChooser = view.findViewById(R.id.edgeAnalyticChooser);
        if (analyticChooser != null) {
            EdgeAnalyticManager.EdgeAnalytic selectedAnalytic = (this.pagerAdapter != null ? this.pagerAdapter.analytic : null);
            analyticChooser.setup(this, array, selectedAnalytic);
        }
        // The chooser is shown only when there is at least one analytic. The duration passed is 0,
        // and the handlers below ignore it.
        if (array.size() > 0)
            onEdgeAnalyticChooserShow(0.0f);
        else
            onEdgeAnalyticChooserHide(0.0f);

        return view;
    }

    /**
     * Walks from the arguments bundle through the Model singleton down to the camera type. Each
     * missing piece logs and sets success to false, and any exception is caught, logged and also
     * gives false. It returns true only when the hash, the models, the camera type list and the
     * camera type all resolve.
     */
    private boolean initModels() {
        boolean success = true;
        // A retained instance keeps timelineStateManager, hasStarted, loadedSaveData and the pager
        // adapter across configuration changes. The lifecycle code below relies on that.
        this.setRetainInstance(true);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The key is read from the key_camera_hash resource, so callers of newInstance
                // must pass that same string as cameraHashKey.
                this.cameraHash = bundle.getString(this.getResources().getString(R.string.key_camera_hash));
                if (this.cameraHash == null || this.cameraHash.length() < 1) {
                    CCAndroidLog.d(getActivity(), TAG, "Empty cameraHash key");
                    success = false;
                } else {
                    Model model = Model.getInstance();
                    if (model == null) {
                        CCAndroidLog.d(getActivity(), TAG, "Null model");
                        success = false;
                    } else {
                        this.cameraModel = model.getCameraModel();
                        this.userModel = model.getUserModel();
                        if (this.cameraModel == null || this.userModel == null) {
                            CCAndroidLog.d(getActivity(), TAG, "Null submodel(s)");
                            success = false;
                        } else {
                            this.editCameraControlModel = model.getEditCameraControlModel();
                            if (this.editCameraControlModel == null) {
                                CCAndroidLog.d(getActivity(), TAG, "Null control model");
                                success = false;
                            } else {
                                if (!this.editCameraControlModel.doesCameraTypeListExist()) {
                                    CCAndroidLog.d(getActivity(), TAG, "No camera types");
                                    success = false;
                                } else {
                                    Camera camera = cameraModel.getCameraForHash(this.cameraHash);
                                    camera.getCameraSettings().getMDAreas();
                                    String type = camera.getCameraSettings().getType();
                                    // The camera type is found by the type string in the camera's
                                    // settings. A null result means the control model does not
                                    // know that type.
                                    this.cameraType = this.editCameraControlModel.getCameraTypeList(type);
                                    if (this.cameraType != null) {
                                        this.cameraType.getSectionsForType("md_area");
                                    } else {
                                        CCAndroidLog.e(getActivity(), TAG, "Unknown camera type");
                                        success = false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else
                success = false;
        } catch (Exception ex) {
            CCAndroidLog.e(getActivity(), TAG, ex.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Creates the state manager up front and stores the hash under the caller's key. A fragment
     * rebuilt by the system without this method gets its manager in onCreateView.
     */
    static public EdgeAnalyticFragment newInstance(Context context, String cameraHashKey, String cameraHash) {
        EdgeAnalyticFragment fragment = new EdgeAnalyticFragment();
        fragment.timelineStateManager = new TimelineStateManager(fragment);
        Bundle bundle = new Bundle();
        bundle.putString(cameraHashKey, cameraHash);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An inner class, so it reaches the fragment's overlay, dots indicator and camera directly.
     * The weak parent reference is handed on to each page holder.
     */
    public class EdgeAnalyticPagerAdapter extends CCPageAdapter {
        public EdgeAnalyticManager.EdgeAnalytic analytic = null;
        public WeakReference<EdgeAnalyticFragment> parent;

        // One general page, plus one page per zone for motion and IVA analytics
        private CCAdapterSections createSections(EdgeAnalyticManager.EdgeAnalytic analytic) {
            CCAdapterSections array = new CCAdapterSections();
            if (analytic != null) {
                int count = 0;
                // Worked example: a MOTION analytic on a camera with 4 zones gives count 5, so
                // rows 0 to 4. Any other type gives count 1. A null analytic gives no sections and
                // so no pages.
                if (analytic.type() == EdgeAnalyticManager.EdgeAnalyticType.MOTION || analytic.type() == EdgeAnalyticManager.EdgeAnalyticType.IVA) {
                    count++;
                    count += EdgeAnalyticFragment.this.getCamera().edgeAnalyticZoneCount();
                } else
                    count++;
                CCAdapterSection section = new CCAdapterSection();
                // Each entry is simply its own row index, and the page holders later read it back
                // as the row.
                for (int index = 0; index < count; index++)
                    section.addEntry(index);
                array.add(section);
            }
            return array;
        }

        public EdgeAnalyticPagerAdapter(EdgeAnalyticFragment parent) {
            super();
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public @Nullable CCPageAdapterViewHolder viewHolderForRowAtIndexPath(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath) {
            // Every page is built for the adapter's current analytic and its own row. Row 0 is the
            // general page.
            return new EdgeAnalyticPageAdapterViewHolder(analytic, parent, indexPath.getRow());
        }

        /**
         * Expects a non-null analytic, because it calls firstFieldWithType on it; the fragment's
         * private setAnalytic checks for null first. Pages are rebuilt before setPage, so
         * pageIndex refers to the new page set, and the overlay is then set up for the new area
         * field.
         */
        public void setAnalytic(EdgeAnalyticManager.EdgeAnalytic analytic, int pageIndex) {
            this.analytic = analytic;
            CCAdapterSections sections = createSections(analytic);
            this.reloadSections(sections);

            EdgeAnalyticManager.EdgeAnalyticField_Area areaField = (EdgeAnalyticManager.EdgeAnalyticField_Area)analytic.firstFieldWithType(EdgeAnalyticManager.EdgeAnalyticFieldType.AREA);
            this.setPage(pageIndex, false);
            if (areasOverlay !=null)
                areasOverlay.setup(parent.get(), areaField, EdgeAnalyticFragment.this.getCamera().edgeAnalyticZoneCount());

            if (dotsIndicator != null) {
                dotsIndicator.setStrokeDotsIndicatorColor(CCView.BorderColor());
                dotsIndicator.setDotIndicatorColor(CCView.BorderColor());
                // getCount already reflects the sections reloaded above, so the dots follow the
                // new analytic's page count.
                dotsIndicator.setVisibility(EdgeAnalyticFragment.this.pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
                sections = createSections(analytic);
                this.reloadSections(sections);
            }
        }
    }

    /**
     * Holds what one pager page needs: the analytic, the fragment reference and the page row.
     */
    public class EdgeAnalyticPageAdapterViewHolder extends CCPageAdapterViewHolder {
        public EdgeAnalyticManager.EdgeAnalytic analytic;
        public WeakReference<EdgeAnalyticFragment> parent;
        public int row;

        public EdgeAnalyticPageAdapterViewHolder(EdgeAnalyticManager.EdgeAnalytic analytic, WeakReference<EdgeAnalyticFragment> parent, int row) {
            super();
            this.analytic = analytic;
            this.parent = parent;
            this.row = row;
        }

        @Override
        public void viewDidLoad(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object view, boolean firstTime) {
            // itemView is the EdgeAnalyticPageView returned by viewForRowAtIndexPath. setup runs
            // on every load, whatever the value of firstTime.
            EdgeAnalyticPageView pageView = (EdgeAnalyticPageView)itemView();
            pageView.setup();
        }

        @Override
        public void viewDidAppear(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object view) {
            // Page 0 is the general page; zone pages start at page 1
            int row = indexPath.getRow();
            if (row > 0)
                row --;
            // Keeps the overlay's current region in step with the page the user swiped to.
            areasOverlay.setCurrentRegionIndex(row);
        }

        @Override
        public @Nullable View viewForRowAtIndexPath(@NotNull LayoutInflater inflater, @NotNull ViewGroup container) {
            // Builds the page from the holder's own analytic and row. The inflater and container
            // are not used.
            EdgeAnalyticPageView view = new EdgeAnalyticPageView(analytic,parent, row, EdgeAnalyticFragment.this.getContext());
            return view;
        }
    }

    /**
     * Ignores a null analytic, for example when a load finishes while the chooser has nothing
     * selected.
     */
    private void setAnalytic(EdgeAnalyticManager.EdgeAnalytic analytic, int index) {
        if (analytic != null)
            this.pagerAdapter.setAnalytic(analytic, index);
    }

    /**
     * A field counts as enabled if it is itself the enabled field. Otherwise the saved value of
     * the current analytic's enabled field decides, read with no parent field at index 0. A String
     * value is converted with apiStringToBoolean. The cast then requires that saved value to be a
     * Boolean by that point.
     */
    public boolean fieldEnabled(EdgeAnalyticManager.EdgeAnalyticField field) {
        boolean enabled = field.isEnabledField();
        if (!enabled && this.pagerAdapter != null && this.pagerAdapter.analytic != null) {
            EdgeAnalyticManager.EdgeAnalyticField enabledField = this.pagerAdapter.analytic.enabledField();
            if (enabledField != null) {
                Object object = EdgeAnalyticManager.getInstance().getSavedValueForField(enabledField, null, 0);
                if (object instanceof String)
                    object = CCUtils.INSTANCE.apiStringToBoolean((String)object);
                enabled = (boolean)object;
            }
        }
        return enabled;
    }

    @Override
    public CameraModel getCameraModel() { return (this.cameraModel); }
    @Override
    public Camera getCamera() { return (this.cameraModel != null ? this.cameraModel.getCameraForHash(this.cameraHash) : null); }

    //---------------------------------------------------------------------------------------------
    // Life cycle
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this.getActivity(), TAG, "onCreate");
        // Models are resolved here so that getCamera works when onCreateView runs.
        this.initModels();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        CCAndroidLog.d(this.getActivity(), TAG, "onPause");
        super.onPause();

        // Three cases. On a configuration change only the player pauses, and the retained manager
        // lives on. When the activity is only leaving the foreground, the manager pauses and
        // onResume resumes it. When the activity is finishing or has gone, the manager is torn
        // down.
        Activity activity = (Activity) getActivity();
        if (activity != null) {
            if (activity.isChangingConfigurations() == true) {
                if (this.timelineStateManager != null && this.timelineStateManager.player != null)
                    this.timelineStateManager.player.onLifecyclePause();
                return;
            } else if (getActivity().isFinishing() == false) {
                if (this.timelineStateManager != null)
                    this.timelineStateManager.pause();
                return;
            }

            // The shared object is cleaned up before the manager stops, and both steps are skipped
            // if the manager is already null.
            if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null)
                this.timelineStateManager.sharedObject.cleanup();
            if (this.timelineStateManager != null)
                this.timelineStateManager.stop();
            // Dropping the manager makes onResume skip the resume block instead of touching a
            // stopped manager.
            this.timelineStateManager = null;
        } else {
            if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null)
                this.timelineStateManager.sharedObject.cleanup();
            if (this.timelineStateManager != null)
                this.timelineStateManager.stop();
            this.timelineStateManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the manager paused in onPause and tells the player about the resume as well.
        if (this.timelineStateManager != null) {
            this.timelineStateManager.resume();
            if (this.timelineStateManager.player != null)
                this.timelineStateManager.player.onLifecycleResume();
        }

        if (loadedSaveData == false) {
            // Loading reports back through onEdgeAnalyticsLoadSaveStart and
            // onEdgeAnalyticsLoadSaveFinish.
            EdgeAnalyticManager.getInstance().loadSave(getCamera(), this);
            loadedSaveData = true;
        }
    }

    @Override
    public boolean showDialog(String title, String description, boolean withInput) {
        return false;
    }

    @Override
    public void stop() {

    }

    //---------------------------------------------------------------------------------------------
    // Refresh UI
    //---------------------------------------------------------------------------------------------

    public void refreshUI() {
        // The work is posted to the pager's message queue, so refreshUI can be called from any
        // thread. It needs the view to exist, because viewPager is set only in onCreateView.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
                if (areasOverlay != null)
                    areasOverlay.invalidate();
            }};
        this.viewPager.post(runnable);
    }

    /**
     * These timeline callbacks need no handling on this screen.
     */
    @Override
    public void playRecordedMedia(boolean record, boolean expectingReplay) {}
    @Override
    public void onStart(TimelineState state, HashMap params) {}
    @Override
    public void onStop(TimelineState state, HashMap params) {}
    @Override
    public void onPause(TimelineState state, HashMap params) {}
    @Override
    public void onResume(TimelineState state, HashMap params) {}
    @Override
    public void onFinish(TimelineState state, HashMap params) {}

    @Override
    public TextView getSpinnerTextView() {
        // Null until the view has set progressIndicator.
        return (this.progressIndicator != null ? this.progressIndicator.labelText : null);
    }

    @Override
    public View getSpinnerView() {
        return (this.progressIndicator);
    }

    @Override
    public MediaModel getMediaModel() {
        // No media model is used here, so this returns null.
        return null;
    }

    @Override
    public MediaPlaybackFrameLayout getMediaPlaybackFrameLayout() {
        return (mediaPlaybackFrameLayout);
    }

    @Override
    public FFmpegMediaPlayer.IJKMPMovieScalingMode getScalingMode() {
        // The live video is scaled to fill the playback layout.
        return (FFmpegMediaPlayer.IJKMPMovieScalingMode.IJKMPMovieScalingModeFill);
    }

    @Override
    public View getLiveButton() {
        // There is no live button and no fish-eye support on this screen.
        return (null);
    }

    @Override
    public boolean fishEyeEnabled() {
        return (false);
    }

    @Override
    public ImageView getSnapshotView() {
        // The state manager draws snapshots into this view, and onCreateView restores its bitmap
        // and visibility.
        return (this.snapshotView);
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    // EdgeAnalyticChooser.Listener
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    @Override
    public void onEdgeAnalyticChooserShow(float duration) {
        // The duration is ignored, and the visibility changes immediately.
        if (analyticChooser != null) {
            this.analyticChooser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEdgeAnalyticChooserHide(float duration) {
        if (this.analyticChooser != null) {
            this.analyticChooser.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEdgeAnalyticChooserItemSelected(EdgeAnalyticChooser.ItemObject item) {
        // Choosing an analytic always opens its general page, page 0.
        this.setAnalytic(item.analytic, 0);
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    // Selector Activity Implementation
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    @Override
    public void onComplete(ArrayList<CCSelectorActivity.Item> items, HashMap<String, Object> obj) {
        // An empty selection leaves the saved values as they were.
        if (items.size() <= 0)
            return;

        // The first item supplies the target field, parent field and index, which apply to the
        // whole selection.
        CCAdapter_EdgeAnalyticPage.EdgeAnalyticSelectorItem item = (CCAdapter_EdgeAnalyticPage.EdgeAnalyticSelectorItem)items.get(0);
        EdgeAnalyticManager.EdgeAnalyticField field = item.field;
        EdgeAnalyticManager.EdgeAnalyticField parentField = item.parentField;
        int index = item.index;

        if (field != null) {
            // Each option's key maps to its selected flag. For example, options a and b with only
            // a selected give {a: true, b: false}. Items without an option field are skipped.
            JSONObject itemValue = new JSONObject();
            for (CCSelectorActivity.Item entry : items) {
                item = (CCAdapter_EdgeAnalyticPage.EdgeAnalyticSelectorItem)entry;
                EdgeAnalyticManager.EdgeAnalyticField optionField = item.optionField;
                if (optionField != null) {
                    CCJSON.put(itemValue, optionField.key(), entry.selected);
                }
            }
            // The value is stored against the parent field and index, so a zone's value is kept
            // apart from other zones.
            EdgeAnalyticManager.getInstance().setSavedValueForField(field, itemValue, parentField, index);
        }
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    // Save
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    public void saveAnalytics() {
        // Only the chooser's selected analytic is saved. This needs the view to exist, because
        // analyticChooser is set in onCreateView.
        EdgeAnalyticManager.EdgeAnalytic analytic = analyticChooser.selectedAnalytic();
        if (analytic != null)
            EdgeAnalyticManager.getInstance().doSave(analytic, this);
    }

    @Override
    public void onEdgeAnalyticsDoSaveStart() {
        // The cast expects an EdgeAnalyticActivity host. Back and save stay disabled while the
        // request runs, and the finish callback enables them again.
        EdgeAnalyticActivity activity = (EdgeAnalyticActivity)this.getActivity();
        if(activity !=null) {
            activity.disableBackButton();
            activity.disableSaveButton();
        }
        this.showRefreshSpinner(this.getString(R.string.label_saving), null);
    }

    @Override
    public void onEdgeAnalyticsDoSaveFinish(boolean success) {
        EdgeAnalyticActivity activity = (EdgeAnalyticActivity)this.getActivity();
        if(activity !=null) {
            activity.enableBackButton();
            activity.enableSaveButton();
        }

        // The spinner is hidden with the same label it was shown with.
        this.hideRefreshSpinner(this.getString(R.string.label_saving), null);

        EdgeAnalyticManager.EdgeAnalytic analytic = analyticChooser.selectedAnalytic();
        // The alert text names the selected analytic's title, and the success flag chooses between
        // the two message sets.
        if (analytic != null) {
            String title = null, description;
            if (success) {
                description = String.format(getString(R.string.edge_analytic_request_put_success_description), analytic.title());
                title = getString(R.string.edge_analytic_request_put_success_title);
            } else {
                description = String.format(getString(R.string.edge_analytic_request_put_failure_description), analytic.title());
                title = getString(R.string.edge_analytic_request_put_failure_title);
            }
            this.showAlert(title, description);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Load
    //---------------------------------------------------------------------------------------------

    @Override
    public void onEdgeAnalyticsLoadSaveStart() {
        this.showRefreshSpinner(this.getString(R.string.label_loading), null);
    }

    @Override
    public void onEdgeAnalyticsLoadSaveFinish(boolean success) {
        this.hideRefreshSpinner(this.getString(R.string.label_loading), null);

        if (success) {
            // After a successful load, the pager is built for the chooser's selected analytic at
            // page 0.
            setAnalytic(analyticChooser.selectedAnalytic(), 0);
        } else {
            String title = this.getString(R.string.edge_analytic_request_get_failure_title),
                    description = this.getString(R.string.edge_analytic_request_get_failure_description);
            this.showAlert(title, description, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the failure alert leaves the screen through the activity's back
                    // handling.
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
