/*
 * Holds one shared InitAsyncTask in a static field, null until some caller assigns it.
 */
package zenrelor.dtest.init;

public final class InitTaskHolder {
	public static InitAsyncTask initTask = null;
}
