/**
 * Static tables shared across the game. shopId is read when the in-menu shop opens.
 */
public final class GameData {
    public static short[] xPositions;
    public static String[] names;
    public static byte[][] rowData;
    public static String[] labels;
    public static int[] ids;
    public static byte[] flags;
    public static short[] yPositions;
    public static short[] widths;
    public static short[] heights;
    public static short[] spriteX;
    public static short[] spriteY;
    public static short[] spriteW;
    public static byte[] tileIds;
    public static short[][][] grid;
    public static short[][] tileGrid;
    public static byte[] codes;
    public static byte[] types;
    public static byte[] levels;
    public static byte[] costs;
    public static byte[] damages;
    public static byte[] ranges;
    public static byte[] speeds;
    public static byte[] counts;
    public static short[] hpValues;
    public static short[] ammoValues;
    public static short[] timeValues;
    public static String[] descriptions;
    public static byte[] kinds;
    public static short[] moneyValues;
    public static byte[] states;
    public static byte[][] scripts;
    public static short[] maxValues;
    public static short[][] coords;
    public static short[] prices;
    public static byte[] sounds;
    public static int[] colors;
    public static byte[] sizes;
    public static String[] titles;
    public static int[] masks;
    public static byte[] modes;
    public static String[] texts;
    public static String[] tips;
    public static byte[] phases;
    public static short[] durations;
    public static byte[] groups;
    public static byte[] ranks;
    public static short[] weights;
    public static short[] paces;
    public static String[] hints;
    public static byte[][] frames;
    public static byte[] variants;
    public static String[] nouns;
    public static String[] verbs;
    public static String[] adjectives;
    public static byte[] extras;
    public static byte[] tiers;
    public static byte[] visibility;
    public static String[] nameList;
    public static short[] offsets;
    public static String[] notes;
    public static byte[][] lootTables;
    public static byte[] hitboxes;
    public static byte[] resistances;
    public static short[][] spawnPoints;
    public static byte[] stances;
    public static short[] cooldowns;
    public static String[] quotes;
    public static byte[] alignments;
    public static String[] mottos;
    public static String[] captions;
    public static byte[] bonuses;
    public static byte[] penalties;
    public static String[] aliases;
    public static short[] rewards;
    public static byte[] dropRates;
    public static byte[] limits;
    public static short[][] mapData;
    public static short[][] maps;
    public static byte[][] slots;
    public static byte[] triggers;
    public static short[][] routes;
    public static byte[][] sequences;
    public static byte[] badges;
    public static String[] questNames;
    public static String[] questTexts;
    public static byte[] prereqs;
    public static String[] endings;
    public static String[] epilogues;
    public static String lastError;
    public static short[] timers;
    public static byte shopId;
    public static boolean loaded;
    private static String uiPositionsText;

    /**
     * Returns the first matching position, or -1 when the array is null or has no match. Each byte
     * is sign-extended before comparing, so needle 200 never matches, while -56 matches a stored
     * 0xC8.
     */
    public static short indexOfByte(byte[] values, int needle) {
        short index = 0;

        for (; values != null && index < values.length; ++index) {
            if (values[index] == needle) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Same search over shorts. Sign extension means needle 40000 never matches.
     */
    public static short indexOfShort(short[] values, int needle) {
        short index = 0;

        for (; values != null && index < values.length; ++index) {
            if (values[index] == needle) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Must run before readPosition, which searches this text.
     */
    public static void loadPositions() {
        uiPositionsText = Config.readResource("/data/uiPos.txt");
    }

    /**
     * Returns the text between "<node>:" and "<node>End". For node "menu" that is the text between
     * "menu:" and "menuEnd".
     */
    public static String readPosition(String nodeName) {
        return Config.between(uiPositionsText, nodeName + ":", nodeName + "End");
    }
}
