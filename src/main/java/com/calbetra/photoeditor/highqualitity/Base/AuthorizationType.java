/*
 * Kinds of access a fragment can request through MainCommunicator.authorize.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public enum AuthorizationType
{
	STORAGE, CAMERA, PACKS
}
