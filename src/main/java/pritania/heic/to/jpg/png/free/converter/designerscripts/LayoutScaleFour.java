/*
 * Scales all views in the given map by first setting LayoutBuilder's shared static scale rate to
 * 0.3, then calling scaleAll.
 */
package pritania.heic.to.jpg.png.free.converter.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LayoutScaleFour {

    public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int Width, int Height, float Scale) {
        //Scaling rate of 30%
        LayoutBuilder.setScaleRate(0.3d);
        // Runs after setScaleRate, so that the scaling uses 0.3 and not a rate left by an earlier
        // static call.
        LayoutBuilder.scaleAll(views);
    }
}
