/*
 * Shows two images, each of which opens its own activity when tapped. The context comes from the
 * constructor, or from getActivity() when the fragment was made with the no-argument constructor.
 * The fragment itself acts as the click listener for both images, and onClick tells them apart by
 * view id.
 */
package com.dorrario.colorful.flashfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrario.colorful.R;
import com.dorrario.colorful.fullactvity.FlashSecondActivity;
import com.dorrario.colorful.fullactvity.FlashTongActivity;

@SuppressLint("ValidFragment")
public class LasterFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context context;

    /**
     * Used when the system re-creates the fragment, in which case context is null until initClicks
     * sets it.
     */
    public LasterFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public LasterFragment(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lasterfragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initClicks();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has set rootView, so findViewById has a view
     * to search.
     */
    private void initClicks() {
        if (context == null) {
            context = getActivity();
        }
        rootView.findViewById(R.id.laster_img1).setOnClickListener(this);
        rootView.findViewById(R.id.laster_img2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks context, so a tap that comes before initClicks has set it starts
        // nothing.
        switch (v.getId()) {
            case R.id.laster_img1:
                if (context != null) {
                    startActivity(new Intent(context, FlashTongActivity.class));
                }
                break;
            case R.id.laster_img2:
                if (context != null) {
                    startActivity(new Intent(context, FlashSecondActivity.class));
                }
                break;
        }
    }

}
