/*
 * Drives Update against the API server. With a newer version on offer, MainActivity's check shows
 * a prompt; accepting it downloads to /sdcard/si_update and starts an install intent, and a later
 * check removes that file. Without network, with a server reporting a matching version and with no
 * server at all, checkUpdate returns a different string resource each time.
 */
package com.example.si_aosclient_sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import apistub.ApiServer;

import com.example.si_aosclient_sys.activity.MainActivity;
import com.example.si_aosclient_sys.update.Update;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check. */
public class UpdateTest extends ServerTestBase {

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() {
		network(true);
		File apk = new File("/sdcard/si_update/si_aosclient_sys.apk");
		// A file left by an earlier run is removed so the length check below sees only this
		// download.
		apk.delete();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("发现新版本1.1，是否立即更新？", waitForDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("install", () -> {
			Intent i = shadowOf(main).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction())
					&& ("file://" + apk).equals(i.getDataString())
					&& "application/vnd.android.package-archive".equals(i.getType());
		});
		assertEquals(4096, apk.length());
		new Update(main).checkUpdate();
		assertFalse("an old download is removed", apk.exists());
	}

	@Test
	public void noNewerVersionNoNetworkOrNoServerGiveTheirTexts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		network(false);
		assertEquals(app.getString(R.string.soft_update_badNetWork), new Update(app).checkUpdate());

		network(true);
		// A data folder with the same regions and roster files but a version.json reporting
		// version code 1, which the check must answer with soft_update_no.
		Path same = Files.createTempDirectory("data");
		for (String f : new String[] { "regions.json", "roster.json" }) {
			Files.copy(Paths.get("stubs/server/data", f), same.resolve(f));
		}
		Files.writeString(same.resolve("version.json"),
				"{\"verCode\":1,\"verName\":\"1.0\",\"apkUrl\":\"http://api.example/clientinterface/x.apk\",\"appName\":\"x.apk\"}");
		// Only one server can hold port 80, so the shared one stops before the copy starts; it is
		// restarted in finally so later tests and stopServer still find it.
		server.stop();
		ApiServer current = ApiServer.start(same, 80);
		try {
			assertEquals(app.getString(R.string.soft_update_no), new Update(app).checkUpdate());
		} finally {
			current.stop();
		}
		try {
			// With port 80 now empty the request fails and badServer's text is returned.
			assertEquals(app.getString(R.string.soft_update_badServer), new Update(app).checkUpdate());
		} finally {
			server = ApiServer.start(Paths.get("stubs/server/data"), 80);
		}
		// None of these outcomes may open the update prompt.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}
}
