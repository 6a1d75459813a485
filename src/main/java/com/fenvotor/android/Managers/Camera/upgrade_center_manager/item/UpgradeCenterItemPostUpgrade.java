/*
 * Abstract base for a follow-up step tied to an upgrade item. start stores the listener and then
 * calls the subclass's onStart. Subclasses supply the text, button label, button action and busy
 * state, and the item is held only weakly.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.item;

import java.lang.ref.WeakReference;

public abstract class UpgradeCenterItemPostUpgrade {

    public interface Listener {
        void onUpdate(UpgradeCenterItemPostUpgrade postUpgradeInstance, UpgradeCenterItem item);
    }

    public Listener listener;
    public WeakReference<UpgradeCenterItem> itemRef;

    public UpgradeCenterItemPostUpgrade(UpgradeCenterItem item) {
        super();
        itemRef = new WeakReference<>(item);
    }

    public abstract void onStart();

    public void start(Listener listener) {
        this.listener = listener;
        onStart();
    }

    public abstract String text();

    public abstract String buttonText();

    public abstract void buttonPressed();

    public abstract boolean busy();
}
