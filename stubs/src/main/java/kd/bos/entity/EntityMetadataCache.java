// Stand-in for the platform's metadata cache: one type object per entity name.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {

	private static final Map<String, DynamicObjectType> types = new ConcurrentHashMap<>();

	public static DynamicObjectType getDataEntityType(String entityName) {
		return types.computeIfAbsent(entityName, DynamicObjectType::new);
	}
}
