package unnamed;

/**
 * Positions in PokerGame.menuImageIds and PokerGame.careerImageIds.
 */
public final class KeyIndex {
	/** menuImageIds: the title image. */
	public static final int title = 0;
	/** careerImageIds: bar tiles and the three menu backgrounds. */
	public static final int barTiles = 0;
	/**
	 * Positions 1..3 of careerImageIds; title and barTiles both use 0, in different arrays.
	 */
	public static final int menuBottom = 1;
	public static final int menuTop = 2;
	public static final int menuSide = 3;
}
