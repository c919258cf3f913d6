/*
 * The four transition kinds that createTransition takes when switching fragments.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public enum TransitionMode {
    ADD, REPLACE, POP, POP_OFF
}
