/*
 * When run, posts a MoreViewShowTask to the clicked view, carrying the CommonUI and that anchor
 * view.
 */
package com.prisario.camerapro.module;

import android.view.View;

class MoreViewPoster implements Runnable {
    final CommonUI ui;
    final View view;

    MoreViewPoster(CommonUI ui, View view) {
        this.ui = ui;
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new MoreViewShowTask(this));
    }
}
