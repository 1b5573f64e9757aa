// The item and ingredient tables (/bin/item.txt) and the player: exp and what the bag holds, a new
// player's read from /bin/player.txt.
public final class PlayerData {
	public static int playerExp;
	public static String[] itemNames;
	public static String[] itemDescs;
	// {picture index, frame count} of each row
	public static byte[][] itemSprites;
	public static String[] ingredientNames;
	public static String[] ingredientDescs;
	public static byte[][] ingredientSprites;
	private static short[] itemIds;
	private static short[] ingredientIds;
	// how many of each row the bag holds
	static int[] itemCounts;
	private static int[] ingredientCounts;

	public static void load() {
		try {
			// Both tables: id, name, description, picture index, frame count.
			String text = Util.readTextResource("/bin/item.txt");
			// Util gives null when the item: line is absent; any exception here is caught below
			// and leaves later tables unset.
			String[][] rows = Util.splitRecords(text, "item:", "end", null, "\t");
			itemIds = ids(rows);
			itemNames = column(rows, 1);
			itemDescs = column(rows, 2);
			itemSprites = sprites(rows);
			itemCounts = new int[rows.length];
			// Reads the same text again, this time the ingredient: block, so each table keeps its
			// own row order.
			rows = Util.splitRecords(text, "ingredient:", "end", null, "\t");
			ingredientIds = ids(rows);
			ingredientNames = column(rows, 1);
			ingredientDescs = column(rows, 2);
			ingredientSprites = sprites(rows);
			ingredientCounts = new int[rows.length];
			// exp, then the held ingredients as "id,qty|id,qty"
			String[] player = Util.splitRecords(Util.readTextResource("/bin/player.txt"), "player:", "end", null, "\t")[0];
			playerExp = Util.parseShort(player[0]);
			short[][] held = Util.splitPairs(player[1], "|", ",");
			for (int i = 0; i < held.length; ++i) {
				// Each held id is turned into its ingredient row, so every held id has to appear
				// in the ingredient table.
				ingredientCounts[ingredientIndex(held[i][0])] = held[i][1];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps row order, so a row's index lines up with its name, description, sprite and count
	 * arrays.
	 */
	private static short[] ids(String[][] rows) {
		short[] out = new short[rows.length];
		for (int i = 0; i < rows.length; ++i) {
			out[i] = Util.parseShort(rows[i][0]);
		}
		return out;
	}

	private static String[] column(String[][] rows, int field) {
		String[] out = new String[rows.length];
		for (int i = 0; i < rows.length; ++i) {
			out[i] = rows[i][field];
		}
		return out;
	}

	/**
	 * Columns 3 and 4 hold the picture index and the frame count.
	 */
	private static byte[][] sprites(String[][] rows) {
		byte[][] out = new byte[rows.length][];
		for (int i = 0; i < rows.length; ++i) {
			out[i] = new byte[] {Util.parseByte(rows[i][3]), Util.parseByte(rows[i][4])};
		}
		return out;
	}

	/**
	 * Searches in order and returns the first match, so with duplicate ids the earlier row wins;
	 * returns -1 when no row matches.
	 */
	private static short find(short[] ids, int id) {
		for (short i = 0; i < ids.length; ++i) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public static short itemIndex(int id) {
		return find(itemIds, id);
	}

	public static short ingredientIndex(int id) {
		return find(ingredientIds, id);
	}

	/**
	 * The id has to be in the item table, since -1 is not a valid array index.
	 */
	public static void addItem(int id, int count) {
		itemCounts[itemIndex(id)] += count;
	}

	public static int ingredientCount(int id) {
		return ingredientCounts[ingredientIndex(id)];
	}

	/**
	 * Subtracts with no floor, so a qty above the held count leaves a negative count.
	 */
	public static void consumeIngredient(int id, int qty) {
		ingredientCounts[ingredientIndex(id)] -= qty;
	}
}
