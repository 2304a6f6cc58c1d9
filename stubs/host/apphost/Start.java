package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Stand-in for the device: starts the app under Robolectric, its Android host here. It does the
 * host's part only (a connected network, mounted storage and /sdcard, the manifest's permissions
 * granted as an installer would), creates the manifest's Application and LAUNCHER activity, sets
 * them going and prints what each screen holds; it taps the first screen's button and follows the
 * screens that the app starts from it, as the system would.
 * Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		System.out.println("application: " + app.getClass().getName());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = show(launch);
		screen.findViewById(screen.getResources().getIdentifier("guide_btn", "id", app.getPackageName())).performClick();
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = show(next);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		System.out.println("screen: " + c.getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
		print(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		return a;
	}

	private static void print(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				// a framework id
			}
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			line.append(" \"").append(t.getText()).append('"');
			if (t.getHint() != null) {
				line.append(" hint \"").append(t.getHint()).append('"');
			}
		}
		if (v.getVisibility() != View.VISIBLE) {
			line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
