/*
 * List whose drag handler sets the scroll offset in proportion to the pointer's height within the
 * list, with smooth scrolling turned off.
 */
package com.norrerel.kapark.gui.list;

import com.sun.lwuit.Image;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListModel;

public class ScrollableList extends List {

  // scrolling list handle
  private final Image barHandle = Image.createImage(1, 1);

  public ScrollableList(ListModel model) {

    super(model);
    setSmoothScrolling(false);
    setScrollAnimationSpeed(500);
  }

  @Override
  public void pointerDragged(int x, int y) {

    float scrollH = getScrollDimension().getHeight() + barHandle.getHeight();
    // Pointer y relative to the list top, less the current scroll, as a fraction of the visible
    // height.
    float ratio =  ((float) y - getAbsoluteY() - getScrollY()) / getHeight();
    setScrollY((int) (scrollH * ratio));
    repaint();
  }
}
