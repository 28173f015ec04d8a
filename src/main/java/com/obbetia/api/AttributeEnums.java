package com.obbetia.api;

/**
 * The same attribute enumeration as the webSDK one (category_id, attribute, enums, attribute_name).
 */
public class AttributeEnums extends com.obbetia.webSDK.webservice.resource.AttributeEnums {
}
