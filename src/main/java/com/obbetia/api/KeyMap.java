package com.obbetia.api;

/**
 * The same key/value pair as the webSDK one.
 */
public class KeyMap extends com.obbetia.webSDK.webservice.base.KeyMap {
}
