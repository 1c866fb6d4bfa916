/*
 * Sets LayoutBuilder's static scale rate to 0.3, then passes every view in the given map to
 * scaleAll for resizing.
 */
package pritania.heic.to.jpg.png.free.converter.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LayoutScaleOne {

    public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int Width, int Height, float Scale) {
        //Scaling rate of 30%
        LayoutBuilder.setScaleRate(0.3d);
        // Called only after the rate is set, because the rate lives in static state shared across
        // layouts.
        LayoutBuilder.scaleAll(views);
    }
}
