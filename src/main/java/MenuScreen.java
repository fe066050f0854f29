/*
 * Draws a three-row scrolling menu on a 96-pixel-wide screen: a centred title over a rule, then
 * the previous, selected and next entries, the soft-key labels and a scroll bar. The caller passes
 * the selected position and a byte array that maps positions to entries of items. drawMenu draws
 * only after setVisible(true) and when the count is positive.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {

	public MenuScreen(String[] items) {
		this.items = items;
		title = "Main menu";
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return this.visible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * anIndex and itemsCount refer to positions in anItems, and each row shows
	 * items[anItems[position]], so itemsCount must not exceed anItems.length.
	 */
	void drawMenu(Graphics g, byte anIndex, byte itemsCount, byte[] anItems) {
		if (itemsCount <= 0)
			return;
		if (visible) {
			Font titFont;
			int titWidth;
			int titLeft;
			int sbLeft;
			int sbWidth;
			int sbTop;
			int thumbSize;
			int thumbHeight;
			
			g.setColor(0xffffff);
			g.fillRect(0, 0, 96, 65);
			
			// titolo menu //
			g.setColor(0x88a0e0);
			titFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			g.setFont(titFont);
			g.fillRect(0, 3, 96, 2);
			// Trimming first strips the padding stored by the previous call, so repeated draws do
			// not keep widening the title.
			title = title.trim() + "  ";
			titWidth = 0;
			for (int chars = 0; chars < title.length(); chars++) {
				titWidth += titFont.stringWidth(title.substring(chars,
						chars + 1));
			}
			// Centring example: a width of 40 gives 48 - 20 = 28.
			titLeft = (96 / 2) - (titWidth / 2);
			g.setColor(0xffffff);
			// A white bar as wide as the title breaks the blue rule where the title sits.
			g.fillRect(titLeft, 3, titWidth, 2);
			g.setColor(0x000000);
			g
					.drawString(" " + title + " ", titLeft, 0,
							Graphics.TOP | Graphics.LEFT);
			prevIndex = anIndex - 1;
			currentIndex = anIndex;
			nextIndex = anIndex + 1;
			// Wrap-around: with anIndex 0 and itemsCount 5, prevIndex becomes 4 and nextIndex
			// becomes 1.
			if (prevIndex < 0) {
				prevIndex = itemsCount - 1;
			}
			if (nextIndex >= itemsCount) {
				nextIndex = 0;
			}

			// item precedente //
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			g.drawString(items[anItems[prevIndex]], 2, 12,
					Graphics.TOP | Graphics.LEFT);
			// item successivo //
			g.drawString(items[anItems[nextIndex]], 2, 42,
					Graphics.TOP | Graphics.LEFT);
			// elemento selezionato //
			g.setColor(0x0000ff);
			g.fillRect(1, 25, 91, 15);
			g.setColor(0xffffff);
			g.drawString(items[anItems[currentIndex]], 2, 27, Graphics.TOP
					| Graphics.LEFT);

			g.setColor(0x000000);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.drawString("Select", 2, 54, Graphics.TOP | Graphics.LEFT);
			g.drawString("Back", 70, 54, Graphics.TOP | Graphics.LEFT);

			// scroll bar
			thumbSize = 64 / anItems.length;
			sbLeft = 94;
			sbWidth = 2;
			// The thumb height is 64 divided by anItems.length. With 8 entries and currentIndex 2,
			// the thumb is 8 high and starts at y = 28.
			sbTop = 12 + currentIndex * thumbSize;
			thumbHeight = thumbSize;
			g.setColor(0x88a0e0);
			g.fillRect(sbLeft, 10, sbWidth, 44);
			g.setColor(0x0000ff);
			g.fillRect(sbLeft, sbTop, sbWidth, thumbHeight);
			g.setColor(0xffffff);
			// White rows just above and below the thumb set it apart from the track.
			g.fillRect(sbLeft, sbTop - 1, sbWidth, 1);
			g.fillRect(sbLeft, sbTop + thumbHeight, sbWidth, 1);
		} // end if visible
	} // end method

	/**
	 * indice del menu attualmente visiualizzato
	 */
	int currentIndex;
	/**
	 * indice del menu antecedente a quello corrente
	 */
	int prevIndex;
	/**
	 * indice del menu successivo a quello corrente
	 */
	int nextIndex;
	/**
	 * stato di visibilita' del menu
	 */
	boolean visible;
	String[] items;
	String title;
}
