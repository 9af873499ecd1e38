// Stand-in for the platform's resource manager: no language packs here, the text is returned as given.
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
		return text;
	}
}
