/*
 * Gives API models two reflection helpers: reading a field by name, and serialising the model to a
 * JSON condition string. toCondition() keeps only fields marked @ContidionField and renames their
 * keys, while toCondition(true) hands the whole object to SkyJSONUtil. Both helpers see only
 * getDeclaredFields of the runtime class, so fields declared in a superclass are never looked up
 * or kept.
 */
package com.obbetia.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.obbetia.util.SkyJSONUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseModel {
	/**
	 * Returns the first declared field whose name matches exactly, or null when none does, so a
	 * missing field and a field holding null look alike.
	 */
	public Object GetFieldsByName(String pName)
			throws IllegalArgumentException, IllegalAccessException {
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field f : fields) {
			if (f.getName().equals(pName)) {
				return f.get(this);
			}
		}
		return null;
	}

	public String toCondition() {
		return toCondition(false);
	}

	public String toCondition(Boolean retainint) {
		String json = "";
		if (retainint) {
			json = SkyJSONUtil.getInstance().compile(this);
		} else {
			// A property survives only if its name equals a marked field's name, so a model with
			// no marked fields serialises to {}.
			PropertyFilter propertyFilter = new PropertyFilter() {
				ArrayList<String[]> condition = ContidionField();

				@Override
				public boolean apply(Object object, String name, Object value) {
					if (condition != null) {
						for (String[] nf : condition) {
							if (name.equals(nf[0])) {
								return true;
							}
						}
						return false;
					} else {
						return true;
					}
				}
			};
			json = JSON.toJSONString(this, propertyFilter);
			ArrayList<String[]> condition = ContidionField();
			if (condition != null) {
				for (String[] nf : condition) {
					// Only keys are replaced, each with its quotes and colon, so values stay as they
					// are. For example, "Category_ID": becomes "categoryid":.
					json = json.replace("\"" + nf[0] + "\":", "\"" + nf[1] + "\":");
				}
			}
		}
		return json;
	}

	/**
	 * Pairs each marked field with its output key: the annotation's name when it is non-empty,
	 * else the lowercased field name. For example, Media's Title gives {"Title","title"}.
	 */
	private ArrayList<String[]> ContidionField() {
		ArrayList<String[]> result = new ArrayList<String[]>();
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field f : fields) {
			ContidionField cf = f.getAnnotation(ContidionField.class);
			if (cf != null) {
				if (cf.name().length() > 0) {
					result.add(new String[] { f.getName(), cf.name() });
				} else {
					result.add(new String[] { f.getName(),
							f.getName().toLowerCase() });
				}
			}
		}
		return result;
	}
}
