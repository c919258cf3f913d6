/*
 * Callback receiving whether a MainCommunicator.authorize request was granted.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface AuthorizationListener
{
	void onAuthorizeFinished(boolean authorized);
}
