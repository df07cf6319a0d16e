/*
 * Has a single method, so a lambda can supply the action run on confirmation.
 */
package com.prisario.photoeditor.dialog;

/**
 * Called by {@link DialogExit} when the user confirms leaving the editor.
 */
public interface ExitCallback {

    void onExit();
}
