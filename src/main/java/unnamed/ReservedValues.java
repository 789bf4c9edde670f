/*
 * Builds two local two-element int arrays once, when the class loads.
 */
package unnamed;

public class ReservedValues {

	static {
		int[] firstValues = { 0x58 , 0x73};
		int[] secondValues = { 0x70 , 0x6f};
	}
	
}
