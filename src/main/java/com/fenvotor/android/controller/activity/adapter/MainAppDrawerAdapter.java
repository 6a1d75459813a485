/*
 * Drives the side-menu list, showing each MainAppSideMenuItem as a titled row with a font icon or
 * image, as a horizontal rule, or as a spacer, according to the item's type. Selection and
 * clickability live in currentPositionIndex and mEnabledSet. getView reads them to pick text and
 * tint colors, and isEnabled reads them to decide which rows accept taps. The adapter registers
 * with the UpgradeCenterManager singleton when built, and cleanup unregisters it. On success,
 * failure or new-count events it posts notifyDataSetChanged to the UI thread, so the upgrade row's
 * spinner and badge refresh.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.TreeSet;

public class MainAppDrawerAdapter extends ArrayAdapter<MainAppBaseActivity.MainAppSideMenuItem> implements UpgradeCenterManager.UpgradeCenterListener {

    /**
     * View type ids returned by getItemViewType. They must stay within 0..getViewTypeCount()-1,
     * here 0 to 2, because ListView uses them to index its recycle pools.
     */
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_SEPARATOR = 1;
    public final static int TYPE_SPACE = 2;

    public final static int ROTATION_REFRESH_RATE = 30;
    public final static int ROTATION_DURATION = 250;

    /**
     * When true, image icons are recolored through CCUtils.tintDrawable with the normal, selected
     * or disabled menu tint, depending on row state.
     */
    public boolean tintImages = false;

    /**
     * Position of the highlighted row. -1 means none, since it never equals a real position.
     */
    public int currentPositionIndex = -1;
    /**
     * Positions that accept taps and draw in the normal tint; other rows draw grey and isEnabled
     * rejects them. No method removes entries, so the set only grows.
     */
    public TreeSet<Integer> mEnabledSet = new TreeSet<Integer>();

    public LayoutInflater inflater = null;

    /**
     * Resource ids of 0 are passed because getView inflates its own layouts. From this point the
     * manager delivers events to this adapter until cleanup runs.
     */
    public MainAppDrawerAdapter(Context context, MainAppBaseActivity.MainAppSideMenuItemList items, boolean tintImages) {
        super(context, 0, 0, items);
        inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tintImages = tintImages;
        UpgradeCenterManager.getInstance().addListener(this);
    }

    /**
     * Call this when the drawer is torn down, so the manager stops delivering upgrade events that
     * trigger notifyDataSetChanged on this adapter.
     */
    public void cleanup() {
        UpgradeCenterManager.getInstance().removeListener(this);
    }

    /**
     * Selecting a row also enables it, so the highlighted item is tappable. A null index is
     * ignored and keeps the previous selection.
     */
    public void setCurrentPositionIndex(Integer index) {
        if (index != null) {
            currentPositionIndex = index;
            mEnabledSet.add(index);
        }
    }

    /**
     * Makes a row tappable; for example, enableItem(3) lets row 3 pass isEnabled. Repeats are
     * harmless because the TreeSet keeps one copy, and null is ignored.
     */
    public void enableItem(Integer index) {
        if (index != null) {
            mEnabledSet.add(index);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants, so ListView keeps one recycle pool per row kind
        // and never hands a separator view to an item row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Null items fall through to TYPE_ITEM, as does every cell type other than rule or spacer,
        // including the upgrade-center and motion-detection types.
        MainAppBaseActivity.MainAppSideMenuItem item = getItem(position);

        if (item != null) {
            switch (item.type) {
                case SideMenuCellType_HorizontalRule:
                    return TYPE_SEPARATOR;
                case SideMenuCellType_Spacer:
                    return TYPE_SPACE;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is tappable only if it is a normal item, was enabled via enableItem or
        // setCurrentPositionIndex, and the base adapter agrees. Separators and spacers are never
        // clickable.
        return (getItemViewType(position) == TYPE_ITEM && mEnabledSet.contains(position) && super.isEnabled(position));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Only item rows get a holder. For separators and spacers the holder stays null, so the
        // binding block below is skipped for them.
        DrawerStringHolder holder = null;
        View view = convertView;
        int type = getItemViewType(position);
        if (view == null) {
            if (type == TYPE_ITEM) {
                view = inflater.inflate(R.layout.main_app_drawer_list_item, parent, false);
                holder = new DrawerStringHolder();
                holder.titleText = view.findViewById(R.id.drawer_text_view);
                holder.iconImage = view.findViewById(R.id.drawer_image_view);
                holder.faIcon = view.findViewById(R.id.drawer_fa_text_view);
                holder.badge = view.findViewById(R.id.badgeIcon);
                // The badge is styled once when the row is created and starts hidden. Only the
                // upgrade-center row later shows it, through updateNewBadge.
                CCView.skin(holder.badge, Color.RED, 26.0f, 2, Color.RED);
                holder.badge.setVisibility(View.GONE);

                // The icon mode (font icon or image) is set here and again on every bind.
                // The binding below branches on that visibility.
                MainAppBaseActivity.MainAppSideMenuItem item = getItem(position);
                holder.faIcon.setVisibility(item.useFA ? View.VISIBLE : View.GONE);
                holder.iconImage.setVisibility(item.useFA ? View.GONE : View.VISIBLE);
                view.setTag(holder);
            } else if (type == TYPE_SEPARATOR) {
                view = inflater.inflate(R.layout.main_app_drawer_separator_list_item, parent, false);
            } else if (type == TYPE_SPACE) {
                view = inflater.inflate(R.layout.main_app_drawer_space_list_item, parent, false);
            }
        } else if (type == TYPE_ITEM) {
            // The cast holds because ListView recycles a view only into a position of the same
            // view type, and item rows carry a holder tag.
            holder = (DrawerStringHolder) view.getTag();
        } else {
            // A recycled separator or spacer hides any title or icon its layout holds. A lookup
            // returns null when the layout lacks that id, hence the checks.
            TextView titleText = view.findViewById(R.id.drawer_text_view);
            ImageView iconImage = view.findViewById(R.id.drawer_image_view);
            TextView faIcon = view.findViewById(R.id.drawer_fa_text_view);
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (faIcon != null) {
                faIcon.setVisibility(View.GONE);
            }
            if (iconImage != null) {
                iconImage.setVisibility(View.GONE);
            }
        }
        if (holder != null) {
            MainAppBaseActivity.MainAppSideMenuItem item = getItem(position);
            if (item != null) {
                holder.titleText.setText(item.title);
                // Each bind resets text, badge and icon visibility because a recycled row may
                // still show the previous item's state.
                holder.titleText.setVisibility(View.VISIBLE);
                holder.badge.setVisibility(View.GONE);
                holder.faIcon.setVisibility(item.useFA ? View.VISIBLE : View.GONE);
                holder.iconImage.setVisibility(item.useFA ? View.GONE : View.VISIBLE);

                // Font-icon items draw through IconTextView's {key} markup. The exception is the
                // item titled Event Explorer, matched ignoring case, which switches to the
                // ic_event image.
                if (holder.faIcon.getVisibility() == View.VISIBLE) {
                    if (item.title.equalsIgnoreCase("Event Explorer")) {
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.faIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageResource(R.drawable.ic_event);
                    } else {
                        holder.iconImage.setVisibility(View.GONE);
                        holder.faIcon.setVisibility(View.VISIBLE);
                        holder.faIcon.setText("{" + item.faIcon + "}", TextView.BufferType.NORMAL);

                        // The upgrade-center row shows a spinning cog while the manager is busy
                        // and a badge with its new-item count. Both change only when a rebind
                        // happens, such as one triggered by updateUI.
                        if (item.type == MainAppBaseActivity.SideMenuCellType.SideMenuCellType_UpgradeCenter) {
                            if (UpgradeCenterManager.getInstance().isBusy()) {
                                holder.faIcon.setText("{fa-cog spin}", TextView.BufferType.NORMAL);
                            }
                            updateNewBadge(holder, UpgradeCenterManager.getInstance().newCount());
                        }
                    }
                } else if (holder.iconImage.getVisibility() == View.VISIBLE) {
                    // Image items first get the normal tint; the selection and state branches
                    // below may overwrite it.
                    if (tintImages) {
                        holder.iconImage.setImageDrawable(CCUtils.INSTANCE.tintDrawable(getContext(), holder.iconImage.getDrawable(), R.color.app_menu_text_tint_color));
                    }
                }

                // Color precedence: the selected row comes first, then the motion-detection row's
                // on/off rendering, then enabled versus disabled.
                if (currentPositionIndex == position) { // currently selected item

                    // Reseller builds take the highlight color from the reseller theme instead of
                    // the fixed selected-tint resource.
                    if (getContext().getResources().getBoolean(R.bool.RESELLER_APP)) {
                        holder.titleText.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                        holder.faIcon.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                    } else {
                        holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_selected));
                        holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_selected));
                    }
                    if (tintImages) {
                        holder.iconImage.setImageDrawable(CCUtils.INSTANCE.tintDrawable(getContext(), holder.iconImage.getDrawable(), R.color.app_menu_text_tint_color_selected));
                    }
                } else {

                    // The motion-detection row reflects system state. With no user, or a false
                    // system status, it is drawn in the off color, and its title offers to turn
                    // cameras on for admin/owner users or says they are off for others. Otherwise
                    // it uses the highlight color: admin/owner users see a turn-off action, and
                    // for other users the title is blanked and the icon made transparent.
                    if (item.type == MainAppBaseActivity.SideMenuCellType.SideMenuCellType_GlobalMotionDetection) {
                        if (Model.getInstance().getUserModel().getUser() == null || !Enums.Status.getStatusBoolean(Model.getInstance().getUserModel().getUser().getSystemStatus())) {
                            holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.global_motion_off_state_color));
                            holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.global_motion_off_state_color));

                            if ((Model.getInstance().getUserModel().getUser() != null && Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType())) {
                                holder.titleText.setText(getContext().getResources().getString(R.string.action_turn_cameras_on));
                            } else {
                                holder.titleText.setText(getContext().getResources().getString(R.string.action_cameras_are_off));
                            }

                            if (tintImages) {
                                holder.iconImage.setImageDrawable(CCUtils.INSTANCE.tintDrawable(getContext(), holder.iconImage.getDrawable(), R.color.app_menu_text_tint_color));
                            }
                        } else {
                            if (getContext().getResources().getBoolean(R.bool.RESELLER_APP)) {
                                holder.titleText.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                                holder.faIcon.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                            } else {
                                holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_selected));
                                holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_selected));
                            }
                            if ((Model.getInstance().getUserModel().getUser() != null && Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType())) {
                                holder.titleText.setText(getContext().getResources().getString(R.string.action_turn_cameras_off));
                                if (tintImages) {
                                    holder.iconImage.setImageDrawable(CCUtils.INSTANCE.tintDrawable(getContext(), holder.iconImage.getDrawable(), R.color.app_menu_text_tint_color_selected));
                                }
                            } else {
                                holder.titleText.setText("");
                                holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                            }
                        }
                    } else {
                        // A disabled row greys its title. With tinting on, the image takes the
                        // disabled tint and the font icon keeps the normal color; without tinting,
                        // the font icon is greyed.
                        if (mEnabledSet.contains(position)) {
                            holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color));
                            holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color));
                        } else {
                            holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_disabled));
                            if (tintImages) {
                                holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color));
                                holder.iconImage.setImageDrawable(CCUtils.INSTANCE.tintDrawable(getContext(), holder.iconImage.getDrawable(), R.color.app_menu_text_tint_color_disabled));
                            } else {
                                holder.faIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_text_tint_color_disabled));
                            }
                        }
                    }
                }
            }
        }
        // Guarantees the non-null return that @NonNull promises, even if no layout branch
        // inflated.
        if (view == null) {
            view = new View(getContext());
        }
        return view;
    }

    /**
     * Hides the badge for a count of zero or less. Otherwise it sets the text and plays a 300 ms
     * overshoot scale-in from the center only when the text changed: a rebind from 2 to 2 does not
     * replay the pop, while 2 to 3 does.
     */
    private void updateNewBadge(DrawerStringHolder holder, int count) {
        if (count <= 0) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);

            String oldS = holder.badge.getText().toString();
            String sCount = String.valueOf(count);
            boolean changed = !oldS.equals(sCount);

            holder.badge.setText(sCount);
            if (changed) {
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator());
                holder.badge.startAnimation(anim);
            }
        }
    }

    /**
     * Upgrade results and new-count changes rebind the list so the upgrade row's spinner and badge
     * stay current.
     */
    @Override
    public void onFailure(UpgradeCenterItem arg0) {
        updateUI();
    }

    @Override
    public void onItemUpdate(UpgradeCenterItem arg0, boolean arg1) {

    }

    @Override
    public void onNewValueChanged(int arg0) {
        updateUI();
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanStop() {
    }

    @Override
    public void onSetPassword(UpgradeCenterItem uci, String password) {

    }

    /**
     * Returns false and shows no dialog from this adapter.
     */
    @Override
    public boolean onShowDialog(String title, String message) {
        return false;
    }

    @Override
    public void onSuccess(UpgradeCenterItem camera) {
        updateUI();
    }

    @Override
    public void onUpgradeItemsAdded(UpgradeCenterManager.UpgradeCenterItemList items) {
    }

    @Override
    public void onUpgradeItemsRemoved(UpgradeCenterManager.UpgradeCenterItemList items) {
    }

    /**
     * Listener callbacks are not guaranteed to run on the main thread, so the rebind is posted
     * through CCUtils.runOnUIThread, since adapter changes must reach the ListView on the UI
     * thread.
     */
    public void updateUI() {
        CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * View lookups cached in an item row's tag, so rebinding skips findViewById.
     */
    public static class DrawerStringHolder {
        public TextView titleText;
        public ImageView iconImage;
        public IconTextView faIcon;
        public TextView badge;
    }
}
