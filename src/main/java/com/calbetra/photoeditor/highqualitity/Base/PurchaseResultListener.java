/*
 * Single no-argument callback, onSuccess, reporting a successful purchase result.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface PurchaseResultListener {
    void onSuccess();
}
