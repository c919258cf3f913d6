/*
 * Empty marker interface; implementing it requires no methods.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface HelpUserInteractions
{
}
