// Stand-in for the platform's query filter: "property = value", applied by the data stand-in.
package kd.bos.orm.query;

import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Predicate<DynamicObject> {

	private final String property;

	private final Object value;

	public QFilter(String property, String cp, Object value) {
		if (!"=".equals(cp)) {
			throw new UnsupportedOperationException(cp);
		}
		this.property = property;
		this.value = value;
	}

	// A property holding another object compares by that object's id.
	@Override
	public boolean test(DynamicObject object) {
		Object actual = object.get(property);
		if (actual instanceof DynamicObject) {
			actual = ((DynamicObject) actual).getPkValue();
		}
		return Objects.equals(actual, value);
	}
}
