/*
 * Help screen that uses HelpActivity's behavior without any changes.
 */
package com.calbetra.photoeditor.highqualitity.Help;

public class HelpMenu extends HelpActivity {
}
