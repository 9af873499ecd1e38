// Stand-in for the platform's entity type: the entity's name.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
