/*
 * Checks editing on the Workspace screen through its pixels: the view's original and painted
 * bitmaps, and shots of what it draws. Each test opens a picture with open, which also checks the
 * 200x200 view size that the config qualifiers give. Tests then tap, click the tool buttons or
 * call the view's zoom and brush methods directly. painted reads the alpha of the painted layer,
 * so a pixel counts as painted whenever it is not fully transparent.
 */
package ampersand.coloraccent.workspace;

import static ampersand.coloraccent.Pictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ampersand.coloraccent.Pictures;
import ampersand.coloraccent.R;
import ampersand.coloraccent.io.IOHandler;
import ampersand.utils.bitmap.BitmapHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The editing jobs of the Workspace screen, on real pixels; the view is 200x200, so a 200x200
 * picture maps one to one onto it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w200dp-h256dp")
public class WorkspaceViewTest {
	/**
	 * Static, so grey_of runs once, when the class loads.
	 */
	private static final int GREY = grey_of(COLOR);

	private static int grey_of(int color) {
		Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Drawing one pixel with the greyscale paint gives the exact colour that shots show for an
		// unpainted COLOR pixel, so the comparisons can be exact.
		new Canvas(grey).drawBitmap(bitmap(1, 1, color), 0, 0, BitmapHelper.get_grayscale_paint());
		return grey.getPixel(0, 0);
	}

	private Workspace workspace;
	private WorkspaceView view;

	private void open(Bitmap picture) throws Exception {
		workspace = open_new(png(picture));
		view = view(workspace);
		// These checks catch a layout that gives the view another size, which would shift every
		// coordinate below.
		assertEquals(200, view.getWidth());
		assertEquals(200, view.getHeight());
	}

	private void open(int width, int height, int color) throws Exception {
		open(bitmap(width, height, color));
	}

	private void click(int id) {
		workspace.findViewById(id).performClick();
	}

	private void tap(int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
	}

	private boolean painted(int x, int y) {
		// Any alpha above zero counts, so a partly covered edge pixel reads as painted.
		return Color.alpha(view.get_painted().getPixel(x, y)) != 0;
	}

	@Test
	public void new_picture_shows_grey_with_the_painted_layer_over_it() throws Exception {
		open(200, 200, COLOR);
		// Even a picture that needs no reduction has its size shown in a toast; 200x200 stays as
		// it is.
		assertEquals(workspace.getString(R.string.msg_picture_reduction, 200, 200), ShadowToast.getTextOfLatestToast());
		assertFalse(painted(100, 100));
		Bitmap shot = shot(view);
		// With nothing painted, the shot shows only the grey form of the picture.
		assertEquals(GREY, shot.getPixel(100, 100));
		assertEquals(Color.red(GREY), Color.blue(GREY));
	}

