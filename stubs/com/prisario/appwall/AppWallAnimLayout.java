// Stand-in for the app-wall SDK's animated gift button layout: a plain frame for its children.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
