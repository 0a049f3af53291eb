/*
 * Declares an empty interface whose only content is what it inherits from cn.waps.e.
 */
package zhan.android.aircable;

public interface AdBridge extends cn.waps.e {
}
