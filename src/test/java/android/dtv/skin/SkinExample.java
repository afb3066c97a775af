package android.dtv.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the player's part: loads each skin's APK from target/ as a player does and prints
 * some of its resources, read by the ids of the skin's committed R class.
 * Run it with {@code mvn test -Dtest=SkinExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinExample {

	/** Loads target/skin-NAME.apk into a new AssetManager and returns the Resources over it. */
	public static Resources load(String skin) throws Exception {
		AssetManager assets = AssetManager.class.getConstructor().newInstance();
		String apk = new File("target/skin-" + skin + ".apk").getAbsolutePath();
		int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk);
		if (cookie == 0) {
			throw new IllegalStateException("cannot load " + apk);
		}
		Resources host = context().getResources();
		return new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void printSkins() throws Exception {
		print("normal", load("normal"));
		Resources orange = load("orange");
		print("orange", orange);
		System.out.println("  its own string s1: " + orange.getString(android.dtv.skin.orange.R.string.s1));
	}

	private static void print(String skin, Resources res) {
		// normal's ids stand at the same values in orange's R, so they read either skin
		System.out.println("skin " + skin + " (" + res.getResourcePackageName(android.dtv.skin.normal.R.string.OK) + ")");
		System.out.println("  string OK: " + res.getString(android.dtv.skin.normal.R.string.OK));
		System.out.println("  array audioTrack: "
				+ Arrays.toString(res.getStringArray(android.dtv.skin.normal.R.array.audioTrack)));
		System.out.printf("  color yellow: #%08X%n", res.getColor(android.dtv.skin.normal.R.color.yellow, null));
		System.out.println("  dimen font_size_large: "
				+ res.getDimension(android.dtv.skin.normal.R.dimen.font_size_large) + "px");
		System.out.println("  integer program_list_rows: "
				+ res.getInteger(android.dtv.skin.normal.R.integer.program_list_rows));
		System.out.println("  drawable dialog_title_bg: "
				+ res.getDrawable(android.dtv.skin.normal.R.drawable.dialog_title_bg, null));
		System.out.println("  layout main: " + LayoutInflater.from(context())
				.inflate(res.getLayout(android.dtv.skin.normal.R.layout.main), null));
		Resources.Theme theme = res.newTheme();
		theme.applyStyle(android.dtv.skin.normal.R.style.TitleStyle, true);
		TypedArray title = theme.obtainStyledAttributes(new int[] {android.R.attr.textSize});
		System.out.println("  style TitleStyle textSize: " + title.getDimension(0, 0) + "px");
		title.recycle();
	}
}
