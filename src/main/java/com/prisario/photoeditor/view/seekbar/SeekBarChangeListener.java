/*
 * Callbacks from a SeekBar: onStartTrackingTouch on touch down, onProgressChanged once per actual
 * change of value, and onStopTrackingTouch on up or cancel.
 */
package com.prisario.photoeditor.view.seekbar;

/**
 * Told when the value of a {@link SeekBar} changes and when the user starts and stops dragging it.
 */
public interface SeekBarChangeListener {

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
