/*
 * Contract NLevelAdapter relies on: parent link, expansion state and toggle, row view, and menu
 * flags.
 */
package com.belvoria.psd.drawer;

import android.view.View;

public interface NLevelListItem {

    void toggle();

    SomeObject getWrappedObject();

    boolean isExpanded();

    boolean isCustom();

    NLevelListItem getParent();

    View getView();

    boolean isHasSubMenu();
}
