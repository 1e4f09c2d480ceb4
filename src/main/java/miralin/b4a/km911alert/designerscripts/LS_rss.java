/*
 * Applies a 0.3 scale rate to all views, then widens the view keyed pnlab to the full passed
 * width.
 */
package miralin.b4a.km911alert.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_rss{

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
views.get("pnlab").vw.setWidth((int)((width - 0) * 1.0));
}
}
