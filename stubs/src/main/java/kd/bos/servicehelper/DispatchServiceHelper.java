// Stand-in for the platform's calls to another cloud: each goes to the handler registered for it.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

	private static final Map<String, Function<Object[], Object>> handlers = new ConcurrentHashMap<>();

	public static void register(String cloudId, String appId, String serviceName, String methodName, Function<Object[], Object> handler) {
		handlers.put(String.join("/", cloudId, appId, serviceName, methodName), handler);
	}

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
		Function<Object[], Object> handler = handlers.get(String.join("/", cloudId, appId, serviceName, methodName));
		if (handler == null) {
			throw new KDBizException(String.format("Service %s.%s of %s/%s is unreachable.", serviceName, methodName, cloudId, appId));
		}
		return handler.apply(params);
	}
}
