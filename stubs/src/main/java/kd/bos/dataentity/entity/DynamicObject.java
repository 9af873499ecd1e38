// Stand-in for the platform's data entity: property values by name, the primary key in "id".
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

	private final DynamicObjectType type;

	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object get(String property) {
		return values.get(property);
	}

	public void set(String property, Object value) {
		values.put(property, value);
	}

	public String getString(String property) {
		Object value = values.get(property);
		return value == null ? null : value.toString();
	}

	public DynamicObject getDynamicObject(String property) {
		return (DynamicObject) values.get(property);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	@Override
	public String toString() {
		return type.getName() + values;
	}
}
