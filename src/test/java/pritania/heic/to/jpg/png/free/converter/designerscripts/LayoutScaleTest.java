/*
 * Checks that four designer-script classes scale a button and a panel identically on a 480 by 800
 * dp screen. scaled() builds both views with absolute positions, runs one script's LS_general on
 * them, and returns the resulting positions, sizes and text size as one comparable string.
 */
package pritania.heic.to.jpg.png.free.converter.designerscripts;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;

import anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor;

import java.util.LinkedHashMap;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LayoutScaleTest {
	private static String scaled(Consumer<LinkedHashMap<String, ViewWrapperAndAnchor>> script) {
		Button button = new Button(RuntimeEnvironment.getApplication());
		button.setText("Convert");
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		button.setLayoutParams(new LayoutParams(200, 50, 100, 40));
		View panel = new View(RuntimeEnvironment.getApplication());
		panel.setLayoutParams(new LayoutParams(300, 400, 0, 100));
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		views.put("button1", new ViewWrapperAndAnchor(button));
		views.put("panel1", new ViewWrapperAndAnchor(panel));
		script.accept(views);
		LayoutParams b = (LayoutParams) button.getLayoutParams(), p = (LayoutParams) panel.getLayoutParams();
		// The format is "x,y wxh textsize*100; x,y wxh". Multiplying the text size by 100 before
		// rounding keeps two decimals of the scaled pixel size.
		return b.x + "," + b.y + " " + b.width + "x" + b.height + " " + Math.round(button.getTextSize() * 100)
				+ "; " + p.x + "," + p.y + " " + p.width + "x" + p.height;
	}

	@Test
	public void everyScriptScalesItsViewsBy30PercentOfTheScreenGrowth() {
		// (480 + 800) / (320 + 430) dip: each size is multiplied by 1 + 0.3 * (1.70667 - 1) = 1.212
		String expected = "121,48 242x60 2424; 0,121 363x484";
		assertEquals(expected, scaled(v -> LayoutScaleOne.LS_general(v, 480, 800, 1)));
		assertEquals(expected, scaled(v -> LayoutScaleTwo.LS_general(v, 480, 800, 1)));
		assertEquals(expected, scaled(v -> LayoutScaleThree.LS_general(v, 480, 800, 1)));
		assertEquals(expected, scaled(v -> LayoutScaleFour.LS_general(v, 480, 800, 1)));
	}
}
