/*
 * Callback that receives the display text of a chosen dialog entry.
 */
package com.prisario.camerapro.dialog;

public interface OnValueSelectedListener {
    void onValueSelected(String value);
}
