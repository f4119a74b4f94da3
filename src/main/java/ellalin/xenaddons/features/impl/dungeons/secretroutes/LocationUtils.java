/*
 * Wraps location checks for the route code: the dungeon check defers to DungeonUtils, while the
 * other methods return fixed values or do nothing.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import ellalin.xenaddons.utils.DungeonUtils;

public class LocationUtils {
    public static void init() {}
    
    public static boolean isInDungeons(){
        return DungeonUtils.inDungeon();
    }
    
    public static boolean isOnSkyblock(){
        return true;
    }
    
    public static void reset(){}
}
