/*
 * Places a row of five buttons under the view keyed pnlab and fills the rest of the screen with
 * customview1. After all views are scaled by 0.3, the buttons are placed left to right. Each
 * button reads its neighbour's freshly set left and width, so the statements must keep this order.
 */
package miralin.b4a.km911alert.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_main{

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
views.get("pnlab").vw.setWidth((int)((width - 0) * 1.0));
views.get("button3").vw.setLeft((int)((0 + 0) * scale));
views.get("button3").vw.setWidth((int)((0 + 40) * scale - (0 + 0) * scale));
// Each following button starts 1*scale before the previous button's right edge, so neighbours
// overlap by one scaled unit. The width expression reduces to 57*scale, e.g. 57 px at scale 1.
views.get("button4").vw.setLeft((int)((0 + views.get("button3").vw.getLeft() + views.get("button3").vw.getWidth()) - (1 + 0) * scale));
views.get("button4").vw.setWidth((int)((0 + views.get("button3").vw.getLeft() + views.get("button3").vw.getWidth() + 56 * scale) - (0 + views.get("button3").vw.getLeft() + views.get("button3").vw.getWidth() - (1 + 0) * scale)));
views.get("button5").vw.setLeft((int)((0 + views.get("button4").vw.getLeft() + views.get("button4").vw.getWidth()) - (1 + 0) * scale));
views.get("button5").vw.setWidth((int)((0 + views.get("button4").vw.getLeft() + views.get("button4").vw.getWidth() + 56 * scale) - (0 + views.get("button4").vw.getLeft() + views.get("button4").vw.getWidth() - (1 + 0) * scale)));
views.get("button2").vw.setLeft((int)((0 + views.get("button5").vw.getLeft() + views.get("button5").vw.getWidth()) - (1 + 0) * scale));
// button2 and button1 each take half of what is left after 140*scale, plus the one-unit overlap:
// width 400 and scale 1 give (400-140)/2+1 = 131, truncated by the int cast.
views.get("button2").vw.setWidth((int)((0 + views.get("button5").vw.getLeft() + views.get("button5").vw.getWidth() + (width - (0 + 140) * scale) / 2) - (0 + views.get("button5").vw.getLeft() + views.get("button5").vw.getWidth() - (1 + 0) * scale)));
views.get("button1").vw.setLeft((int)((0 + views.get("button2").vw.getLeft() + views.get("button2").vw.getWidth()) - (1 + 0) * scale));
views.get("button1").vw.setWidth((int)((0 + views.get("button2").vw.getLeft() + views.get("button2").vw.getWidth() + (width - (0 + 140) * scale) / 2) - (0 + views.get("button2").vw.getLeft() + views.get("button2").vw.getWidth() - (1 + 0) * scale)));
// Only button1 to button3 get an explicit top, just below pnlab, whose top and height come from
// the earlier scaling.
views.get("button1").vw.setTop((0 + views.get("pnlab").vw.getTop()) + views.get("pnlab").vw.getHeight());
views.get("button2").vw.setTop((0 + views.get("pnlab").vw.getTop()) + views.get("pnlab").vw.getHeight());
views.get("button3").vw.setTop((0 + views.get("pnlab").vw.getTop()) + views.get("pnlab").vw.getHeight());
views.get("customview1").vw.setLeft((int)((0 + 0) * scale));
views.get("customview1").vw.setWidth((int)((0 + width) * 1.0 - (0 + 0) * scale));
// This reads button1's top, which is set above. customview1 spans from button1's bottom edge down
// to the given height.
views.get("customview1").vw.setTop((0 + views.get("button1").vw.getTop()) + views.get("button1").vw.getHeight());
views.get("customview1").vw.setHeight((int)((0 + height - (0 + views.get("button1").vw.getTop() + views.get("button1").vw.getHeight())) * 1.0));
}
}
