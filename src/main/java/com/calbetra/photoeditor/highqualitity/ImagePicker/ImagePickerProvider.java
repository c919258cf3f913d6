/*
 * Callbacks child picker tabs use to report picks, selection counts and sessions.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

public interface ImagePickerProvider
{
    void onUriResult(String uri, String origin);

    void optionsToolBarListener(int count);

    void onSessionClick(String sessionId);
}
