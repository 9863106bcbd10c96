/*
 * Smoke test that resolves the launcher intent from the manifest, starts that activity, then opens
 * the Workspace, OpenDialog and SaveDialog activities and checks that each shows its key views and
 * stays open. Pictures supplies the PNG and the saved workspace that these screens need in order
 * to load.
 */
package ampersand.coloraccent;

import static org.junit.Assert.*;

import ampersand.coloraccent.workspace.Workspace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as its launcher does and opens each screen on its layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	@Test
	public void program_starts_from_the_manifest_and_every_screen_opens() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ampersand.coloraccent");
		// The launch intent must name Program, and the activity is built from that intent, not
		// from the class, so the manifest entry itself is checked.
		assertEquals(Program.class.getName(), launch.getComponent().getClassName());
		Program program = Robolectric.buildActivity(Program.class, launch).setup().get();
		for (int id : new int[] { R.id.view_new_project, R.id.view_open_project, R.id.view_help, R.id.view_website })
			assertTrue(program.findViewById(id).isClickable());

		// A 20x20 red PNG is enough for the picture to load, so the workspace layout is inflated
		// instead of the activity closing on a load error.
		Workspace workspace = Pictures.open_new(Pictures.png(Pictures.bitmap(20, 20, Color.RED)));
		assertNotNull(workspace.findViewById(R.id.view_workspace));
		RoboMenu menu = new RoboMenu(workspace);
		workspace.onCreateOptionsMenu(menu);
		// Six is the full count of options-menu items, so adding or removing an item changes this
		// number.
		assertEquals(6, menu.size());
		assertEquals(workspace.getString(R.string.menu_export), menu.findItem(R.id.menuExport).getTitle());

		// OpenDialog lists saved workspaces, so one is written first; with none, the dialog closes
		// at once, as ProgramTest checks.
		Pictures.save("beach", 20, 20);
		Activity open = Robolectric.buildActivity(OpenDialog.class).setup().get();
		assertEquals(1, ((OpenDialog) open).getListView().getCount());
		Activity save = Robolectric.buildActivity(SaveDialog.class).setup().get();
		assertNotNull(save.findViewById(R.id.edit_save));
		// isFinishing turns true once finish is called, so this catches any screen that gave up
		// during setup.
		assertFalse(workspace.isFinishing() || open.isFinishing() || save.isFinishing());
	}
}
