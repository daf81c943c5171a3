package com.dorrario.colorful.coview;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The call-show grid, with the two bundled clips as its header.
 */
public class CallGrideView extends GridViewWithHeaderAndFooter {

    public CallGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
