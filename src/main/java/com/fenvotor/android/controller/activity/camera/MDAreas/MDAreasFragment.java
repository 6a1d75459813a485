/*
 * Lets the user edit a camera's motion detection areas over live video and send them back to the
 * camera. newInstance builds the fragment with its TimelineStateManager and the camera hash;
 * onCreate runs initModels, which pulls the models from the Model singleton, reads the camera
 * type's "md_area" sections and turns the camera's stored areas into MDAreasRegion objects, padded
 * up to the zone count. onCreateView then binds those regions to the overlay and to a pager with
 * one settings page per region, and starts live playback once. Page edits land in region data
 * through onMDAreaValueChanged and setActive. saveMDAreas sends the active areas, and
 * onMotionDetectionAreasUpdated applies the reply while the listener is registered between
 * onResume and onPause.
 */
package com.fenvotor.android.controller.activity.camera.MDAreas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.CCPageAdapter;
import com.fenvotor.android.adapter.CCPageAdapterViewHolder;
import com.fenvotor.android.adapter.md_areas_page.CCAdapter_MDAreasPage;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.MotionDetectionArea;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Of the two listener interfaces, only the camera model callback does work; the timeline state
 * callbacks below are left empty.
 */
public class MDAreasFragment extends CCFragment implements CameraModel.CameraModelMotionDetectionAreaListener, TimelineStateManager.TimelineStateListener {
    public final static String TAG = "MDAreasFragment";

    public CCViewPager viewPager;
    public MediaPlaybackFrameLayout playbackView;
    public CCDialogSpinner spinnerView;
    public ImageView snapshotView;
    public MDAreasOverlay areasOverlay;
    public MDreasPagerAdapter pagerAdapter;

    /**
     * The model fields below stay null until initModels succeeds, and cameraHash is also the key
     * for every per-camera lookup in timelineStateManager.
     */
    public EditCameraControlModel cameraControlModel = null;
    public CameraModel cameraModel = null;
    public UserModel userModel = null;
    public String cameraHash = null;
    public CameraType cameraType = null;
    /**
     * The camera type's "md_area" sections: createRegions fills missing area fields from them, and
     * each region copies their fields when reset.
     */
    public ArrayList<Section> sections;
    /**
     * One editable area. Its data map is what gets sent to the camera, and index sets both its
     * color and its page title.
     */
    public static class MDAreasRegion {
        /**
         * New regions use this as the default x1 and y1, so a default region spans 0 to 9999 on
         * both axes.
         */
        static public int MAX_REGION_POSITION = 9999;
        public int index;
        public MotionDetectionArea data;
        public CCWeakReferenceArrayList supportedSettings = new CCWeakReferenceArrayList();
        public int color;

        /**
         * Indexes 0 to 7 get a fixed color; from 8 upward the switch matches nothing and color
         * stays 0, which is fully transparent.
         */
        public MDAreasRegion(MotionDetectionArea newData, ArrayList<Section> newSupportedSettings, int newIndex) {
            data = newData;
            supportedSettings.addAll(newSupportedSettings);
            index = newIndex;
            switch (index) {
                case 0: color = Color.parseColor("#f38d24"); break;
                case 1: color = Color.parseColor("#f4de36"); break;
                case 2: color = Color.parseColor("#24c9f7"); break;
                case 3: color = Color.parseColor("#4afd2f"); break;
                case 4: color = Color.parseColor("#6a5bcb"); break;
                case 5: color = Color.parseColor("#10e7ff"); break;
                case 6: color = Color.parseColor("#ff8aff"); break;
                case 7: color = Color.parseColor("#da3d13"); break;
            }
            // A region with no stored area gets default data, and only index 0 starts active. For
            // example, two stored areas with four zones give inactive defaults at indexes 2 and 3.
            if (data == null) {
                setActive(index == 0);
            }
        }

        /**
         * Used by the page header square, which fills at 0.5 alpha and draws its border in the
         * full color.
         */
        public int colorWithAlpha(float alpha) {
            return CCUtils.INSTANCE.adjustAlpha(color, alpha);
        }

        /**
         * An area loaded from the camera without a REGION_ACTIVE key counts as active; otherwise
         * only the exact string "true" does.
         */
        public boolean isActive() {
            if (data.containsKey("REGION_ACTIVE")) {
                return data.get("REGION_ACTIVE").equals("true");
            }
            return true;
        }

