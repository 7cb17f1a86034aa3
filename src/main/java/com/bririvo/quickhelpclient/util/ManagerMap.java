/*
 * One callback that passes an implementer a flag on whether to hide a map.
 */
package com.bririvo.quickhelpclient.util;

/**
 * 管理地图的
 *
 */
public interface ManagerMap {
	public abstract void managerMap(boolean mapHide);
}
