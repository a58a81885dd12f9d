package unnamed;

/**
 * A quest board's list: GameCanvas.questGroupIndex (1-based) picks one of groups.
 */
public class QuestTable {

	public static QuestTable	groups[];

	public int					count;
	// ids in Quest.all
	public int					questIds[];
}
