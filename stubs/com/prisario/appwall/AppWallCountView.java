// Stand-in for the app-wall SDK's gift count badge: a plain text view.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AppWallCountView extends AppCompatTextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
