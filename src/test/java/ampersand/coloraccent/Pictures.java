/*
 * Shared test helper that builds solid-colour bitmaps, writes them as PNG files in the app's cache
 * folder, stores workspaces through IOHandler and starts Workspace activities with the type, URI
 * or path extras. Tests chain png(bitmap(...)) into open_new, or save into open_existing, and then
 * inspect the view through view, shot and touch.
 */
package ampersand.coloraccent;

import ampersand.coloraccent.io.IOHandler;
import ampersand.coloraccent.io.IOWorkspace;
import ampersand.coloraccent.workspace.Workspace;
import ampersand.coloraccent.workspace.WorkspaceView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: writes real PNG pictures and opens the Workspace screen on them with the extras
 * that Program gives it.
 */
public class Pictures {
	/**
	 * A colour that is not grey, so the greyscale and red-only paints give results that differ
	 * from it; tests compare pixels against it exactly.
	 */
	public static final int COLOR = Color.rgb(200, 120, 40);

	public static Bitmap bitmap(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static Uri png(Bitmap bitmap) throws Exception {
		// createTempFile gives each call its own name, so several pictures in one test never
		// overwrite each other.
		File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so decoded pixels equal the bitmap's colour exactly; the quality of 100
		// has no effect on PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	// saves a workspace as IOHandler leaves it: the original in COLOR, painted (0,0)-(10,10)
	public static void save(String name, int width, int height) {
		// The painted layer starts fully transparent, meaning unpainted, and only the top-left
		// square gets an opaque colour; tests expect painted(5,5) to be true and painted(15,15) to
		// be false.
		Bitmap painted = bitmap(width, height, Color.TRANSPARENT);
		new Canvas(painted).drawBitmap(bitmap(10, 10, COLOR), 0, 0, null);
		new IOHandler(RuntimeEnvironment.getApplication()).write(
				new IOWorkspace(name, bitmap(width, height, COLOR), painted));
	}

	public static Workspace open(Intent intent) {
		// setup runs create, start and resume, so the activity has loaded its picture or
		// workspace, or has finished, before it is returned.
		return Robolectric.buildActivity(Workspace.class, intent).setup().get();
	}

	public static Workspace open_new(Uri uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Workspace.class);
		intent.putExtra(Workspace.PARAMETER_TYPE, Workspace.Type.NEW);
		intent.putExtra(Workspace.PARAMETER_URI, uri);
		return open(intent);
	}

	public static Workspace open_existing(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Workspace.class);
		intent.putExtra(Workspace.PARAMETER_TYPE, Workspace.Type.EXISTING);
		intent.putExtra(Workspace.PARAMETER_PATH, name);
		return open(intent);
	}

	public static WorkspaceView view(Workspace workspace) {
		return (WorkspaceView) workspace.findViewById(R.id.view_workspace);
	}

	// what the screen shows
	public static Bitmap shot(WorkspaceView view) {
		// The shot takes the view's laid-out size; an unmeasured view has a width of 0, and
		// createBitmap throws on that.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	public static void touch(WorkspaceView view, int action, int x, int y) {
		// Down time, event time and meta state are all 0; the event carries only the action and
		// the view-local x and y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
