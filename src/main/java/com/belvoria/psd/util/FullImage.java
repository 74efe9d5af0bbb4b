package com.belvoria.psd.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvoria.psd.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full size.
 */
public class FullImage extends Fragment {

    public static FullImage newInstance(String url) {
        FullImage fullImage = new FullImage();
        Bundle args = new Bundle();
        args.putString("url", url);
        fullImage.setArguments(args);
        return fullImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(getActivity()).load(getArguments().getString("url"))
                .placeholder(R.drawable.palaceholder).into(image);
        return image;
    }
}
