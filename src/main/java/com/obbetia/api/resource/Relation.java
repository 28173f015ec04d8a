/*
 * Plain record of one relation mark, filled from the reply and read field by field.
 */
package com.obbetia.api.resource;

/**
 * A relation mark of a resource. Attribute relations are listed by the condition Name =
 * AttributeValue, the others by name from the source.
 */
public class Relation {
	public String SourceID;
	public boolean IsAttribute;
	public String Name;
	public String AttributeValue;
}
