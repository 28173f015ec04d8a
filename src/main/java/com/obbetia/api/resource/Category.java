package com.obbetia.api.resource;

/**
 * The same category as the webSDK one (id, category_name, big_logo).
 */
public class Category extends com.obbetia.webSDK.webservice.resource.Category {
}
