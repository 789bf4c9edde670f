package unnamed;

public final class ImageResources {

	/**
	 * Image index table. Numeric ids elsewhere, such as menuImageIds and careerImageIds, point at
	 * these positions, so entries must not be reordered or removed. The side, top and bottom menu
	 * backgrounds come in wood, metal and marble groups of three, in that order. Theme 0, 1 and 2
	 * select one member of each group, and bar tiles 36 to 38 follow the same pattern. Title
	 * images 70 to 73 are chosen by language code in GameCanvas. New images belong before the last
	 * entry.
	 */
	public static final String[] imagePaths = { 
			"/pokerfont.png", // 0
			"/menufont.png", // 1
			"/menufont_debug.png", // 2
			"/menuback_side_wood.png", // 3
			"/menuback_side_metal.png", // 4
			"/menuback_side_marble.png", // 5
			"/menuback_top_wood.png", // 6
			"/menuback_top_metal.png", // 7
			"/menuback_top_marble.png", // 8
			"/menuback_bottom_wood.png", // 9
			"/menuback_bottom_metal.png", // 10
			"/menuback_bottom_marble.png", // 11
			"/tab_blank.png", // 12
			"/tab_selected.png", // 13
			"/tab_gambling.png", // 14
			"/tab_goods.png", // 15
			"/tab_loans.png", // 16
			"/tab_protection.png", // 17
			"/tab_balance.png", // 18
			"/tab_poker.png", // 19
			"/tab_poker_noselect.png", // 20
			"/intro_bigguy.png", // 21
			"/intro_littleguy.png", // 22
			"/intro_bridge.png", // 23
			"/intro_fall.png", // 24
			"/intro_water.png", // 25
			"/intro_splash.png", // 26
			"/poker_bg1_bottom.png", // 27
			"/poker_bg1_top_marble.png", // 28
			"/poker_bg1_top_metal.png", // 29
			"/poker_bg1_top_wood.png", // 30
			"/skillbar.png", // 31
			"/skill.png", // 32
			"/loyalty.png", // 33
			"/arrow_up.png", // 34
			"/arrow_down.png", // 35
			"/bartiles.png", // 36
			"/bartiles2.png", // 37
			"/bartiles3.png", // 38
			"/cash_stack.png", // 39
			"/poker_money_shadow.png", // 40
			"/small_card.png", // 41
			"/small_card_dark.png", // 42
			"/clubs.png", // 43
			"/diamonds.png", // 44
			"/hearts.png", // 45
			"/spades.png", // 46
			"/poker_pot2.png", // 47
			"/poker_pot3.png", // 48
			"/poker_pot4.png", // 49
			"/cardback.png", // 50
			"/arrow.png", // 51
			"/pokerbox.png", // 52
			"/arrow_right_red.png", // 53
			"/arrow_left_red.png", // 54
			"/arrow_right_white.png", // 55
			"/arrow_left_white.png", // 56
			"/bubble1.png", // 57
			"/jail.png", // 58
			"/man_brown_suit.png", // 59
			"/man_blue_suit.png", // 60
			"/man_sitting_up.png", // 61
			"/man_sitting_down.png", // 62
			"/man_sitting_left.png", // 63
			"/man_sitting_right.png", // 64
			"/cop.png", // 65
			"/calendar.png", // 66
			"/gloveLeft.png", // 67
			"/gloveRight.png", // 68
			"/iplay.png", // 69
			"/title.png", // 70
			"/title_it.png", // 71
			"/title_es.png", // 72
			"/title_fr.png", // 73
			"/cityscape.png", // 74
			"/wb.png", // 75
			"/horse.png", // 76
			"/scroll_arrows.png", // 77
			""// 78
	};
}
