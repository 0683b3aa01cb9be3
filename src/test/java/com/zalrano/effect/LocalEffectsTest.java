/*
 * Exercises MarketFilterJSONObjectFacotry's local effect store without network. unzipped writes a
 * folder as a download would leave it: filter.json, an icon, and a <folder>.extra holding the
 * version. saveEffect takes that folder in, and new factory instances read the list back to show
 * it was persisted, not just kept in memory. Folder names are "<effect id>_<version>", so 7_1 and
 * 7_2 are two versions of effect 7.
 */
package com.zalrano.effect;

import static org.junit.Assert.assertEquals;

import com.zalrano.effect.factory.imp.json.MarketFilterJSONObjectFacotry;
import com.zalrano.util.Program;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local effect DB: a downloaded effect folder is taken in with its paths made absolute, a newer version
 * replaces the older one, a fresh loader reads the same effects back, and deleting an effect drops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class LocalEffectsTest {

	@Test
	public void savedEffectsPersistAndNewVersionReplacesOld() throws Exception {
		MarketFilterJSONObjectFacotry factory = new MarketFilterJSONObjectFacotry(RuntimeEnvironment.getApplication());
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "effects/filter/pictureFilter/marketFilter/filters").getPath(),
				factory.getEffectsDir());
		unzipped(factory.getEffectsDir(), "7_1");
		unzipped(factory.getEffectsDir(), "7_2");

		JSONObject saved = factory.saveEffect("7_1");
		assertEquals("file://" + factory.getEffectsDir() + "/7_1/icon.png", saved.getString("icon"));
		// The version comes from the .extra file: "7_1".substring(2) is "1".
		assertEquals(1, saved.getJSONObject("extra").getInt("version"));
		factory.saveEffect("7_2");

		JSONArray effects = new MarketFilterJSONObjectFacotry(RuntimeEnvironment.getApplication()).getEffects().getJSONArray("effects");
		// A single entry after saving 7_2 shows the newer version replaced 7_1 instead of being
		// added beside it.
		assertEquals(1, effects.length());
		assertEquals("7_2", effects.getJSONObject(0).getString("folder_name"));

		// Deletion takes the effect id "7", not a folder name, and removes that effect whatever
		// its version.
		factory.deleteEffect("7");
		assertEquals(0, new MarketFilterJSONObjectFacotry(RuntimeEnvironment.getApplication()).getEffects().getJSONArray("effects").length());
	}

	private static void unzipped(String dir, String versionId) throws Exception {
		File folder = new File(dir, versionId);
		folder.mkdirs();
		write(new File(folder, "filter.json"), "{\"filterid\":\"7\",\"filtername_en\":\"Seven\",\"icon\":\"icon.png\"}");
		write(new File(folder, "icon.png"), "png");
		// substring(2) holds only for a one-character id followed by the underscore, as in 7_1.
		write(new File(folder, versionId + ".extra"), "{\"version\":" + versionId.substring(2) + ",\"category\":4098}");
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
