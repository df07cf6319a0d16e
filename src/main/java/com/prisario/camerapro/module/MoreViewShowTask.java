/*
 * Runs from the anchor view's queue, replacing the UI's moreView with a new MoreView and showing
 * it at that view.
 */
package com.prisario.camerapro.module;

import com.prisario.camerapro.dialog.MoreView;

class MoreViewShowTask implements Runnable {
    final MoreViewPoster poster;

    MoreViewShowTask(MoreViewPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.ui.moreView = new MoreView(poster.ui.mActivity);
        poster.ui.moreView.show(poster.view);
    }
}
