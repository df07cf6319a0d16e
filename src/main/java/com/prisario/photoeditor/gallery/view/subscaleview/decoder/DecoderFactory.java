/*
 * Creates a new T on each make call, which may fail with any of four reflection exceptions.
 */
package com.prisario.photoeditor.gallery.view.subscaleview.decoder;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
