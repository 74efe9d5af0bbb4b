/*
 * Builds a new row view for the given item each time it is called.
 */
package com.belvoria.psd.drawer;

import android.view.View;

public interface NLevelView {
    public View getView(NLevelItem item);
}
