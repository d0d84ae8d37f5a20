/*
 * Tests of OptionManager's patcher option and of Utils.sendLog. The patcher option is a JSON
 * string kept in the preferences. PhotoTemplateManager.init reads its layout part, while getFAQ,
 * getAppPush and getAppPref read other parts, with fallbacks when it is missing or malformed.
 * Before each test the Robolectric application is handed to OptionManager, SSUtils and
 * PhotoTemplateManager, whose state the tests read.
 */
package kr.co.sysavan.enaphotomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import kr.co.sysavan.ssutils.SSUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OptionManagerTest {
	/**
	 * The singleton instance, shared by every test in the run.
	 */
	final OptionManager om = OptionManager.inst();

	@Before
	public void app() {
		Application app = RuntimeEnvironment.getApplication();
		om.setApplication(app);
		SSUtils.setApplication(app);
		PhotoTemplateManager.inst().setApplication(app);
	}

	@Test
	public void aLayoutInThePatcherOptionWinsOverTheBundledOne() {
		// The patcher JSON is lenient: unquoted keys and single-quoted strings parse.
		om.setPrefString(OptionManager.PatcherOption, "{layout:{frames:[{title:'x',frame:[{id:'p',lock:true,rects:[[0,0,100,50],[1,2,3]]}]}]}}");
		PhotoTemplateManager.inst().init();
		assertEquals(1, PhotoTemplateManager.inst().ArrRows.size());
		PhotoTemplateManager.PhotoTemplateItem p = PhotoTemplateManager.inst().ArrRows.get(0).arrItems.get(0);
		assertEquals("p", p.id);
		assertEquals("a rect without four values is skipped", 1, p.arrRects.size());
		assertEquals("the full version unlocks", false, p.lock);

		// Unparseable JSON gives no layout, so init falls back to the four bundled rows.
		om.setPrefString(OptionManager.PatcherOption, "not json");
		assertNull(om.getLayout());
		PhotoTemplateManager.inst().init();
		assertEquals(4, PhotoTemplateManager.inst().ArrRows.size());
	}

	@Test
	@Config(qualifiers = "ko")
	public void theFaqIsReadForTheLocaleAndColoursPastTheTableFallBack() throws Exception {
		// Under the ko locale getFAQ picks the ko list, push is returned as stored, and getAppPref
		// gives null when the JSON has no such part.
		om.setPrefString(OptionManager.PatcherOption, "{faq:{en:['e'],ko:['k']}, push:{on:true}}");
		assertEquals("k", om.getFAQ().getString(0));
		assertTrue(om.getAppPush().getBoolean("on"));
		assertNull(om.getAppPref());
		// A colour index one past the table's end falls back to the first entry.
		om.setPrefInt(OptionManager.LayoutColor, OptionManager.LayoutColorTable.length);
		assertEquals(OptionManager.LayoutColorTable[0], om.getColor());
	}

	@Test
	public void sendLogAppendsAnEventLine() throws Exception {
		Utils.sendLog("saved");
		Utils.sendLog("shared");
		// The log file is read whole from external storage and split into lines, each line being
		// one JSON object.
		String[] lines = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ssweblog.txt").toPath()), "UTF-8").split("\n");
		assertEquals(2, lines.length);
		JSONObject last = new JSONObject(lines[1]);
		assertEquals("shared", last.getString("event"));
		// time has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(last.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
