/*
 * Lays out a header row of a help button, three labels and a button, with a scroll view below it
 * that fills the remaining height. Views are scaled by 0.3 first. Each later view reads the
 * previous one's left and width, so the statements must keep this order.
 */
package miralin.b4a.km911alert.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_stations{

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
views.get("pnlab").vw.setWidth((int)((width - 0) * 1.0));
views.get("helpbutton").vw.setLeft((int)((0 + 0) * scale));
views.get("helpbutton").vw.setWidth((int)((0 + 40) * scale - (0 + 0) * scale));
// label1 runs from 40*scale to half the width. label2 runs from there to 80*scale short of the
// right edge, leaving 40*scale each for label3 and button1.
views.get("label1").vw.setLeft((int)((0 + 40) * scale));
views.get("label1").vw.setWidth((int)((0 + (width - 0) / 2.0) * 1.0 - (0 + 40) * scale));
views.get("label2").vw.setLeft((int)((0 + views.get("label1").vw.getLeft()) + views.get("label1").vw.getWidth()));
// Width 480 and scale 1 give label1 40..240, label2 240..400, label3 400..440 and button1
// 440..480.
views.get("label2").vw.setWidth((int)((0 + (width - 0)) * 1.0 - 80 * scale - (0 + views.get("label1").vw.getLeft() + views.get("label1").vw.getWidth())));
views.get("label3").vw.setLeft((int)((0 + views.get("label2").vw.getLeft()) + views.get("label2").vw.getWidth()));
views.get("label3").vw.setWidth((int)((0 + views.get("label2").vw.getLeft() + views.get("label2").vw.getWidth() + 40 * scale) - (0 + views.get("label2").vw.getLeft() + views.get("label2").vw.getWidth())));
views.get("button1").vw.setLeft((int)((0 + views.get("label3").vw.getLeft()) + views.get("label3").vw.getWidth()));
views.get("button1").vw.setWidth((int)((0 + views.get("label3").vw.getLeft() + views.get("label3").vw.getWidth() + 40 * scale) - (0 + views.get("label3").vw.getLeft() + views.get("label3").vw.getWidth())));
// The left and width of scrollview1 are raw pixels with no scale, spanning the full width. Its top
// follows label1's bottom, and its height runs to the bottom.
views.get("scrollview1").vw.setLeft((int)((0 + 0)));
views.get("scrollview1").vw.setWidth((int)((0 + width - 0)));
views.get("scrollview1").vw.setTop((0 + views.get("label1").vw.getTop()) + views.get("label1").vw.getHeight());
views.get("scrollview1").vw.setHeight((int)((0 + height - (0 + views.get("label1").vw.getTop() + views.get("label1").vw.getHeight())) * 1.0));
}
}
