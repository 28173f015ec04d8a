package com.obbetia.webSDK.webservice.mediaFactory.model;

/**
 * One play source of a media: the same video URL record as api.resource.VideoURL.
 */
public class VideoUrl extends com.obbetia.api.resource.VideoURL {
}