	@Test
	public void big_picture_is_reduced_and_the_size_told() throws Exception {
		workspace = open_new(png(bitmap(4000, 3000, COLOR)));
		// 4000x3000 is reduced to 1024x768, keeping the 4:3 ratio.
		assertEquals(1024, view(workspace).get_original().getWidth());
		assertEquals(768, view(workspace).get_original().getHeight());
		assertEquals(workspace.getString(R.string.msg_picture_reduction, 1024, 768), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadable_picture_is_told_and_closes() throws Exception {
		// An empty file with a .png name cannot be decoded.
		File not_a_picture = File.createTempFile("text", ".png");
		workspace = open_new(Uri.fromFile(not_a_picture));
		assertEquals(workspace.getString(R.string.error_load_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(workspace.isFinishing());
		// An intent with no type extra also closes the screen.
		assertTrue(Pictures.open(new Intent(workspace, Workspace.class)).isFinishing());
	}

	@Test
	public void saved_workspace_loads_by_name_and_a_missing_one_closes() {
		save("beach", 200, 200);
		workspace = open_existing("beach");
		view = view(workspace);
		assertFalse(workspace.isFinishing());
		assertEquals(COLOR, view.get_original().getPixel(150, 150));
		// The square written by save reads as painted, while (15,15) outside it does not.
		assertTrue(painted(5, 5));
		assertFalse(painted(15, 15));
		// The painted layer must be mutable, because brushing draws into it.
		assertTrue(view.get_painted().isMutable());

		// An unknown name closes the screen with the load error, and so does a workspace whose
		// painted file is missing.
		assertTrue(open_existing("forest").isFinishing());
		assertEquals(workspace.getString(R.string.error_load_workspace), ShadowToast.getTextOfLatestToast());
		new File(Environment.getExternalStorageDirectory(), "ColorAccent/beach/painted").delete();
		assertTrue(open_existing("beach").isFinishing());
	}

	@Test
	public void add_brings_the_colour_back_under_the_brush() throws Exception {
		open(200, 200, COLOR);
		tap(100, 100);
		// factor 10 on 200 visible columns: a half-width of 5
		assertTrue(painted(95, 95) && painted(104, 104));
		assertFalse(painted(94, 100) || painted(105, 100));
		Bitmap shot = shot(view);
		// Under the painted spot the shot shows the colour, while 10 pixels away it stays grey.
		assertEquals(COLOR, shot.getPixel(100, 100));
		assertEquals(GREY, shot.getPixel(110, 100));
	}

	@Test
	public void remove_clears_the_painted_layer() throws Exception {
		open(200, 200, COLOR);
		tap(100, 100);
		click(R.id.button_remove);
		// Removing at (102,102) with a half-width of 5 clears 97..106, so (100,100) is cleared but
		// (96,96) from the first tap stays painted.
		tap(102, 102);
		assertFalse(painted(100, 100));
		assertTrue(painted(96, 96));
		assertEquals(GREY, shot(view).getPixel(100, 100));
	}

	@Test
	public void move_pans_a_zoomed_picture_and_stops_at_its_edge() throws Exception {
		open(200, 200, COLOR);
		click(R.id.button_zoom_in);
		click(R.id.button_move);
		// 5 + 190*190/200 = 185 to 5 + 186*190/200 = 181: the insets 5 and 5 become 9 and 1
		touch(view, MotionEvent.ACTION_DOWN, 190, 100);
		touch(view, MotionEvent.ACTION_MOVE, 186, 100);
		// further right would make the right inset negative: nothing moves
		touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		// Move mode paints nothing.
		assertFalse(painted(9, 5));
		click(R.id.button_add);
		// The view's corner now maps to the picture's (9,5); a half-width of 4 paints x 5..12 and
		// y 1..8, which reaches (12,1) but not (4,5).
		tap(0, 0);
		assertTrue(painted(9, 5) && painted(12, 1));
		assertFalse(painted(4, 5));
	}

	@Test
	public void zoom_buttons_change_the_visible_region() throws Exception {
		open(200, 200, COLOR);
		click(R.id.button_zoom_in);
		// insets of 5: the view's corner is the picture's (5,5), a half-width of 190*10/400 = 4
		tap(0, 0);
		// A half-width of 4 around (5,5) paints 1..8, so 0 and 9 stay clear.
		assertTrue(painted(1, 1) && painted(8, 8));
		assertFalse(painted(0, 0) || painted(9, 9));
		// One zoom out undoes the single zoom in, so the corner tap lands on (199,199) again.
		click(R.id.button_zoom_out);
		tap(199, 199);
		assertTrue(painted(199, 199));
		click(R.id.button_zoom_in);
		click(R.id.button_zoom_in);
		// Reset returns to the whole picture after two zoom steps.
		click(R.id.button_zoom_reset);
		tap(199, 0);
		assertTrue(painted(199, 0));
	}

	@Test
	public void another_picture_or_workspace_is_shown_whole_again() throws Exception {
		open(200, 200, COLOR);
		view.zoom_in();
		// Loading a new picture drops the zoom, so (199,199) maps one to one again; the shot draws
		// the view once before the tap.
		assertTrue(view.load_new_project(png(bitmap(200, 200, COLOR))));
		shot(view);
		tap(199, 199);
		assertTrue(painted(199, 199));
		save("beach", 200, 200);
		view.zoom_in();
		// Loading a saved workspace also shows it whole again after a zoom.
		view.load_workspace(new IOHandler(workspace).read("beach"));
		shot(view);
		tap(199, 199);
		assertTrue(painted(199, 199));
	}

	@Test
	public void zoom_and_brush_stay_inside_the_picture() throws Exception {
		open(200, 200, COLOR);
		// A marker of 100 gives a half-width of 50 on 200 visible columns.
		view.set_factor_marker(100);
		// a half-width of 50, clipped at the corners
		tap(0, 0);
		tap(199, 199);
		// The tap at (0,0) paints 0..49, and the tap at (199,199) paints 149..199 after clipping,
		// so 50 and 148 stay clear.
		assertTrue(painted(0, 0) && painted(49, 49) && painted(150, 150) && painted(199, 199));
		assertFalse(painted(50, 50) || painted(148, 148));

		open(200, 200, COLOR);
		view.set_factor_marker(100);
		// Thirty calls are more than enough to reach the zoom limit.
		for (int i = 0; i < 30; i++)
			view.zoom_in();
		// the insets stop at 100 each; the empty region widens to 90..110, a half-width of 5
		tap(199, 199);
		// The corner tap lands at the picture's (100,100) and paints 95..104.
		assertTrue(painted(95, 95) && painted(104, 104));
		assertFalse(painted(94, 94) || painted(105, 105));
		// Zooming out the same number of times returns to the whole picture.
		for (int i = 0; i < 30; i++)
			view.zoom_out();
		tap(199, 199);
		assertTrue(painted(199, 199));
	}

	@Test
	public void brush_size_follows_the_seek_bar_when_the_finger_lifts() throws Exception {
		open(200, 200, COLOR);
		SeekBar seekbar = (SeekBar) workspace.findViewById(R.id.seekbar_brush);
		TextView text = (TextView) workspace.findViewById(R.id.text_brush);
		// The brush starts at 10.
		assertEquals("10", text.getText().toString());
		seekbar.setProgress(30);
		// setProgress lifts no finger, so the listener's stop call is made by hand; after it, the
		// text and the view's marker both follow the bar.
		shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
		assertEquals(30, seekbar.getProgress());
		assertEquals("30", text.getText().toString());
		assertEquals(30, view.get_factor_marker());
	}

	@Test
	public void menu_shows_the_colour_as_red_and_back() throws Exception {
		open(200, 200, COLOR);
		tap(100, 100);
		shadowOf(workspace).clickMenuItem(R.id.menuChangeColor);
		// Colour mode shows painted pixels in red only, so 200,120,40 becomes 200,0,0, while
		// unpainted pixels stay grey.
		assertEquals(Color.rgb(200, 0, 0), shot(view).getPixel(100, 100));
		assertEquals(GREY, shot(view).getPixel(150, 150));
		shadowOf(workspace).clickMenuItem(R.id.menuChangeColor);
		assertEquals(COLOR, shot(view).getPixel(100, 100));
	}

	@Test
	public void menu_stretch_off_crops_from_the_top_left() throws Exception {
		Bitmap picture = bitmap(400, 400, Color.BLUE);
		new Canvas(picture).drawBitmap(bitmap(200, 200, Color.WHITE), 0, 0, null);
		open(picture);
		// With stretch on, the 400x400 picture is scaled to 200, so the white quarter ends at 100
		// and (150,150) is blue; with stretch off, the picture is cropped from the top-left and
		// (150,150) shows white.
		assertNotEquals(Color.WHITE, shot(view).getPixel(150, 150));
		shadowOf(workspace).clickMenuItem(R.id.menuChangeStretch);
		assertEquals(Color.WHITE, shot(view).getPixel(150, 150));
		shadowOf(workspace).clickMenuItem(R.id.menuChangeStretch);
		assertNotEquals(Color.WHITE, shot(view).getPixel(150, 150));
	}

	@Test
	public void menu_hides_and_shows_the_tool_panels() throws Exception {
		open(200, 200, COLOR);
		int[] panels = { R.id.ui_action, R.id.ui_zoom, R.id.ui_brush };
		// All three panels become invisible rather than gone, and a second click brings them back.
		shadowOf(workspace).clickMenuItem(R.id.menuVisibilityUI);
		for (int id : panels)
			assertEquals(View.INVISIBLE, workspace.findViewById(id).getVisibility());
		shadowOf(workspace).clickMenuItem(R.id.menuVisibilityUI);
		for (int id : panels)
			assertEquals(View.VISIBLE, workspace.findViewById(id).getVisibility());
	}

	@Test
	public void paints_make_grey_keep_red_and_clear() {
		// The blue background shows that each paint replaces the pixel: grey over COLOR, red only,
		// and clear to transparent.
		Bitmap target = bitmap(3, 1, Color.BLUE);
		Canvas canvas = new Canvas(target);
		Bitmap source = bitmap(1, 1, COLOR);
		canvas.drawBitmap(source, 0, 0, BitmapHelper.get_grayscale_paint());
		canvas.drawBitmap(source, 1, 0, BitmapHelper.get_red_paint());
		canvas.drawRect(2, 0, 3, 1, BitmapHelper.get_clear_paint());
		int grey = target.getPixel(0, 0);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		// The grey level lies strictly between 0 and COLOR's red value of 200.
		assertTrue(Color.red(grey) > 0 && Color.red(grey) < 200);
		// The red paint keeps red and sets green and blue to zero.
		assertEquals(Color.rgb(200, 0, 0), target.getPixel(1, 0));
		assertEquals(Color.TRANSPARENT, target.getPixel(2, 0));
	}
}
