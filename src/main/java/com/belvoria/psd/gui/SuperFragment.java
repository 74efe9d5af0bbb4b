package com.belvoria.psd.gui;

import android.support.v4.app.Fragment;

/**
 * The base of the form screens.
 */
public class SuperFragment extends Fragment {
}
