// Stand-in for the platform's data service: an in-memory store by entity name and id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	private static final Map<String, Map<Object, DynamicObject>> store = new ConcurrentHashMap<>();

	public static void save(DynamicObject... objects) {
		for (DynamicObject object : objects) {
			table(object.getDynamicObjectType().getName()).put(object.getPkValue(), object);
		}
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return table(entityName).get(pk);
	}

	public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
		return loadSingle(pk, type.getName());
	}

	// The whole objects are returned, whatever the selected properties.
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return table(entityName).values().stream()
				.filter(object -> Arrays.stream(filters).allMatch(filter -> filter.test(object)))
				.toArray(DynamicObject[]::new);
	}

	private static Map<Object, DynamicObject> table(String entityName) {
		return store.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
	}
}
