/*
 * Single-method callback, onUpdateView, taking no arguments and returning nothing.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface UpdateView {
    void onUpdateView();
}