        /**
         * Replaces data with a new map, so all edited coordinates and values are discarded. The
         * fixed keys get their defaults first, then the section fields (current value or default)
         * may overwrite them, and REGION_ACTIVE is set last from the flag.
         */
        public void setActive(boolean active) {
            data = new MotionDetectionArea();
            data.put("x0", defaultValueForName("x0", null));
            data.put("y0", defaultValueForName("y0", null));
            data.put("x1", defaultValueForName("x1", null));
            data.put("y1", defaultValueForName("y1", null));
            data.put("sensitivity", defaultValueForName("sensitivity", null));
            data.put("threshold", defaultValueForName("threshold", null));
            data.put("REGION_ACTIVE", defaultValueForName("REGION_ACTIVE", null));

            this.supportedSettings.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
                @Override
                public boolean enumerate(@Nullable Object item, int position) {
                    Section section = (Section) item;
                    List<CameraField> fields = section.getFields();
                    for(CameraField field : fields) {
                        String fieldName = field.getName();
                        String fieldType = field.getType();
                        String value = field.getValue();
                        // A field with no value falls back to a default chosen by name and type;
                        // names that defaultValueForName does not know are stored as null.
                        if (value == null) {
                            value = defaultValueForName(fieldName, fieldType);
                        }
                        data.put(fieldName, value);
                    }
                    return false;
                }
            });
            // Written after the section fields so the flag wins over both the "false" default and
            // any section field with the same name.
            String isActive = active ? "true" : "false";
            data.put("REGION_ACTIVE", isActive);
        }

        /**
         * Worked cases: ("x1", any) gives "9999"; ("sensitivity", null) gives "60";
         * ("camera_sensitivity", "slider_discrete") gives "AVERAGE"; ("threshold", any) gives "5";
         * an unknown name gives null.
         */
        public String defaultValueForName(String name, String type) {
            if (name.equals("x0") || name.equals("y0")) {
                return "0";
            } else if (name.equals("x1") || name.equals("y1")) {
                return Integer.toString(MAX_REGION_POSITION);
            } else if (name.equals("sensitivity") || name.equals("camera_sensitivity")) {
                // Discrete sliders use named levels instead of a number
                if (type != null && type.equals("slider_discrete")) {
                    return "AVERAGE";
                }
                return "60";
            } else if (name.equals("threshold")) {
                return "5";
            } else if (name.equals("REGION_ACTIVE")) {
                return "false";
            } else {
                return null;
            }
        }
    };
    /**
     * Built once by createRegions. List order gives each region's index and page position, and the
     * delete-all button keeps element 0 active.
     */
    public List<MDAreasRegion> regions;
    /**
     * Result of initModels. onCreateView and saveMDAreas check it before touching regions.
     */
    public boolean modelsReady = false;

    /**
     * These CCFragment hooks hand the timeline code the playback views found in onCreateView, so
     * they return null before the view exists.
     */
    @Override
    public MediaPlaybackFrameLayout getMediaPlaybackFrameLayout() {
        return this.playbackView;
    }
    @Override
    public View getSpinnerView() {
        return this.spinnerView;
    }
    @Override
    public TextView getSpinnerTextView() {
        if (this.spinnerView != null) {
            return this.spinnerView.labelText;
        } else {
            return null;
        }
    }
    @Override
    public ImageView getSnapshotView() {
        return this.snapshotView;
    }
    /**
     * This screen has no live button.
     */
    @Override
    public View getLiveButton() {
        return null;
    }

    /**
     * Looks the camera up by hash on every call rather than keeping a reference.
     */
    @Override
    public Camera getCamera() {
        if (this.cameraModel != null) {
            return this.cameraModel.getCameraForHash(cameraHash);
        } else {
            return null;
        }
    }
    @Override
    public boolean fishEyeEnabled() {
        return false;

    }

    /**
     * Only newInstance sets this, and onPause clears it when the activity finishes. onCreateView
     * dereferences it, so the fragment must come from newInstance.
     */
    public TimelineStateManager timelineStateManager;
    /**
     * Because the instance is retained, onCreateView can run again after a configuration change;
     * this flag keeps the camera start state from being entered twice.
     */
    public boolean hasStarted = false;

    @Override
    public void playRecordedMedia(boolean startPlaying, boolean showCam) {}
    @Override
    public MediaModel getMediaModel() {
        return null;
    }
    @Override
    public CameraModel getCameraModel() {
        return this.cameraModel;
    }
    @Override
    public boolean showDialog(@NotNull String title, @NotNull String msg, boolean allowsCancel) {
        return false;
    }
    @Override
    public FFmpegMediaPlayer.IJKMPMovieScalingMode getScalingMode() {
        return FFmpegMediaPlayer.IJKMPMovieScalingMode.IJKMPMovieScalingModeFill;
    }

    @Override
    public void stop() {
    }

    public ArrayList<Section> getSupportedSettings() {
        return this.sections;
    }

    /**
     * Collects every region's data, skips regions whose REGION_ACTIVE is present and not "true",
     * and wraps each remaining area in a new MotionDetectionArea. With removeNonSettingKeys, only
     * x0, y0, x1, y1, sensitivity and threshold survive, so an area that also holds REGION_ACTIVE
     * and camera_sensitivity loses those two.
     */
    public ArrayList<MotionDetectionArea> getMotionDetectionAreas(boolean removeNonSettingKeys) {
        ArrayList<MotionDetectionArea> unfilteredAreas = new ArrayList<MotionDetectionArea>();
        for (MDAreasRegion region : regions) {
            unfilteredAreas.add(region.data);
        }

        ArrayList<MotionDetectionArea> areas = new ArrayList<MotionDetectionArea>();
        for (MotionDetectionArea area : unfilteredAreas) {
            if (area.containsKey("REGION_ACTIVE")) {
                if (area.get("REGION_ACTIVE").equals("true") == false) {
                    continue;
                }
            }
            areas.add(new MotionDetectionArea(area));
        }

        if (removeNonSettingKeys) {
            for (MotionDetectionArea area : areas) {
                // Keys are gathered first and removed after the loop, since standard Java maps do
                // not allow removal while iterating their entry set.
                ArrayList<String> removeList = new ArrayList<String>();
                for (Map.Entry<String, Object> entry : area.entrySet()) {
                    String key = entry.getKey();
                    if (isAreaSettingKey(key) == false) {
                        removeList.add(key);
                    }
                }
                area.keySet().removeAll(removeList);
            }
        }
        return areas;
    }

    /**
     * These six keys belong to a single area. Every other key except REGION_ACTIVE is a
     * camera-wide value that syncGlobalValuesFromRegion copies across regions.
     */
    public boolean isAreaSettingKey(String key) {
        boolean x0Key = key.equals("x0") ? true : false;
        boolean x1Key = key.equals("x1") ? true : false;
        boolean y0Key = key.equals("y0") ? true : false;
        boolean y1Key = key.equals("y1") ? true : false;
        boolean sensitivityKey = key.equals("sensitivity") ? true : false;
        return (x0Key || x1Key || y0Key || y1Key || sensitivityKey || key.equals("threshold"));
    }

    /**
     * Each nested check logs why it stopped and leaves success false. setRetainInstance keeps this
     * instance, and so regions, pagerAdapter and hasStarted, across configuration changes. Any
     * exception, such as a hash with no matching camera, is logged and reported as failure.
     */
    private boolean initModels() {
        setRetainInstance(true);
        boolean success = false;
        try {
            Bundle args = getArguments();
            if (args != null) {
                Resources resources = getResources();
                cameraHash = args.getString(resources.getString(R.string.key_camera_hash));
                if (cameraHash == null || cameraHash.length() < 1) {
                    CCAndroidLog.d(getActivity(), TAG, "Empty cameraHash key");
                } else {
                    Model model = Model.getInstance();
                    if (model == null) {
                        CCAndroidLog.d(getActivity(), TAG, "Null model");
                    } else {
                        cameraModel = model.getCameraModel();
                        userModel = model.getUserModel();
                        if (cameraModel == null || userModel == null) {
                            CCAndroidLog.d(getActivity(), TAG, "Null submodel(s)");
                        } else {
                            cameraControlModel = model.getEditCameraControlModel();
                            if (cameraControlModel == null) {
                                CCAndroidLog.d(getActivity(), TAG, "Null control model");
                            } else if (cameraControlModel.doesCameraTypeListExist() == false) {
                                CCAndroidLog.d(getActivity(), TAG, "No camera types");
                            } else {
                                // Set before the camera type lookup and set back to false if the
                                // type is unknown.
                                success = true;
                                Camera camera = cameraModel.getCameraForHash(cameraHash);
                                // createRegions writes the missing fields into these same area
                                // maps taken from the camera settings.
                                ArrayList<MotionDetectionArea> areas = camera.getCameraSettings().getMDAreas();
                                this.cameraType = cameraControlModel.getCameraTypeList(camera.getCameraSettings().getType());
                                if (cameraType != null) {
                                    // Must be assigned before createRegions, which iterates the
                                    // sections.
                                    sections = this.cameraType.getSectionsForType("md_area");
                                    this.regions = createRegions(camera, areas);
                                } else {
                                    CCAndroidLog.e(getActivity(), TAG, "Unknown camera type");
                                    success = false;
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            success = false;
            CCAndroidLog.e(getActivity(), TAG, e.getMessage());
        }
        return success;
    }

    /**
     * For each stored area, any section field missing from the area is filled with the edit
     * control model's current value, unless that value is null. Each region's index is the list
     * size before it is added, so indexes run 0, 1, 2 and so on.
     */
    private List<MDAreasRegion> createRegions(Camera camera, ArrayList<MotionDetectionArea> areas) {
        List<MDAreasRegion> newRegions = new ArrayList<MDAreasRegion>();
        for (MotionDetectionArea area : areas) {
            for (Section section : this.sections) {
                List<CameraField> fields = section.getFields();
                for(CameraField field : fields) {// this is the Global Values Section
                    String fieldName = field.getName();
                    if (area.containsKey(fieldName) == false) {
                        String value = (String) Model.getInstance().getEditCameraControlModel().getValueForKey(fieldName);
                        if (value != null) {
                            area.put(fieldName, value);
                        }
                    }
                }
            }
            MDAreasRegion region = new MDAreasRegion(area, this.sections, newRegions.size());
            newRegions.add(region);
        }

        // Default regions are appended after the stored ones, so stored areas keep the lowest
        // indexes.
        addEmptyRegionsIfNesseccary(camera, newRegions);

        return newRegions;
    }

    /**
     * A zone count of 0 from the camera settings falls back to the type's "md_area_zones" field; a
     * non-numeric value throws and fails initModels. If there are more stored areas than zones,
     * the difference is negative, nothing is added and the extras are kept. For example, four
     * zones and one stored area add defaults at indexes 1, 2 and 3.
     */
    private void addEmptyRegionsIfNesseccary(Camera camera, List<MDAreasRegion> newRegions) {
        int numAreas = camera.getCameraSettings().getMDAreaZoneCount();
        if (numAreas == 0) {
            String numString = this.cameraType.getValueForFieldName("md_area_zones");
            numAreas = Integer.parseInt(numString);
        }
        int numMissingAreas = numAreas - newRegions.size();
        for (int i = 0; i < numMissingAreas; i++) {
            MDAreasRegion region = new MDAreasRegion(null, this.sections, newRegions.size());
            newRegions.add(region);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");
        // Without regions there is no editor and no playback to start.
        if (!modelsReady) {
            return null;
        }
        // Views are built fresh on each call, but the retained instance keeps regions,
        // pagerAdapter and hasStarted from the earlier view.
        View v = inflater.inflate(R.layout.activity_md_areas, container, false);
        CardView cardView = v.findViewById(R.id.cardView);
        if (cardView != null) {
            cardView.setCardBackgroundColor(CCView.BGColor());
            cardView.setRadius(CCView.CornerRadius() * 1.5f);
        }
        View borderView = v.findViewById(R.id.borderView);
        if (borderView != null) {
            CCView.skin(borderView, false, true, true);
        }
        playbackView = v.findViewById(R.id.media_playback_view);
        spinnerView = v.findViewById(R.id.media_playback_progress_indicator_layout);
        snapshotView = v.findViewById(R.id.media_playback_snapshot_view);

        this.areasOverlay = v.findViewById(R.id.areasOverlay);
        if (this.areasOverlay != null) {
            // The overlay draws from the same regions list, so edits made on the pages show there
            // once refreshUI runs.
            this.areasOverlay.setup(this, this.regions);
        }
        Button deleteAllButton = v.findViewById(R.id.deleteAllButton);
        if (deleteAllButton != null) {
            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets every region through the fragment's setActive, so region 0 comes back
                    // active with defaults, the others inactive, and each reset also syncs shared
                    // values and refreshes the UI. viewPager is read when the button is clicked,
                    // after it has been assigned below.
                    for (MDAreasRegion region : regions) {
                        setActive(region, (region == regions.get(0)));
                    }
                    viewPager.setCurrentItem(0, true);
                }
            });
            CCView.skin(deleteAllButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        }

        viewPager = v.findViewById(R.id.viewPager);
        if (viewPager != null) {
            WormDotsIndicator dotsIndicator = v.findViewById(R.id.dotsIndicator);
            // Kept across view recreation; its pages come from the regions list, which is built
            // once and never replaced.
            if (pagerAdapter == null) {
                pagerAdapter = new MDreasPagerAdapter(this);
            }
            pagerAdapter.onCreateView(viewPager);
            dotsIndicator.setViewPager(viewPager);
            dotsIndicator.setStrokeDotsIndicatorColor(CCView.BorderColor());
            dotsIndicator.setDotIndicatorColor(CCView.BorderColor());
        }

        // Starts live playback of this camera the first time a view is created.
        if (!hasStarted) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("isLive", true);
            this.timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_START, data);
            hasStarted = true;
        }
        // After recreation, an existing player is pointed at the new playback frame layout.
        if (timelineStateManager.player != null) {
            timelineStateManager.player.refreshUI(getMediaPlaybackFrameLayout());
        }
        {
            boolean visible = timelineStateManager.getSpinnerVisibility(cameraHash);
            timelineStateManager.setSpinnerVisibility(visible, spinnerView, cameraHash);
            Bitmap bitmap = timelineStateManager.getSnapshotBitmap(cameraHash);
            timelineStateManager.setSnapshotBitmap(bitmap, getSnapshotView(), cameraHash);
            visible = timelineStateManager.getSnapshotVisibility(cameraHash);
            timelineStateManager.setSnapshotVisibility(visible, getSnapshotView(), cameraHash);
        }
        return v;
    }

    /**
     * The timeline state callbacks do nothing on this screen.
     */
    @Override
    public void onFinish(TimelineState state, HashMap data) {
    }
    @Override
    public void onStart(TimelineState state, HashMap data) {
    }
    @Override
    public void onStop(TimelineState state, HashMap data) {
    }
    @Override
    public void onPause(TimelineState state, HashMap data) {
    }
    @Override
    public void onResume(TimelineState state, HashMap data) {
    }

    /**
     * Rebinds the pager pages and redraws the overlay. It needs a created view, because
     * pagerAdapter and areasOverlay are set only in onCreateView.
     */
    public void refreshUI() {
        this.pagerAdapter.notifyDataSetChanged();
        this.areasOverlay.invalidate();
    }

    /**
     * keyCameraHash must match the key_camera_hash resource string, because initModels reads the
     * hash under that key; otherwise the hash is null and init fails.
     */
    public static MDAreasFragment newInstance(Context context, String keyCameraHash, String cameraHash) {
        MDAreasFragment fragment = new MDAreasFragment();
        fragment.timelineStateManager = new TimelineStateManager(fragment);
        Bundle args = new Bundle();
        args.putString(keyCameraHash, cameraHash);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds one pager page to one region. The fragment is held through a shared weak reference.
     */
    public class MDAreasPagerAdapterViewHolder extends CCPageAdapterViewHolder {
        public WeakReference<MDAreasFragment> parent;
        public MDAreasPagerAdapterViewHolder(WeakReference<MDAreasFragment> mdAreasFragment) {
            this.parent = mdAreasFragment;
        }

        @Nullable
        @Override
        public View viewForRowAtIndexPath(@NotNull LayoutInflater inflater, @NotNull ViewGroup viewGroup) {
            return (View)inflater.inflate(R.layout.md_areas_page, viewGroup, false);
        }
        @Override
        public void viewDidAppear(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object object) {
            // The overlay highlights the region whose row index matches the page now showing.
            areasOverlay.setCurrentRegionIndex(indexPath.getRow());
        }
        @Override
        public void viewDidLoad(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object object, boolean animated) {
            // The object for a page is its section entry, which is a region.
            MDAreasRegion region = (MDAreasRegion) object;
            {
                View r = findViewById(R.id.pageContainer);
                CCView.skin(r);
            }
            {
                View r = findViewById(R.id.mdAreaSquare);
                CCView.skin(r, region.colorWithAlpha(0.5f), 0.0f, 5, region.color);
            }
            {
                CCTextView v = (CCTextView) findViewById(R.id.name);
                // Titles are 1-based, so index 0 shows "Region 1".
                String title = "Region " + (region.index + 1);
                v.setText(title);
                v.setTextColor(CCView.BorderColor());
            }
            {
                View v = findViewById(R.id.headerLine);
                v.setBackgroundColor(CCView.BorderColor());
            }
            {
                RecyclerView r = (RecyclerView) findViewById(R.id.list);
                // Only constructed here; it receives the list view, the region and the fragment.
                CCAdapter_MDAreasPage adapter = new CCAdapter_MDAreasPage(r, region, parent.get());
            }
        }
    };

    /**
     * Wraps the regions in a single section, so the page at row n is regions.get(n), the same
     * index viewDidAppear gives the overlay.
     */
    public class MDreasPagerAdapter extends CCPageAdapter {
        public MDreasPagerAdapter(MDAreasFragment mdAreasFragment) {
            parent = new WeakReference<MDAreasFragment>(mdAreasFragment);
            CCAdapterSections sections = createSections();
            this.reloadSections(sections);
        }

        private CCAdapterSections createSections() {
            CCAdapterSections sections = new CCAdapterSections();
            {
                CCAdapterSection section = new CCAdapterSection();
                section.addEntries(regions);
                sections.add(section);
            }
            return sections;
        }

        @Nullable
        @Override
        public CCPageAdapterViewHolder viewHolderForRowAtIndexPath(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath) {
            // Each page request gets a new holder that shares the adapter's weak fragment
            // reference.
            return (CCPageAdapterViewHolder) new MDAreasPagerAdapterViewHolder(parent);
        }
        public WeakReference<MDAreasFragment> parent;
    };

    /**
     * A region with no REGION_ACTIVE key counts as active, as in isActive.
     */
    public int numberOfActiveRegions() {
        int result = 0;
        for (MDAreasRegion region : this.regions) {
            if (region.isActive()) {
                result = result + 1;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initModels runs before super.onCreate and builds regions, which onCreateView and the
        // pager adapter read. When it fails, onCreateView returns no view and saveMDAreas sends
        // nothing.
        CCAndroidLog.d(getActivity(), TAG, "onCreate");
        modelsReady = initModels();
        super.onCreate(savedInstanceState);
    }

    /**
     * Only active areas are sent, stripped to the setting keys. The result arrives in
     * onMotionDetectionAreasUpdated, which hides this spinner. The listener is registered in
     * onResume and removed in onPause. Without regions nothing is sent, as an empty list would
     * delete the camera's areas.
     */
    public void saveMDAreas() {
        if (cameraModel != null && modelsReady) {
            boolean removeNobSettingKeys = true;
            // Passing true strips each area to the six per-area keys before sending.
            cameraModel.setMotionDetectionAreas(cameraHash, getMotionDetectionAreas(removeNobSettingKeys));
            showRefreshSpinner(getString(R.string.label_loading), null);
        }
    }

    /**
     * Resets the region, then copies its camera-wide values to the other regions and refreshes the
     * UI.
     */
    public void setActive(MDAreasRegion region, boolean active) {
        region.setActive(active);
        syncGlobalValuesFromRegion(region);
    }

    /**
     * Changes only this region's map. Nothing is synced or sent until saveMDAreas.
     */
    public void onMDAreaValueChanged(MDAreasRegion region, String key, String value) {
        region.data.put(key, value);
    }

    /**
     * Copies every key of the given region that is neither a per-area key nor REGION_ACTIVE to
     * every other region. For example, a region holding threshold "7" and camera_sensitivity
     * "AVERAGE" passes on only camera_sensitivity. refreshUI runs even when the region is null.
     */
    public void syncGlobalValuesFromRegion(MDAreasRegion theRegion) {
        if (theRegion != null) {
            for (String key : theRegion.data.keySet()) {
                if (theRegion.data.containsKey(key) == false) {
                    continue;
                }
                if (isAreaSettingKey(key)) {
                    continue;
                }
                if ((key.equals("REGION_ACTIVE"))) {
                    continue;
                }
                for (MDAreasRegion region : regions) {
                    if (region != theRegion) {
                        region.data.put(key, theRegion.data.get(key));
                    }
                }
            }
        }
        refreshUI();
    }

    /**
     * Replies for other cameras are ignored. On success, the stripped active areas are stored on
     * the camera settings and the remaining values are written back to the edit control model. On
     * failure, FAILURE shows a motion-area-specific message and other codes show their own label.
     */
    @Override
    public void onMotionDetectionAreasUpdated(ResponseCode status, Camera camera) {
        if (cameraHash != null) {
            if (cameraHash.equals(camera.getCameraSettings().getHash())) {
                if (status == ResponseCode.SUCCESS) {
                    hideRefreshSpinner(getString(R.string.spinner_text_success), null);
                    ArrayList<MotionDetectionArea> areas = getMotionDetectionAreas(true);
                    camera.getCameraSettings().setMDAreas(areas);
                    // update the other values ..
                    for (MotionDetectionArea area : getMotionDetectionAreas(false))
                    for (Map.Entry<String, Object> entry : area.entrySet()){
                        String key = entry.getKey();
                        String value = (String) entry.getValue();
                        String existingValue = (String) Model.getInstance().getEditCameraControlModel().getValueForKey(key);
                        if (existingValue != null) {
                            Model.getInstance().getEditCameraControlModel().setCameraValue(key, value);
                        }
                    }
                } else {
                    hideRefreshSpinner(getString(R.string.spinner_text_failure), null);
                    String replyCodeString;
                    if (status == ResponseCode.FAILURE) {
                        replyCodeString = getResources().getString(R.string.label_alert_edit_camera_mdarea_failed);
                    } else {
                        replyCodeString = status.getLabel(getContext());
                    }
                    showAlert(getString(R.string.label_alert_edit_camera_failed), replyCodeString);
                }
            }
        }
    }

    /**
     * The listener is always removed. On a configuration change only the player pauses and the
     * manager is kept for the retained instance. When the activity is finishing, or there is no
     * activity, the shared object is cleaned up, the manager is stopped and dropped. Otherwise the
     * manager is paused.
     */
    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();
        if (cameraModel != null) {
            cameraModel.removeMotionDetectionAreaListener(this);
        }
        if (getActivity() != null) {
            if (getActivity().isChangingConfigurations()) {
                if (timelineStateManager != null) {
                    FFmpegMediaPlayer player = timelineStateManager.player;
                    if (player != null) {
                        player.onLifecyclePause();
                    }
                }
            } else {
                if (getActivity().isFinishing()) {
                    if (timelineStateManager != null) {
                        if (timelineStateManager.sharedObject != null) {
                            timelineStateManager.sharedObject.cleanup();
                        }
                        timelineStateManager.stop();
                        timelineStateManager = null;
                    }
                } else if (timelineStateManager != null) {
                    timelineStateManager.pause();
                }
            }
        } else if (timelineStateManager != null) {
            if (timelineStateManager.sharedObject != null) {
                timelineStateManager.sharedObject.cleanup();
            }
            timelineStateManager.stop();
            timelineStateManager = null;
        }
    }

    /**
     * Re-registers the listener that onPause removed, points the overlay at the pager's current
     * page, then resumes the manager and its player if they still exist.
     */
    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();
        if (cameraModel != null) {
            cameraModel.addMotionDetectionAreaListener(this);
        }
        if (this.areasOverlay != null) {
            if (this.pagerAdapter != null) {
                this.areasOverlay.setCurrentRegionIndex(this.pagerAdapter.getCurrentPage());
            }
        }
        if (timelineStateManager != null) {
            timelineStateManager.resume();
            FFmpegMediaPlayer player = timelineStateManager.player;
            if (player != null) {
                player.onLifecycleResume();
            }
        }
    }
}
