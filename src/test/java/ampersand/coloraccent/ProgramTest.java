/*
 * Exercises the start screen Program and the activities it starts by replaying each started intent
 * by hand. The shadow records startActivity calls, receiveResult feeds a result back as
 * onActivityResult would, and the test builds the next activity from the recorded intent. Each
 * test gets a fresh Program from start. Files go to the emulated external storage under a
 * ColorAccent folder, which the workspace listing reads.
 */
package ampersand.coloraccent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ampersand.coloraccent.io.IOHandler;
import ampersand.coloraccent.workspace.Workspace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start screen's jobs, through the activities as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramTest {
	private Program program;
	private ShadowActivity shadow;

	/**
	 * Runs before each test, so every test starts with an empty record of started activities.
	 */
	@Before
	public void start() {
		program = Robolectric.buildActivity(Program.class).setup().get();
		shadow = shadowOf(program);
	}

	@Test
	public void new_project_opens_the_picked_picture_and_a_cancelled_pick_nothing() throws Exception {
		program.findViewById(R.id.view_new_project).performClick();
		// getNextStartedActivity removes the intent it returns, so a later null means nothing else
		// was started.
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// A cancelled pick with no data must start nothing, which the next line checks on the
		// emptied queue.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Uri picture = Pictures.png(Pictures.bitmap(30, 20, Pictures.COLOR));
		// The same pick intent serves as the request, so the result is matched to the new-project
		// request.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Workspace workspace = Pictures.open(shadow.getNextStartedActivity());
		assertFalse(workspace.isFinishing());
		// (29,19) is the bottom-right pixel of the 30x20 picture, so the picture was loaded at its
		// full size.
		assertEquals(Pictures.COLOR, Pictures.view(workspace).get_original().getPixel(29, 19));
	}

	@Test
	public void open_project_lists_the_saved_workspaces_and_opens_the_picked_one() throws Exception {
		Pictures.save("beach", 30, 20);
		// A PNG file next to the workspace folder must not be listed, because only folders count,
		// so the list holds exactly one entry.
		new File(Environment.getExternalStorageDirectory(), "ColorAccent/beach.png").createNewFile();

		program.findViewById(R.id.view_open_project).performClick();
		Intent open = shadow.getNextStartedActivity();
		OpenDialog dialog = Robolectric.buildActivity(OpenDialog.class, open).setup().get();
		ListView list = dialog.getListView();
		assertEquals(1, list.getCount());
		// Clicking the first row picks beach and finishes the dialog with a result, which is then
		// handed back to Program.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(dialog.isFinishing());

		shadow.receiveResult(open, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Intent started = shadow.getNextStartedActivity();
		assertEquals(Workspace.Type.EXISTING, started.getSerializableExtra(Workspace.PARAMETER_TYPE));
		Workspace workspace = Pictures.open(started);
		assertFalse(workspace.isFinishing());
		// A width of 30 shows that the saved picture itself was read.
		assertEquals(30, Pictures.view(workspace).get_original().getWidth());
	}

	@Test
	public void open_project_without_workspaces_tells_so_and_closes() {
		// The dialog is built directly on empty storage: it shows a toast and finishes with a
		// cancelled result.
		OpenDialog dialog = Robolectric.buildActivity(OpenDialog.class).setup().get();
		assertEquals(program.getString(R.string.error_no_workspaces), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void help_and_website_open_their_addresses() {
		program.findViewById(R.id.view_help).performClick();
		Intent help = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// The help address comes from a string resource, and the view intent carries it unchanged.
		assertEquals(program.getString(R.string.url_help), help.getDataString());

		program.findViewById(R.id.view_website).performClick();
		assertEquals(program.getString(R.string.url_website), shadow.getNextStartedActivity().getDataString());
	}

	/**
	 * Fills the name field and clicks the given button; the dialog must finish whichever button is
	 * clicked and whatever the name is.
	 */
	private SaveDialog save_dialog(String name, int button) {
		SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class).setup().get();
		((EditText) dialog.findViewById(R.id.edit_save)).setText(name);
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	@Test
	public void save_dialog_returns_the_name_only_on_ok_with_a_name() {
		SaveDialog ok = save_dialog("beach", R.id.button_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		assertEquals("beach", shadowOf(ok).getResultIntent().getStringExtra(SaveDialog.EXTRA_PATH));

		// An empty name is refused: the result stays cancelled and a toast asks for a name.
		SaveDialog empty = save_dialog("", R.id.button_ok);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		assertEquals(program.getString(R.string.dialog_enter_name), ShadowToast.getTextOfLatestToast());

		// Cancel discards the name even when one has been typed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(save_dialog("beach", R.id.button_cancel)).getResultCode());
	}

	@Test
	public void only_folders_count_as_workspaces() throws Exception {
		IOHandler handler = new IOHandler(RuntimeEnvironment.getApplication());
		// Nothing has been saved in this test, so the list starts empty.
		assertTrue(handler.get_workspaces().isEmpty());
		File home = new File(Environment.getExternalStorageDirectory(), "ColorAccent");
		new File(home, "beach").mkdir();
		new File(home, "forest.png").createNewFile();
		// forest.png is a plain file, so it is left out and only the beach folder is listed.
		assertEquals(java.util.Arrays.asList("beach"), handler.get_workspaces());
	}
}
