/*
 * Holds two constant two-entry int tables, payoutsA and payoutsB.
 */
package unnamed;

public final class Tables extends ReservedValues
{
	public static final int[] payoutsA = { 105, 118 };
	
	public static final int[] payoutsB = { 129, 114 };
}
