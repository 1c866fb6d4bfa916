/*
 * Resizes all views in the supplied map by setting LayoutBuilder's static scale rate to 0.3, then
 * calling scaleAll.
 */
package pritania.heic.to.jpg.png.free.converter.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LayoutScaleTwo {

    public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int Width, int Height, float Scale) {
        //Scaling rate of 30%
        LayoutBuilder.setScaleRate(0.3d);
        // Order matters here, since the rate is static and shared, and scaleAll should see the 0.3
        // just set.
        LayoutBuilder.scaleAll(views);
    }
}
