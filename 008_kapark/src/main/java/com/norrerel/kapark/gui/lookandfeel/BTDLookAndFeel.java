/*
 * Paints a custom vertical scrollbar as a lightened rounded bar inside a fixed 27-pixel right
 * gutter, and reports zero horizontal scrollbar height. The public draw method turns the visible
 * ratio into pixels before calling the shared drawing helper.
 */
package com.norrerel.kapark.gui.lookandfeel;

import com.sun.lwuit.Component;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.plaf.DefaultLookAndFeel;

public class BTDLookAndFeel extends DefaultLookAndFeel {

	private static final int BASE_SIDE_GAP = 27;

	private void drawScrollImpl(Graphics g, Component c, float offsetRatio, int blockSize, boolean vertical) {

		int componentY = c.getY();
		int componentWidth = c.getWidth();
		int componentHeight = c.getHeight();

		int componentPadding = c.getStyle().getPadding(Component.RIGHT);

		// Left edge of the gutter, found by removing the scroll width and right padding, so the
		// bar width works out to 15 plus the padding.
		int componentContentRightLimit = componentWidth - BASE_SIDE_GAP - componentPadding;

		int offset = (int)(componentHeight * offsetRatio);

		int barMarginX = 3 * 2;

		int barX = componentContentRightLimit + barMarginX;
		int barY = componentY + 2 + offset;

		// l'altezza è modulata sulla dimensione del blocco
		int barWidth = componentWidth - componentContentRightLimit - (barMarginX * 2);
		// Scales the track (height less 4) by the block size: a height of 200 and a block of 50
		// give 196*50/200 = 49 pixels.
		int barHeight = (componentHeight - (2 * 2)) * blockSize / componentHeight;

		g.setColor(c.getStyle().getBackgroundGradientEndColor());
		g.lighterColor(100 / 3);
		g.fillRoundRect(barX, barY, barWidth, barHeight, 10, 10);

	}

	public void drawVerticalScroll(Graphics g, Component c, float offsetRatio, float blockSizeRatio) {
		int blockSize = (int)(c.getHeight() * blockSizeRatio);
		drawScrollImpl(g, c, offsetRatio, blockSize, true);
	}

	public int getVerticalScrollWidth() {
		return BASE_SIDE_GAP;
	}

	public int getHorizontalScrollHeight() {
		return 0;
	}
}
