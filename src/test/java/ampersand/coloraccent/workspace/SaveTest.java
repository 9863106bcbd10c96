/*
 * Drives the Workspace menu for save, export and main-menu exit, then checks the files that
 * IOHandler writes to external storage: one folder per workspace under ColorAccent and exported
 * PNGs under Pictures. A workspace opened from a new picture has no name, so saving starts
 * SaveDialog, and answer replays that dialog's result into the workspace. A workspace opened by
 * name saves at once. The exit question is an AlertDialog whose button clicks reach the workspace
 * only after the main looper runs.
 */
package ampersand.coloraccent.workspace;

import static ampersand.coloraccent.Pictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ampersand.coloraccent.R;
import ampersand.coloraccent.SaveDialog;
import ampersand.coloraccent.io.IOHandler;
import ampersand.coloraccent.io.IOWorkspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Saving, exporting and leaving the Workspace screen, checked on the files it writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	/**
	 * JUnit builds a new instance for each test, so both fields are created afresh every time.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	private final IOHandler handler = new IOHandler(RuntimeEnvironment.getApplication());

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// answers the SaveDialog that the workspace started, as the dialog returns it
	private void answer(Workspace workspace, int result, String name) {
		// The workspace must have started SaveDialog; this fails if the workspace saved directly
		// or started something else.
		Intent asked = shadowOf(workspace).getNextStartedActivity();
		assertEquals(SaveDialog.class.getName(), asked.getComponent().getClassName());
		// The name extra is set even on a cancel, so with a null name it is the result code alone
		// that decides.
		shadowOf(workspace).receiveResult(asked, result, new Intent().putExtra(SaveDialog.EXTRA_PATH, name));
	}

	@Test
	public void save_asks_for_a_name_then_writes_the_workspace() throws Exception {
		Workspace workspace = open_new(png(bitmap(40, 30, COLOR)));
		// The tap paints under the brush, so the painted layer is not blank when it is compared
		// after saving.
		touch(view(workspace), MotionEvent.ACTION_DOWN, 0, 0);
		shadowOf(workspace).clickMenuItem(R.id.menuSpeichern);
		answer(workspace, Activity.RESULT_CANCELED, null);
		// A cancelled name leaves no workspace folder.
		assertFalse(new File(storage, "ColorAccent/beach").exists());

		shadowOf(workspace).clickMenuItem(R.id.menuSpeichern);
		answer(workspace, Activity.RESULT_OK, "beach");
		assertEquals(string(R.string.success_save), toast());
		assertFalse(workspace.isFinishing());
		IOWorkspace saved = handler.read("beach");
		// sameAs compares size, configuration and pixels, so the saved pictures match what the
		// view holds.
		assertTrue(saved.getOriginal().sameAs(view(workspace).get_original()));
		assertTrue(saved.getPainted().sameAs(view(workspace).get_painted()));
	}

	@Test
	public void save_with_a_name_writes_at_once_and_a_failed_write_keeps_the_screen() throws Exception {
		save("beach", 40, 30);
		Workspace workspace = open_existing("beach");
		// Tapping the bottom-right corner changes the painted layer from the square that save
		// wrote, so rereading it shows the new save.
		touch(view(workspace), MotionEvent.ACTION_DOWN, 39, 29);
		shadowOf(workspace).clickMenuItem(R.id.menuSpeichern);
		// No activity is started, because a workspace that already has a name needs no dialog.
		assertNull(shadowOf(workspace).getNextStartedActivity());
		assertEquals(string(R.string.success_save), toast());
		assertTrue(handler.read("beach").getPainted().sameAs(view(workspace).get_painted()));

		// a file where the workspace folder was cannot take the pictures
		File folder = new File(storage, "ColorAccent/beach");
		// The folder is emptied first, because File.delete removes only empty folders.
		for (File f : folder.listFiles())
			f.delete();
		folder.delete();
		// createNewFile returns false if the path exists, so this proves the folder is gone and a
		// plain file now has its name.
		assertTrue(folder.createNewFile());
		shadowOf(workspace).clickMenuItem(R.id.menuSpeichern);
		assertEquals(string(R.string.error_save), toast());
		// A failed save shows the error toast and leaves the screen open.
		assertFalse(workspace.isFinishing());
	}

	@Test
	public void export_writes_the_grey_picture_with_the_painted_colour() {
		save("beach", 40, 30);
		Workspace workspace = open_existing("beach");
		shadowOf(workspace).clickMenuItem(R.id.menuExport);
		// The export goes to Pictures, named after the workspace with .png added.
		File exported = new File(storage, "Pictures/beach.png");
		assertEquals(string(R.string.success_export) + " beach.png", toast());
		assertTrue(workspace.isFinishing());
		// The first broadcast is the media-scanner request for the new file, sent as a file URI.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + exported.getAbsolutePath(), scan.getDataString());

		Bitmap picture = BitmapFactory.decodeFile(exported.getAbsolutePath());
		// (5,5) lies inside the painted square and keeps COLOR; (20,20) lies outside it and is
		// grey, with equal red and blue, neither black nor COLOR.
		assertEquals(COLOR, picture.getPixel(5, 5));
		int grey = picture.getPixel(20, 20);
		assertTrue(Color.red(grey) == Color.blue(grey) && Color.red(grey) > 0 && grey != COLOR);
	}

	@Test
	public void export_without_a_name_asks_to_save_and_without_files_fails() throws Exception {
		Workspace workspace = open_new(png(bitmap(40, 30, COLOR)));
		shadowOf(workspace).clickMenuItem(R.id.menuExport);
		// A workspace without a name cannot export: it shows a toast and then starts SaveDialog,
		// which is answered here with a cancel that keeps the screen open.
		assertEquals(string(R.string.error_save_first), toast());
		answer(workspace, Activity.RESULT_CANCELED, null);
		assertFalse(workspace.isFinishing());

		save("beach", 40, 30);
		workspace = open_existing("beach");
		// Without the painted file, the export shows an error toast, closes the screen and writes
		// no PNG.
		new File(storage, "ColorAccent/beach/painted").delete();
		shadowOf(workspace).clickMenuItem(R.id.menuExport);
		assertEquals(string(R.string.error_export), toast());
		assertTrue(workspace.isFinishing());
		assertFalse(new File(storage, "Pictures/beach.png").exists());
	}

	private AlertDialog exit(Workspace workspace) {
		// The main-menu item asks whether to save first.
		shadowOf(workspace).clickMenuItem(R.id.menuMainMenu);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(string(R.string.question_save_workspace), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	// the dialog hands a button's click on through the main looper
	private void press(AlertDialog dialog, int button) {
		// The click only posts the listener's message, and idle runs it so that its effect is
		// visible now.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exit_dialog_closes_with_or_without_saving() throws Exception {
		save("beach", 40, 30);
		Workspace workspace = open_existing("beach");
		// The negative button closes without saving.
		press(exit(workspace), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(workspace.isFinishing());

		workspace = open_existing("beach");
		File painted = new File(storage, "ColorAccent/beach/painted");
		// Deleting the painted file shows whether the positive answer wrote the workspace again.
		painted.delete();
		press(exit(workspace), AlertDialog.BUTTON_POSITIVE);
		assertTrue(painted.exists());
		assertTrue(workspace.isFinishing());

		workspace = open_new(png(bitmap(40, 30, COLOR)));
		// A new picture has no name, so answering yes starts SaveDialog and the screen stays open
		// until the name arrives.
		press(exit(workspace), AlertDialog.BUTTON_POSITIVE);
		assertFalse(workspace.isFinishing());
		answer(workspace, Activity.RESULT_OK, "forest");
		assertEquals(string(R.string.success_save), toast());
		assertNotNull(handler.read("forest"));
	}

	@Test
	public void back_key_is_swallowed() throws Exception {
		Workspace workspace = open_new(png(bitmap(40, 30, COLOR)));
		// Both halves of the key press are sent, and neither one finishes the screen.
		workspace.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		workspace.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(workspace.isFinishing());
	}

	@Test
	public void io_handler_replaces_saves_and_exports_only_what_was_saved() {
		save("beach", 40, 30);
		Bitmap other = bitmap(20, 10, Color.GREEN);
		// Writing to an existing name replaces its pictures, even with a different size.
		assertTrue(handler.write(new IOWorkspace("beach", other, bitmap(20, 10, Color.TRANSPARENT))));
		assertTrue(handler.read("beach").getOriginal().sameAs(other));
		// No .original file is left in the folder after the replacement.
		assertFalse(new File(storage, "ColorAccent/beach/.original").exists());

		// forest was never saved, so the export fails and writes no file.
		assertFalse(handler.export(RuntimeEnvironment.getApplication(),
				new IOWorkspace("forest", bitmap(20, 10, COLOR), bitmap(20, 10, COLOR))));
		assertFalse(new File(storage, "Pictures/forest.png").exists());

		// exportFile gives only the file name, while exportAbsolutePath gives the full path under
		// Pictures; that folder exists by the end.
		assertEquals("beach.png", handler.exportFile("beach"));
		assertEquals(new File(storage, "Pictures/beach.png"), handler.exportAbsolutePath("beach"));
		assertTrue(new File(storage, "Pictures").isDirectory());
	}
}
