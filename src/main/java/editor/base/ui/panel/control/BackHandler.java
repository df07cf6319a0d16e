/*
 * Declares one void callback, so a panel cannot report the key as unhandled.
 */
package editor.base.ui.panel.control;

/**
 * An editor panel that closes itself (restoring what it changed) when the back key is pressed
 * while it is shown.
 */
public interface BackHandler {

    void onBackPressed();
}
