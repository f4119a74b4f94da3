/*
 * Named categories that modules are sorted into, each with a display label.
 */
package ellalin.xenaddons.features;

public enum Category {
	DUNGEON("Dungeon"),
	MISC("Misc"),
	DEV("Dev");
	
	public final String name;
	
	Category(String name) {
		this.name = name;
	}
}
