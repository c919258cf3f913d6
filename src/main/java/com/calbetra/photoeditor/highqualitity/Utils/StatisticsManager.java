/*
 * Turns each kind of usage event into one line of text built from its arguments and hands that
 * line to L.i. No method keeps state or returns anything, so callers may record events in any
 * order and as often as they like.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

/**
 * Usage events. No analytics service is wired in, so each event goes to the log.
 */
public class StatisticsManager {

    public static void addBillingEvent(String event, String sku) {
        // String concatenation writes null as the word "null", so null arguments are recorded
        // rather than throwing.
        L.i("Event billing: " + event + ", " + sku);
    }

    public static void addCutCorrectEvent(boolean erase, boolean automatic, boolean preview) {
        L.i("Event cut correct: erase " + erase + ", automatic " + automatic + ", preview " + preview);
    }

    public static void addCutOutEvent(String event, int count) {
        L.i("Event cut out: " + event + ", " + count);
    }

    public static void addCutSelectParamEvent(boolean contourClosed) {
        L.i("Event cut select: contour closed " + contourClosed);
    }

    public static void addHelpStartedEvent(int help, boolean firstRun) {
        L.i("Event help: " + help + ", first run " + firstRun);
    }

    public static void addImageShareEvent(String target, Image image) {
        // image must not be null, because its width() and height() are called to build the size
        // text.
        L.i("Event image share: " + target + ", " + image.width() + "x" + image.height());
    }

    public static void addSessionEvent(String event, String sessionId) {
        L.i("Event session: " + event + ", " + sessionId);
    }

    public static void addSessionSaveEvent(String event, String sessionId, boolean success) {
        L.i("Event session save: " + event + ", " + sessionId + ", " + success);
    }

    public static void addSettingsBoolEvent(boolean oldValue, String setting) {
        // Records the value from before the change, not the new one.
        L.i("Event setting: " + setting + " was " + oldValue);
    }

    public static void addSettingsEvent(int position, String setting) {
        // position is the index of the chosen item, as the caller passes it.
        L.i("Event setting: " + setting + " set to item " + position);
    }

    public static void addToolNameEvent(ToolFragment tool) {
        // Tools are told apart only by their simple class name, so two classes with the same
        // simple name in different packages record the same text.
        L.i("Event tool applied: " + tool.getClass().getSimpleName());
    }
}
