/*
 * Scales every view in the given map by setting LayoutBuilder's shared scale rate to 0.3 and then
 * calling scaleAll.
 */
package pritania.heic.to.jpg.png.free.converter.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LayoutScaleThree {

    public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int Width, int Height, float Scale) {
        //Scaling rate of 30%
        LayoutBuilder.setScaleRate(0.3d);
        // Must follow setScaleRate, or the scaling would use whatever static rate another layout
        // script set before.
        LayoutBuilder.scaleAll(views);
    }
}
