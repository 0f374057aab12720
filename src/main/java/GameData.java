/**
 * Holds the game's loaded tables and flags as public static arrays and values, so any class reads
 * or replaces them directly without an instance. Related columns are kept as separate arrays side
 * by side, and the two search helpers turn a value into a position by scanning an array from its
 * start. UI layout text is the one private piece of state: loadPositions reads uiPos.txt into
 * memory, and readPosition then cuts one named block out of it, so loadPositions has to run before
 * any readPosition call.
 */
public final class GameData {
    public static short[] enemyIds;
    public static String[] names;
    public static byte[][] rowData;
    public static String[] enemyAnimations;
    public static int[] enemyMaxHp;
    public static byte[] enemySpeeds;
    public static short[] enemyAttackRanges;
    public static short[] enemyMinRanges;
    public static short[] enemyDamages;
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
    /**
     * Shop number that MainScreen hands to ShopPanel when the 随身商店 entry is opened; as a byte it
     * ranges from -128 to 127.
     */
    public static byte shopId;
    public static boolean loaded;
    /** gameSet.txt text while the loader reads it; null afterwards. */
    public static String settings;
    public static boolean defaultExists;
    public static boolean editionMismatch;
    /** Scene id and portal number the game starts at. */
    public static short[] startScene;
    /** The death menu offers 原地复活. */
    public static boolean reviveEnabled;
    // enemy table (enemyIds..enemyDamages, grid, tileGrid, rewards, dropRates above)
    public static short[] defenses;
    public static short[] targetIds;
    public static short[] attackIntervals;
    public static byte[] knockback;
    public static byte[] lootFlags;
    public static byte[] staggerPercents;
    public static byte[] staggerIntervals;
    public static byte[] attackCodes;
    public static short[] moveRanges;
    // enemy skills (enatktype)
    public static short[] targetList;
    public static short[] skillType;
    public static short[] skillRange;
    // weapon table
    public static short[] weaponTypes;
    public static String[] weaponNames;
    public static byte[] weaponDamages;
    public static short[] weaponRanges;
    public static byte[] weaponAmmo;
    public static byte[][] weaponCodesA;
    public static short[] weaponDelays;
    public static short[][] weaponCodesB;
    public static short[] weaponReloads;
    public static byte[] weaponPrices;
    public static short[] weaponSpeeds;
    public static byte[] weaponClips;
    public static String[] weaponSounds;
    public static short[] weaponIconIds;
    public static short[] weaponBullets;
    public static String[] weaponEffects;
    public static String[] weaponImages;
    public static short[] weaponFlags;
    // ammo table
    public static short[] ammoTypes;
    public static short[] ammoCounts;
    public static byte[] ammoPrices;
    public static short[] ammoNames;
    public static short[] ammoIcons;
    public static String[] ammoImageNames;
    public static byte[][] ammoFrames;
    public static short[] ammoMax;
    public static String[] ammoEffectNames;
    public static String[] ammoSoundNames;
    public static String[] ammoDescs;
    public static short[] ammoDamages;
    public static short[] ammoSpeeds;
    // hit effects (beatkeffect): effect id and animation file
    public static short[] positions;
    public static String[] pathNames;
    // item table; types is the weapon class of weapon items (1 melee, 2 firearm)
    public static short[] itemIds;
    public static String[] itemNames;
    public static byte[][] itemEffects;
    public static short[] itemPrices;
    public static byte[] itemTypes;
    public static byte[][] itemIcons;
    public static short[] itemWeights;
    public static String[] itemDescriptions;
    // icon images (imgicon)
    public static byte[] iconKeys;
    public static String[] iconNames;
    public static String[] iconNamesAlt;
    public static byte[] iconSizes;
    // avatars (avicon)
    public static byte[] aviconIds;
    public static String[] aviconNames;
    // enemy attacks (enemyatk)
    public static short[] enemyAtkIds;
    public static byte[] enemyAtkPowers;
    public static byte[] enemyAtkRanges;
    public static short[][] enemyAtkCodes;
    public static short[][] enemyAtkSteps;
    public static byte[][] enemyAtkDelays;
    public static byte[] enemyAtkCosts;
    public static short[][] enemyAtkTargets;
    public static byte[][] enemyAtkTimes;
    // SMS purchase rows
    public static short[] smsIds;
    public static String[] smsTexts;
    public static String[] smsSenders;
    public static short[] smsTimes;
    public static String[] smsNames;
    public static String[] smsCodes;
    /**
     * Whole uiPos.txt text, set by loadPositions and null until that call; readPosition searches
     * this string again on every lookup instead of caching blocks.
     */
    private static String uiPositionsText;

    /**
     * Linear search that returns the position of the first element equal to needle, or -1 when
     * values is null or holds no match. Each byte is widened to int with sign extension before the
     * compare, so a stored 0xFF byte matches needle -1 and never 255. Example: values {4, 9, 9}
     * with needle 9 returns 1.
     */
    public static short indexOfByte(byte[] values, int needle) {
        short index = 0;

        // The null test sits in the loop condition, so a null array ends the loop at once and
        // falls through to the -1 result.
        for (; values != null && index < values.length; ++index) {
            if (values[index] == needle) {
                return index;
            }
        }

        // -1 is never a valid position, so callers can treat it as "not found".
        return -1;
    }

    /**
     * Same first-match scan as indexOfByte, for short arrays. The short element widens to int, so
     * only needles in the signed short range can match; 40000, for example, never does.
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
     * Reads /data/uiPos.txt through Config.readText and keeps the text for later readPosition
     * calls; calling it again replaces the stored text.
     */
    public static void loadPositions() {
        uiPositionsText = Config.readText("/data/uiPos.txt");
    }

    /**
     * Returns the text between "<nodeName>:" and "<nodeName>End", the same marker pattern
     * MainScreen uses for chapter1 in chapter.txt. For node "menu" it takes what lies between
     * "menu:" and "menuEnd".
     */
    public static String readPosition(String nodeName) {
        return Config.between(uiPositionsText, nodeName + ":", nodeName + "End");
    }
}
