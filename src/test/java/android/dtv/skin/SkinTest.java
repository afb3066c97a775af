/*
 * Checks each skin's built APK against its committed R class. It loads target/skin-NAME.apk
 * through SkinExample.load, walks the nested type classes of R by reflection, and reads each
 * static int field as a resource id. Most checks go through forEach, which pairs each skin's
 * Resources with the fields of one R type and passes each name and id to a Check lambda. Several
 * tests read normal's R ids against both skins, so shared resources must sit at the same ids in
 * both APKs.
 */
package android.dtv.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {
	/**
	 * Each name maps to the package android.dtv.skin.NAME for its R class and to
	 * target/skin-NAME.apk for its resources.
	 */
	private static final String[] SKINS = {"normal", "orange"};

	/**
	 * One assertion over one resource, given the skin's loaded Resources, the R field's name and
	 * the id that field holds.
	 */
	interface Check {
		void check(Resources res, String name, int id) throws Exception;
	}

	private static Class<?> r(String skin) throws ClassNotFoundException {
		// Throws ClassNotFoundException when that skin's R class is not on the test classpath.
		return Class.forName("android.dtv.skin." + skin + ".R");
	}

	/** The resource fields of an R type; Robolectric's instrumentation of android.* adds an instance field. */
	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Field field : type.getFields()) {
			// Only static fields hold ids, and callers read them with getInt(null), which needs a
			// static field.
			if (Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	/** Runs the check on every field of R.type, in each skin, over the skin's loaded APK. */
	private static void forEach(String type, Check check) throws Exception {
		for (String skin : SKINS) {
			Resources res = SkinExample.load(skin);
			// Nested classes have binary names such as R$string, so "$" joins them, not ".".
			for (Field field : fields(Class.forName(r(skin).getName() + "$" + type))) {
				check.check(res, field.getName(), field.getInt(null));
			}
		}
	}

	@Test
	public void everyFieldIsAResourceOfItsTypeAndName() throws Exception {
		for (String skin : SKINS) {
			Resources res = SkinExample.load(skin);
			// Each public member class of R is one resource type, and its simple name is the type
			// part of getResourceName, as in package:string/OK.
			for (Class<?> type : r(skin).getClasses()) {
				for (Field field : fields(type)) {
					assertEquals("android.dtv.skin." + skin + ":" + type.getSimpleName() + "/" + field.getName(),
							res.getResourceName(field.getInt(null)));
				}
			}
		}
	}

	@Test
	public void stringsAndArraysReadById() throws Exception {
		// A string's text must equal its field name with underscores turned to spaces, so a field
		// a_b must read "a b".
		forEach("string", (res, name, id) -> assertEquals(name.replace('_', ' '), res.getString(id)));
		forEach("array", (res, name, id) -> assertTrue(name, res.getStringArray(id).length >= 2));
		for (String skin : SKINS) {
			Resources res = SkinExample.load(skin);
			assertArrayEquals(new String[] {"stereo", "left track", "right track", "mixing"},
					res.getStringArray(android.dtv.skin.normal.R.array.audioTrack));
			assertArrayEquals(new String[] {"video ratio auto", "4:3", "16:9"},
					res.getStringArray(android.dtv.skin.normal.R.array.videoRatio));
			assertEquals(res.getStringArray(android.dtv.skin.normal.R.array.special_locale_codes).length,
					res.getStringArray(android.dtv.skin.normal.R.array.special_locale_names).length);
		}
	}

	@Test
	public void coloursDimensionsAndIntegersReadById() throws Exception {
		forEach("color", (res, name, id) -> {
			int color = res.getColor(id, null);
			// Colours named with _second or _hint must be translucent, with alpha strictly between
			// 0 and 255; every other colour must be fully opaque.
			if (name.endsWith("_second") || name.endsWith("_hint")) {
				assertTrue(name, Color.alpha(color) > 0 && Color.alpha(color) < 255);
			} else {
				assertEquals(name, 255, Color.alpha(color));
			}
		});
		forEach("dimen", (res, name, id) -> {
			TypedValue value = new TypedValue();
			// Passing true resolves references, so a dimen that points to another dimen reports
			// the final value's unit.
			res.getValue(id, value, true);
			// Text sizes must be in sp and every other dimen in dp.
			boolean text = name.contains("textSize") || name.contains("textsize") || name.contains("font_size");
			assertEquals(name, text ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP, value.getComplexUnit());
			assertTrue(name, res.getDimension(id) > 0);
		});
		forEach("integer", (res, name, id) -> assertTrue(name, res.getInteger(id) > 0));
		for (String skin : SKINS) {
			Resources res = SkinExample.load(skin);
			assertEquals(Color.WHITE, res.getColor(android.dtv.skin.normal.R.color.white_normal, null));
			assertEquals(Color.BLACK, res.getColor(android.dtv.skin.normal.R.color.black, null));
			assertEquals(Color.RED, res.getColor(android.dtv.skin.normal.R.color.red, null));
			// Only the RGB bits are compared, because white_hint has partial alpha under the
			// colour check above.
			assertEquals(Color.WHITE & 0xFFFFFF, res.getColor(android.dtv.skin.normal.R.color.white_hint, null) & 0xFFFFFF);
		}
	}

	@Test
	public void everyDrawableLoads() throws Exception {
		forEach("drawable", (res, name, id) -> assertNotNull(name, res.getDrawable(id, null)));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(SkinExample.context());
		forEach("layout", (res, name, id) -> {
			View root = inflater.inflate(res.getLayout(id), null);
			assertTrue(name, root instanceof LinearLayout);
		});
	}

	@Test
	public void stylesCarryTheirDimens() throws Exception {
		for (String skin : SKINS) {
			Resources res = SkinExample.load(skin);
			assertStyle(res, android.dtv.skin.normal.R.style.TitleStyle, android.R.attr.textSize,
					android.dtv.skin.normal.R.dimen.TitleStyle_textSize);
			assertStyle(res, android.dtv.skin.normal.R.style.layout_style, android.R.attr.layout_marginTop,
					android.dtv.skin.normal.R.dimen.layout_style_margintop);
			assertStyle(res, android.dtv.skin.normal.R.style.ProgramlistView_style, android.R.attr.dividerHeight,
					android.dtv.skin.normal.R.dimen.ProgramlistView_style_dividerHeight);
			assertTrue(floating(res, android.dtv.skin.normal.R.style.Theme_Dialog));
			assertFalse(floating(res, android.dtv.skin.normal.R.style.AppTheme));
		}
	}

	private static void assertStyle(Resources res, int style, int attr, int dimen) {
		Resources.Theme theme = res.newTheme();
		theme.applyStyle(style, true);
		TypedArray values = theme.obtainStyledAttributes(new int[] {attr});
		// A delta of 0 demands an exact match, and the default of -1 makes a style missing the
		// attribute fail.
		assertEquals(res.getDimension(dimen), values.getDimension(0, -1), 0);
		values.recycle();
	}

	private static boolean floating(Resources res, int style) {
		Resources.Theme theme = res.newTheme();
		theme.applyStyle(style, true);
		TypedValue value = new TypedValue();
		// resolveAttribute returns false when the attribute is absent; a boolean attribute
		// resolves to nonzero data when true.
		return theme.resolveAttribute(android.R.attr.windowIsFloating, value, true) && value.data != 0;
	}

	@Test
	public void orangesOwnResourcesAreInOrangeAlone() throws Exception {
		Resources normal = SkinExample.load("normal");
		Resources orange = SkinExample.load("orange");
		int own = 0;
		for (Class<?> type : r("orange").getClasses()) {
			for (Field field : fields(type)) {
				// Skips fields that normal's R also declares, so only names found in orange alone
				// are counted.
				if (hasField(r("normal"), type.getSimpleName(), field.getName())) {
					continue;
				}
				int id = field.getInt(null);
				assertEquals("android.dtv.skin.orange:" + type.getSimpleName() + "/" + field.getName(),
						orange.getResourceName(id));
				// The normal APK must hold no resource at all at that id.
				assertThrows(Resources.NotFoundException.class, () -> normal.getResourceName(id));
				own++;
			}
		}
		// Exactly 64 orange-only fields are expected, so adding or removing one in orange changes
		// this count.
		assertEquals(64, own);
	}

	private static boolean hasField(Class<?> r, String type, String name) {
		try {
			Class.forName(r.getName() + "$" + type).getField(name);
			return true;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
