package unnamed;

/**
 * A quest of the quest board (GameCanvas scene 14) and of the quest list (GameScreens screen 14).
 * Script.init reads them from /bin/quest.bin; the board takes them by group (QuestTable).
 */
public class Quest {

	// every quest of the game by id
	public static Quest	all[];

	// 0 new, 1 taken, 99 finished (its goal reached, the reward not taken), 100 rewarded
	public int			state;
	// 0 main quest, 1 side quest
	public int			type;
	public String		title;
	public String		description;
	// shown when the quest is taken and when its reward is given ('#' breaks a line)
	public String		acceptText;
	public String		completeText;
	// stat rewards: a hero stat index (1 max HP, 3 max MP, 4 attack, 5 defence, 19 level,
	// 35 experience) or 14 gold; -32768 is no reward
	public short		rewardType1;
	public short		rewardValue1;
	public short		rewardType2;
	public short		rewardValue2;
	// a gem (Item type 1) and an equipment (Item type 0) with their counts; -32768 is none
	public short		itemId;
	public short		itemCount;
	public short		equipId;
	public short		equipCount;
}
