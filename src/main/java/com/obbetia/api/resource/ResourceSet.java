package com.obbetia.api.resource;

/**
 * Reply of ListRelationCross; the code reads none of its members.
 */
public class ResourceSet {
}
