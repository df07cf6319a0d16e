/*
 * Progress dialog built on BaseDialog that the user cannot cancel; onCreateView finds its bar and
 * text views, and setProgress posts updates to them.
 */
package com.prisario.photoeditor.videoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ViewIds;
import res.Layouts;

public class DialogCutProgress extends BaseDialog{
    ProgressBar mProgressBar;
    TextView mTextView;
    public static DialogCutProgress create() {
        return new DialogCutProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.dialog_cut_progress, container, false);
        mProgressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        mTextView = (TextView) view.findViewById(ViewIds.text);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart, so it overrides the base class's cancel on outside touch and
        // also blocks back-press cancel.
        getDialog().setCancelable(false);
    }

    public void setProgress(int progress) {
        // Posting to the view queues the update on the UI thread, so callers on worker threads can
        // use this; it requires onCreateView to have run first.
        mTextView.post(new ProgressRunnable(this, progress));
    }
}
