/*
 * Draws and drives a pill-crafting screen. Pills are loaded once from a text resource into static
 * parallel arrays, and the screen shows a pill list, the selected pill's experience requirement
 * and description, a craft count, an ingredient list with owned and needed amounts, and a confirm
 * button. init must run before render or handleKey, because it loads the images, fills the pill
 * list and builds the ingredient list. handleKey moves between the four panelMode states, and
 * render reads the same fields (selectedPill, craftCount, panelMode) to choose what to draw and
 * which hint to show. render also sets messageColor, which handleKey later reads to decide whether
 * the player may leave the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PillCraftPanel {
	/**
	 * Marks a met requirement; render stores it in messageColor, and in list mode handleKey treats
	 * that value as permission to move on to count selection.
	 */
	private static final int ENOUGH_COLOR = 0x048201;
	private static final int FLAG_ALCHEMY_LIST = 0;
	private static final int FLAG_ALCHEMY_COUNT = 1;

	private short panelX = 0;
	private short panelY = 0;
	private short listWidth = 0;
	private short listHeight = 0;
	private short padding = 0;
	// 0 = pill list, 1 = count selection, 2 = ingredient list, 3 = confirm button
	private byte panelMode;
	private short selectedPill = 0;
	/**
	 * Holds the pill-list cursor while the later modes hide it by setting it to -1; going back
	 * restores it.
	 */
	private short savedListIndex = -1;
	/**
	 * Starts at 1 and never drops below it; RIGHT raises it only when the stock covers one more
	 * craft.
	 */
	private byte craftCount = 1;
	private String[] descriptionLines;
	private TextBox descriptionBox;
	private Image pillImage;
	private Image buttonImage;
	private ItemList pillList;
	private ItemList ingredientList;
	private int messageColor;
	/**
	 * Parallel static arrays indexed by a pill's position in the resource file, so every panel
	 * instance shares one copy.
	 */
	private static short[] pillIds;
	private static short[] pillItemIds;
	/**
	 * Each row pillRecipes[i][k] is a pair {ingredient id, amount needed per pill}.
	 */
	private static short[][][] pillRecipes;
	private static byte[] pillTiers;
	/**
	 * Element [0] is the experience needed to craft; element [1] is the limit at or above which
	 * crafting grants no more experience.
	 */
	private static short[][] pillExpRequirements;
	private static byte[] pillExpGains;

	/**
	 * Layout is recomputed every frame from the screen size; e.g. screenWidth 240 with panelStart
	 * 0 gives panelX 25 and listWidth 190.
	 */
	public final void render(Graphics g, int panelStart, int y, int lineY, int clipW, int listAreaHeight, int bottomMargin) {
		panelX = (short) (panelStart + GameConfig.settings.screenWidth * 5 / 48);
		panelY = (short) (y + GameConfig.settings.screenHeight / 16);
		listWidth = (short) (GameConfig.settings.screenWidth - 2 * panelX);
		listHeight = (short) (listAreaHeight - 2 * GameConfig.settings.screenHeight / 16);
		padding = (short) (GameConfig.settings.screenHeight / 64);
		StringBuffer hint = new StringBuffer();
		if (pillList != null) {
			UiDraw.drawList(g, pillList, panelX, panelY, listWidth, listHeight, 10 * Painter.unit);
		}
		if (pillExpRequirements != null) {
			// With enough experience, the hint also depends on whether the stock covers the
			// current craftCount, not just a single pill.
			if (PlayerData.playerExp >= pillExpRequirements[this.selectedPill][0]) {
				this.messageColor = ENOUGH_COLOR;
				if (!hasEnoughIngredients(this.selectedPill, this.craftCount)) {
					hint.append("材料不足，无法炼制此丹药，按方向键选择其它丹药");
				} else if (panelMode == FLAG_ALCHEMY_LIST) {
				    hint.append("按").append(UiDraw.keyLabel(0)).append("选择数量，按方向键选择其它丹药");
				}
			} else {
				this.messageColor = 12982296;
				hint.append("炼丹经验不足，无法炼制此丹药");
			}
			// The text sits centred just above lineY.
			Util.drawString(g, new StringBuffer().append("炼丹经验/所需经验：").append(PlayerData.playerExp).append("/").append(pillExpRequirements[this.selectedPill][0]).toString(),
					GameConfig.settings.screenWidth / 2, lineY - 2, this.messageColor, 16315630, Graphics.HCENTER | Graphics.BOTTOM);
		}
		// Wrapping the description is done only when the box is null; handleKey clears it whenever
		// the selected pill changes.
		if (descriptionBox == null) {
			descriptionBox = new TextBox();
			descriptionBox.setPosition(this.panelX + 5, lineY + this.padding);
			descriptionBox.setSize(listWidth, Util.lineHeight << 1);
			descriptionLines = Util.wrapText(PlayerData.itemDescs[PlayerData.itemIndex(pillItemIds[this.selectedPill])], listWidth);
			for (byte line = 0; line < descriptionLines.length; ++line) {
				descriptionBox.addLine(descriptionLines[line], null, 3618615);
			}
		}
		this.descriptionBox.paint(g, 0, 0);
		Painter.drawBar(g, UiDraw.iconSize + 10, lineY + (this.padding << 1) + (Util.lineHeight << 1), GameConfig.settings.screenWidth - (UiDraw.iconSize + 10 << 1));
		// The count sits to the right of the pill image, on the row below the divider bar.
		int countX = this.panelX + this.pillImage.getWidth() + 5;
		int countY = lineY + this.padding * 3 + (Util.lineHeight << 1);
		g.drawImage(this.pillImage, this.panelX, countY, Graphics.TOP | Graphics.LEFT);
		if (panelMode != FLAG_ALCHEMY_LIST) {
			// The count is shown in every mode except the pill list.
			Util.drawCounter(g, this.craftCount, countX + ArrowImages.arrowImage.getWidth() / 2 + 2, countY + 2, Painter.digitImage, Painter.digitWidth, Painter.digitHeight, Graphics.TOP | Graphics.LEFT);
			if (panelMode == FLAG_ALCHEMY_COUNT) {
				// The arrow image holds two frames side by side. Frame 0 is anchored TOP|LEFT
				// left of the count, and frame 1 is anchored TOP|RIGHT past the digits.
				Util.drawImageRegion(g, ArrowImages.arrowImage, ArrowImages.arrowImage.getWidth() / 2, ArrowImages.arrowImage.getHeight(), 0, countX - GameConfig.settings.margin, countY,
						Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
				Util.drawImageRegion(g, ArrowImages.arrowImage, ArrowImages.arrowImage.getWidth() / 2, ArrowImages.arrowImage.getHeight(), 1,
						countX + ArrowImages.arrowImage.getWidth() + Painter.countWidth(craftCount) * Painter.digitWidth + 4 + GameConfig.settings.margin, countY, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_NONE);
				hint.append("按左右键选择炼制的数量，按左软键确认，按右软键返回");
			} else if (panelMode == 2) {
				// In ingredient mode the hint becomes the highlighted ingredient's name and
				// description, looked up by the id stored in the list row.
				short ingredientIdx = PlayerData.ingredientIndex(this.ingredientList.selectedId());
				hint.append(PlayerData.ingredientNames[ingredientIdx]).append("：").append(PlayerData.ingredientDescs[ingredientIdx]);
			} else if (panelMode == 3) {
				hint.append("按左软键确认，按右软键返回炼丹选择列表");
			}
		}
		short ingredientListH = (short) (listHeight + this.padding);
		short ingredientListY = (short) (countY + this.padding / 2 + this.pillImage.getHeight());
		if (ingredientList != null) {
			UiDraw.drawList(g, ingredientList, panelX, ingredientListY, listWidth, ingredientListH, 10 * Painter.unit);
		}
		// The button image holds two frames stacked vertically; frame 0 is drawn while the confirm
		// button has focus, frame 1 otherwise.
		if (panelMode == 3) {
			Util.drawImageRegion(g, buttonImage, buttonImage.getWidth(), buttonImage.getHeight() / 2, 0,
					(GameConfig.settings.screenWidth - this.buttonImage.getWidth()) / 2,
					GameConfig.settings.screenHeight - bottomMargin - this.buttonImage.getHeight() / 2 - (this.padding << 1), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
		} else {
			Util.drawImageRegion(g, buttonImage, buttonImage.getWidth(), buttonImage.getHeight() / 2, 1,
					(GameConfig.settings.screenWidth - this.buttonImage.getWidth()) / 2,
					GameConfig.settings.screenHeight - bottomMargin - this.buttonImage.getHeight() / 2 - (this.padding << 1), Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
		}
		// The hint is drawn last, after every branch above has had its chance to append to it.
		UiDraw.drawText(g, hint.toString(), clipW);
		UiDraw.endFrame(g);
	}

	public final void handleKey(int keyCode) {
		// Back from the list resets the selection and sets focusState to 1; from any other mode it
		// restores the list cursor, resets the count and returns to the list.
		if (keyCode == KeyCodes.keyBack) {
			if (panelMode == FLAG_ALCHEMY_LIST) {
				this.selectedPill = 0;
				UiDraw.focusState = 1;
				return;
			}
			this.pillList.cursor = this.savedListIndex;
			this.ingredientList.cursor = -1;
			this.craftCount = 1;
			panelMode = FLAG_ALCHEMY_LIST;
		} else if (keyCode == Canvas.UP) {
			if (panelMode == FLAG_ALCHEMY_LIST) {
				// The list cursor wraps; with 5 pills, UP at 0 goes to 4. Changing the pill forces
				// the description and ingredient list to rebuild.
				if (pillList.cursor > 0) {
					--pillList.cursor;
				} else {
					pillList.cursor = (byte) (pillList.count() - 1);
				}
				this.selectedPill = findPillIndex(pillList.selectedId());
				descriptionBox = null;
				refreshIngredients(this.selectedPill);
				return;
			}

			// Outside the list, UP cycles count → confirm → last ingredient → … → first ingredient
			// → count; DOWN walks the same ring the other way.
			if (panelMode == FLAG_ALCHEMY_COUNT) {
				panelMode = 3;
			} else if (panelMode == 3) {
				ingredientList.cursor = (short)(ingredientList.count() - 1);
				panelMode = 2;
			} else if (panelMode == 2) {
				if (ingredientList.cursor > 0) {
					--ingredientList.cursor;
				} else {
					ingredientList.cursor = -1;
					panelMode = FLAG_ALCHEMY_COUNT;
				}
			}

		} else if (keyCode == Canvas.DOWN) {
			if (panelMode == FLAG_ALCHEMY_LIST) {
				// Mirrors UP: past the last pill the cursor wraps to 0.
				if (pillList.cursor < pillList.count() - 1) {
					++pillList.cursor;
				} else {
					pillList.cursor = 0;
				}
				selectedPill = findPillIndex(pillList.selectedId());
				descriptionBox = null;
				refreshIngredients(selectedPill);
				return;
			}

			if (panelMode == FLAG_ALCHEMY_COUNT) {
				ingredientList.cursor = 0;
				panelMode = 2;
			} else if (panelMode == 2) {
				if (ingredientList.cursor < ingredientList.count() - 1) {
					++ingredientList.cursor;
				} else {
					ingredientList.cursor = -1;
					panelMode = 3;
				}
			} else if (panelMode == 3) {
				panelMode = FLAG_ALCHEMY_COUNT;
			}

		} else if (keyCode == KeyCodes.keyConfirm || keyCode == Canvas.FIRE) {
			if (panelMode == FLAG_ALCHEMY_LIST) {
				// This relies on the messageColor set by the last render, so confirm reflects what
				// was drawn on screen.
				if (messageColor == ENOUGH_COLOR) {
					if (!hasEnoughIngredients(selectedPill, craftCount)) {
						GameConfig.settings.showMessage("材料不足，无法炼制此丹药！", (byte) 0, 0);
						return;
					}
					// Remember where the list was so that back can return to it, then hide the
					// list cursor while the lower controls have focus.
					savedListIndex = pillList.cursor;
					pillList.cursor = -1;
					panelMode = FLAG_ALCHEMY_COUNT;
				} else if (messageColor == 12982296) {
					GameConfig.settings.showMessage("炼丹经验不足，无法炼制此丹药！", (byte) 0, 0);
					return;
				}
			} else if (panelMode == FLAG_ALCHEMY_COUNT || panelMode == 2) {
				if (ingredientList.cursor != -1) {
					ingredientList.cursor = -1;
				}

				panelMode = 3;
			} else if (panelMode == 3) {
				// Crafting consumes amount × count of each ingredient; e.g. 3 per pill with
				// craftCount 2 takes 6.
				short[][] ingredients = pillRecipes[selectedPill];

				for (short k = 0; k < ingredients.length; ++k) {
					PlayerData.consumeIngredient(ingredients[k][0], ingredients[k][1] * craftCount);
				}

				PlayerData.addItem(pillItemIds[selectedPill], craftCount);
				String message = null;
				// Experience is granted only while below the limit in [1], so one craft can still
				// push it past that limit; e.g. gain 5 with count 3 adds 15.
				if (PlayerData.playerExp < pillExpRequirements[selectedPill][1]) {
					PlayerData.playerExp += pillExpGains[selectedPill] * craftCount;
					message = new StringBuffer().append("恭喜您,炼丹成功,炼丹经验+").append(pillExpGains[selectedPill] * craftCount).append(",获得“")
							.append(PlayerData.itemNames[PlayerData.itemIndex(pillItemIds[selectedPill])]).append("”x ")
							.append(craftCount).append(",请在道具背包中查看").toString();
				} else {
					message = new StringBuffer().append("恭喜您,炼丹成功,人物经验达此丹药炼丹经验限制,获得“")
							.append(PlayerData.itemNames[PlayerData.itemIndex(pillItemIds[selectedPill])]).append("”x")
							.append(craftCount).append(",请在道具背包中查看").toString();
				}

				GameConfig.settings.showMessage(message, (byte) 0, 0);
				// After crafting, the panel returns to the first pill with count 1 and rebuilds
				// its ingredient rows against the reduced stock.
				selectedPill = 0;
				pillList.cursor = 0;
				ingredientList.cursor = -1;
				craftCount = 1;
				descriptionBox = null;
				refreshIngredients(selectedPill);
				panelMode = FLAG_ALCHEMY_LIST;
			}
		} else if (keyCode == Canvas.LEFT) {
			if (panelMode == FLAG_ALCHEMY_COUNT && craftCount > 1) {
				--craftCount;
				refreshIngredients(selectedPill);
			}
		} else if (keyCode == Canvas.RIGHT && panelMode == FLAG_ALCHEMY_COUNT && hasEnoughIngredients(selectedPill, (byte) (craftCount + 1))) {
			++craftCount;
			refreshIngredients(selectedPill);
		}
	}

	/**
	 * Splits records between "pill:" and "end" into tab-separated fields: id, item id, recipe
	 * pairs ("|" between pairs, "," inside), tier, the two experience values, and experience gain.
	 * An exception is only printed, so the arrays can be left partly filled.
	 */
	private static void loadPillData() {
		try {
			if (pillIds == null) {
				String pillText = Util.readTextResource("/bin/pill.txt");
				String[][] pills = Util.splitRecords(pillText, "pill:", "end", null, "\t");
				if (pills != null) {
					pillRecipes = new short[pills.length][][];
				}

				for (int i = 0; pills != null && i < pills.length; ++i) {
					pillIds = Util.appendShort(pillIds, Util.parseShort(pills[i][0]));
					pillItemIds = Util.appendShort(pillItemIds, Util.parseShort(pills[i][1]));
					pillRecipes[i] = Util.splitPairs(pills[i][2], "|", ",");
					pillTiers = Util.appendByte(pillTiers, Util.parseByte(pills[i][3]));
					pillExpRequirements = Util.appendRow(pillExpRequirements, Util.parseShortArray(pills[i][4], ","));
					pillExpGains = Util.appendByte(pillExpGains, Util.parseByte(pills[i][5]));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void init() {
		pillImage = Painter.loadImage(pillImage, "/sys/s_w22.png");
		buttonImage = Painter.loadImage(buttonImage, "/sys/s_w18.png");
		ArrowImages.arrowImage = Painter.loadImage(ArrowImages.arrowImage, "/sys/arrow05.png");
		if (pillIds == null) {
			loadPillData();
		}

		if (pillList == null) {
			pillList = new ItemList();
			pillList.style = Constants.listStyle;
			pillList.scroll = 0;
		} else {
			pillList.clear();
		}

		// Each row takes the item's sprite; itemSprites gives an image index and a frame count,
		// and the last frame index is one less than that count. The row id is the item id, which
		// findPillIndex maps back to a pill index.
		for (short i = 0; pillIds != null && i < pillIds.length; ++i) {
			short itemIdx = PlayerData.itemIndex(pillItemIds[i]);
			byte imageIdx = PlayerData.itemSprites[itemIdx][0];
			Image itemImg = ImageCache.getImage(imageIdx);
			byte frameW = ImageCache.getFrameSize(imageIdx)[0];
			byte frameH = ImageCache.getFrameSize(imageIdx)[1];
			byte maxFrame = (byte) (PlayerData.itemSprites[itemIdx][1] - 1);
			pillList.add(PlayerData.itemNames[itemIdx], itemImg, frameW, frameH, maxFrame, pillItemIds[i], 1, 16315630);
		}

		if (pillList.count() > 0) {
			pillList.cursor = 0;
		}

		// selectedPill survives between init calls, so the ingredient list matches the previous
		// pill even though the list cursor is set to 0.
		refreshIngredients(selectedPill);
		panelMode = FLAG_ALCHEMY_LIST;
	}

	/**
	 * Rebuilds the ingredient rows for one recipe. Each row shows owned/per-pill amounts, but its
	 * color compares the owned count with amount × craftCount; e.g. owning 4 with 3 needed and
	 * count 2 needs 6, so the row gets the shortage color while still reading "4/3".
	 */
	private void refreshIngredients(int recipeIdx) {
		if (pillIds == null) {
			loadPillData();
		}

		if (ingredientList == null) {
			ingredientList = new ItemList();
			ingredientList.style = Constants.listStyle;
			ingredientList.scroll = 0;
		} else {
			ingredientList.clear();
		}

		short[][] ingredients = null;
		if (pillRecipes != null) {
			ingredients = pillRecipes[recipeIdx];
		}

		for (short i = 0; ingredients != null && i < ingredients.length; ++i) {
			short ingIdx = PlayerData.ingredientIndex(ingredients[i][0]);
			byte imageIdx = PlayerData.ingredientSprites[ingIdx][0];
			Image itemImg = ImageCache.getImage(imageIdx);
			byte frameW = ImageCache.getFrameSize(imageIdx)[0];
			byte frameH = ImageCache.getFrameSize(imageIdx)[1];
			byte maxFrame = (byte) (PlayerData.ingredientSprites[ingIdx][1] - 1);
			if (PlayerData.ingredientCount(ingredients[i][0]) >= ingredients[i][1] * this.craftCount) {
				ingredientList.add(new StringBuffer().append(PlayerData.ingredientNames[ingIdx]).append("   ")
						.append(PlayerData.ingredientCount(ingredients[i][0])).append("/")
						.append(ingredients[i][1]).toString(), itemImg, frameW, frameH, maxFrame, ingredients[i][0], 1, ENOUGH_COLOR);
			} else {
				ingredientList.add(new StringBuffer().append(PlayerData.ingredientNames[ingIdx]).append("   ")
						.append(PlayerData.ingredientCount(ingredients[i][0])).append("/")
						.append(ingredients[i][1]).toString(), itemImg, frameW, frameH, maxFrame, ingredients[i][0], 1, 12982296);
			}
		}

	}

	/**
	 * Returns false at the first ingredient that falls short for count pills; a recipe with no
	 * ingredients passes.
	 */
	private static boolean hasEnoughIngredients(int recipeIdx, byte count) {
		short[][] ingredients = pillRecipes[recipeIdx];

		for (short i = 0; i < ingredients.length; ++i) {
			if (PlayerData.ingredientCount(ingredients[i][0]) < ingredients[i][1] * count) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Linear scan from the start in which the last match wins. It returns -1 when itemId is not
	 * positive or no pill uses that item.
	 */
	private static short findPillIndex(int itemId) {
		if (pillItemIds == null) {
			loadPillData();
		}

		short found = -1;

		for (int i = 0; itemId > 0 && pillItemIds != null && i < pillItemIds.length; ++i) {
			if (pillItemIds[i] == itemId) {
				found = (short) i;
			}
		}

		return found;
	}
}
