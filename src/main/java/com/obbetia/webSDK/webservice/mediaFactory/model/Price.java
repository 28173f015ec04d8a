package com.obbetia.webSDK.webservice.mediaFactory.model;

/**
 * Price of a media; the code reads none of its members.
 */
public class Price {
}
