package com.fenvetec.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services, each under its name.
 */
public class ServiceManager {
	private static Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	public static void registerService(String name, Object service) {
		services.put(name, service);
	}

	/**
	 * The service registered under the name, or null.
	 */
	public static Object getService(String name) {
		return services.get(name);
	}
}
