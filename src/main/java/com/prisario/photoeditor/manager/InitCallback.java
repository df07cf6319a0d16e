/*
 * Called synchronously from init, right after the host's provider is stored.
 */
package com.prisario.photoeditor.manager;

/**
 * Told when {@link PhotoEditor#init} has finished setting up the editor library.
 */
public interface InitCallback {

    void onInitialized();
}
