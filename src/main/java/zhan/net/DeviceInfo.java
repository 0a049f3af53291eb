/*
 * Holds a shared, publicly settable list of model strings.
 */
package zhan.net;

import java.util.List;

/**
 * 本机设备信息.
 */
public final class DeviceInfo {
	public static List<String> models;
}
