package unnamed;

import game.GameCanvas;

/**
 * The object actors of spawnActor's classes other than the hero and the enemies: people and things
 * of the maps, which stand and play their action, and the title panel of map 0 (class type 1000,
 * GameData.classIds), which opens the main menu: GameCanvas.setPanel(this) shows scene 2 over it.
 * The panel's state is its action: 0 plays the opening, 1 is shown while the menu takes input,
 * 2 plays the closing, after which GameCanvas removes it and goes on to the map's script.
 */
public class Menu extends Actor {

	private static final int	TITLE_PANEL	= 1000;

	// the type GameData.classIds gives the template's class, -1 without a template
	private int					type		= -1;

	public boolean activate(int slot, int archetypeIndex, boolean forceNew) {
		if (!super.activate(slot, archetypeIndex, forceNew)) {
			return false;
		}
		type = archetypeIndex < 0 ? -1 : GameData.classIds[GameData.actorTemplates[GameData.actorOffsets[archetypeIndex]]];
		if (type == TITLE_PANEL) {
			setState(0);
		}
		return true;
	}

	/**
	 * The title panel opens the menu on its first frame on the map; the menu then calls update
	 * while it shows.
	 */
	public void update() {
		super.update();
		if (type == TITLE_PANEL && state == 0 && GameCanvas.sceneId == 4) {
			GameCanvas.setPanel(this);
		}
	}

	public void setState(int state) {
		super.setState(state);
		if (type == TITLE_PANEL) {
			setAction(state);
		}
	}
}
