/*
 * Tree node for the drawer that wraps a SomeObject with its parent link, an expansion flag, two
 * menu flags and a view factory. getView hands this item to the NLevelView, so every call builds a
 * new row. toggle only flips the flag, and the adapter's filter applies the change.
 */
package com.belvoria.psd.drawer;

import android.view.View;

public class NLevelItem implements NLevelListItem {

    private SomeObject wrappedObject;
    private boolean isExpanded = false;
    private NLevelItem parent;
    private NLevelView nLevelView;
    private boolean hasSubMenu = false;
    private boolean isCustom=false;

    /**
     * object must be a SomeObject, or the cast throws ClassCastException.
     */
    public NLevelItem(Object object, NLevelItem parent, NLevelView levelView) {
        this.wrappedObject = (SomeObject) object;
        this.parent = parent;
        this.nLevelView = levelView;
    }

    public void setHasSubMenu(boolean hasSubMenu) {
        this.hasSubMenu = hasSubMenu;
    }
    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }
    @Override
    public boolean isCustom() {
        return isCustom;
    }

    @Override
    public boolean isHasSubMenu() {
        return this.hasSubMenu;
    }

    @Override
    public SomeObject getWrappedObject() {
        return wrappedObject;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public NLevelListItem getParent() {
        return parent;
    }

    @Override
    public View getView() {
        return nLevelView.getView(this);
    }

    @Override
    public void toggle() {
        isExpanded = !isExpanded;
    }

}
