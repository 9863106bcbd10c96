/*
 * Draws and edits a colour-accent image: a grayscale rendering of the original bitmap, with a
 * second, painted bitmap layered on top. Touches are mapped from view coordinates into bitmap
 * coordinates. Depending on the mode, they copy original pixels into painted (add), clear pixels
 * in painted (remove), or pan the visible region (move). visible_view holds four insets trimmed
 * from the bitmap edges rather than a rectangle, and drawing, touch mapping, brush size and zoom
 * all share it. A bitmap must be loaded through load_new_project or load_workspace before drawing,
 * touches or zoom calls, because those read the size of painted.
 */
package ampersand.coloraccent.workspace;

import ampersand.coloraccent.R;
import ampersand.coloraccent.io.IOWorkspace;
import ampersand.utils.bitmap.BitmapHelper;
import ampersand.utils.message.Toast;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class WorkspaceView extends View {
	/**
	 * The grayscale paint is always used for original, the red paint for painted when showAs is
	 * RED, and the clear paint for erasing.
	 */
	private static Paint paint_red = BitmapHelper.get_red_paint();
	private static Paint paint_clear = BitmapHelper.get_clear_paint();
	private static Paint paint_grayscale = BitmapHelper.get_grayscale_paint();
	/**
	 * Longest side, in pixels, that a newly loaded picture may have before it is downsampled and
	 * rescaled.
	 */
	private static int max_pixels = 1024;
	
	/**
	 * Set once bitmaps exist. initialized_draw then makes the first onDraw after each load reset
	 * the zoom after the view has its size.
	 */
	private boolean initialized = false;
	private boolean initialized_draw = false;
	
	private Bitmap original = null;
	private Bitmap painted = null;
	private Point position = new Point(0,0);

	private ActionType action = ActionType.ADD;
	private ShowType showAs = ShowType.COLOR;
	
	/**
	 * Insets in bitmap pixels from the left, top, right and bottom edges, not coordinates; all
	 * zero shows the whole bitmap. For a 1000-wide bitmap, left 100 and right 200 show columns 100
	 * to 800.
	 */
	private Rect visible_view = new Rect(0, 0, 0, 0);
	private boolean stretch = true;
	/**
	 * Percent of the bitmap size added to or removed from the insets on each zoom step.
	 */
	private int factor_zoom = 5;
	
	/**
	 * Brush size percent, kept in 0..100 by set_factor_marker; draw_brush turns it into a
	 * half-width.
	 */
	private int factor_marker = 10;
	
	public enum ActionType {
		ADD, REMOVE, MOVE
	}
	
	public enum ShowType {
		COLOR, RED
	}
	
	public enum BrushType {
		ADD("add"), REMOVE("remove");
		
		private String value;
		
		private BrushType(String value) {
			this.value = value;
		}
		
	    public String toString() {
	        return this.value;
	    }
	    
	    /**
	     * Returns null for a string that matches no type.
	     */
	    public static BrushType get_BrushType(String value) {
	    	for (BrushType t : values()) 
	    		if (t.value.equals(value)) return t;
	    	return null;
	    }
	}
	
	public WorkspaceView(Context context) {
		super(context);
		init_view();
	}

	public WorkspaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_view();
	}

	public WorkspaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_view();
	}
	
	private void init_view() {
		
	}
	
	/*
	 * Via einem Uri ein neues BitmapBild laden
	 */
	public boolean load_new_project(Uri uri) {
		ContentResolver resolver = this.getContext().getContentResolver();
		Bitmap bitmap = null;
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];
        // The first pass reads only the dimensions and decodes no pixels, so a second stream is
        // opened for the real decode.
        options.inJustDecodeBounds = true;
		
		try {
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			final int orig_width = options.outWidth;
			final int orig_height = options.outHeight;
			
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];
			// Oversized pictures are decoded at a quarter of their resolution and then scaled so
			// the longer side is max_pixels, keeping the aspect ratio. For example, 4000x3000
			// decodes to 1000x750 and is scaled to 1024x768.
			if (orig_width > max_pixels || orig_height > max_pixels) {
				options.inSampleSize = 4;
				int new_width;
				int new_height;
				if (orig_width > orig_height) {
					new_width = max_pixels;
					new_height = (max_pixels * orig_height) / orig_width;
				}
				else {
					new_width = (max_pixels * orig_width) / orig_height;
					new_height = max_pixels;
				}
				in = resolver.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
			}
			else {
				in = resolver.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			}
		} 
		catch (IOException e) { }
		
		if (bitmap == null) {
			initialized = false;
			initialized_draw = false;
			return false;
		}

		Toast.show(this.getContext(), String.format(this.getContext().getString(R.string.msg_picture_reduction), 
				bitmap.getWidth(), bitmap.getHeight()), Toast.Duration.LONG);
		original = bitmap;
		// painted is a mutable ARGB_8888 bitmap the same size as original, which draw_brush draws
		// into through a Canvas.
		painted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		initialized = true;
		initialized_draw = false;
		
		invalidate();
		return true;
	}
	
	/**
	 * Takes both bitmaps as they are. painted must be mutable, since draw_brush wraps it in a
	 * Canvas.
	 */
	public void load_workspace(IOWorkspace ws) {
		original = ws.getOriginal();
		painted = ws.getPainted();
		initialized = true;
		initialized_draw = false;
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (initialized) {
			// The reset waits for the first draw because, without stretch, zoom_reset needs
			// getWidth and getHeight, which are zero before layout.
			if (initialized_draw == false) {
				initialized_draw = true;
				zoom_reset();
			}
			Paint paint = null;
			if (showAs == ShowType.RED)
				paint = paint_red;
			
			final Rect src = src_rect();
			final Rect dst = dst_rect();
			// Both layers use the same source and destination rects so painted pixels line up with
			// the original; a null paint draws the painted layer unchanged.
			canvas.drawBitmap(original, src, dst, paint_grayscale);
			canvas.drawBitmap(painted, src, dst, paint);
		}
	}
	
	private Rect src_rect() {
		// Turns the insets into a source rectangle. If it collapses to zero width or height, it is
		// widened by up to 10 pixels each way within the bitmap, so drawing and brush sizing never
		// work on an empty region.
		Rect src = new Rect(visible_view.left,
				visible_view.top,
				painted.getWidth() - visible_view.right,
				painted.getHeight() - visible_view.bottom);
		if (src.width() == 0) {
			src.left = Math.max(0, src.left - 10);
			src.right = Math.min(painted.getWidth(), src.right + 10);
		}
		if (src.height() == 0) {
			src.top = Math.max(0, src.top - 10);
			src.bottom = Math.min(painted.getHeight(), src.bottom + 10);
		}
		return src;
	}
	
	private Rect dst_rect() {
		// The whole view is always the destination, so the source region is stretched to fill it
		// whatever its aspect ratio.
		return new Rect(0, 0, getWidth(), getHeight());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and move events paint or pan; other actions, such as up, return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			final Point new_position = new Point((int)event.getX(), (int)event.getY());	
			final Point new_bitmap_position = realPosition(new_position);

			switch (action) {
			case ADD:
				draw_brush(new_bitmap_position, BrushType.ADD);
				break;
			case REMOVE:
				draw_brush(new_bitmap_position, BrushType.REMOVE);
				break;
			case MOVE:
				// Panning happens only on move events; the down event just records the start
				// position.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Point current_bitmap_position = realPosition(position);
					// delta is the old position minus the new one, in bitmap pixels. Dragging
					// right makes it negative: with left 100, right 100 and delta.x -20, left
					// becomes 80 and right 120, so the content follows the finger.
					Point delta = new Point(current_bitmap_position.x - new_bitmap_position.x, 
							current_bitmap_position.y - new_bitmap_position.y);
					// Each axis moves only if neither inset would go negative, so the visible size
					// stays the same and panning stops at the bitmap edge.
					if (!(visible_view.left + delta.x < 0 || visible_view.right - delta.x < 0)) {
						visible_view.left += delta.x;
						visible_view.right -= delta.x;
					}
					if (!(visible_view.top + delta.y < 0 || visible_view.bottom - delta.y < 0)) {
						visible_view.top += delta.y;
						visible_view.bottom -= delta.y;
					}
				}
				// Stored in view coordinates and converted again on the next move, because the
				// visible region may have changed in between.
				position = new_position;
				break;
			}
			invalidate();
			return true;
		}
		return false;
	}
	
	public void set_factor_marker(int factor) {
		factor_marker = Math.max(0, Math.min(factor, 100));
	}
	
	public int get_factor_marker() {
		return factor_marker;
	}
	
	public void set_action(ActionType type) {
		if (action != type)
			action = type;
	}
	
	public void set_showAs(ShowType type) {
		if (showAs != type) {
			showAs = type;
			invalidate();
		}
	}
	
	public void switch_showAs() {
		switch (showAs) {
		case COLOR:
			set_showAs(ShowType.RED);
			break;
		case RED:
			set_showAs(ShowType.COLOR);
			break;
		}
		invalidate();
	}
	
	public void switch_stretch() {
		stretch = !stretch;
		zoom_reset();
	}

	private void draw_brush(Point position, BrushType type) {
		// Half-width of the square brush, taken from the visible source width, so the brush covers
		// the same share of the screen at any zoom. With 800 visible columns and factor 10 it is
		// 800*10/400 = 20, a 40-pixel square clipped to the bitmap.
		final int marker_size = (src_rect().width() * factor_marker) / 400;
		Rect rect = new Rect(Math.max(0, position.x - marker_size),
				Math.max(0, position.y - marker_size),
				Math.min(painted.getWidth(), position.x + marker_size),
				Math.min(painted.getHeight(), position.y + marker_size));
		Canvas canvas = new Canvas(painted);
		
		// Add copies the same rectangle of original into painted, bringing the colour back there;
		// remove clears it with the clear paint.
		if (type == BrushType.ADD)
			canvas.drawBitmap(original, rect, rect, null);
		else if (type == BrushType.REMOVE)
			canvas.drawRect(rect, paint_clear);
	}
	
	private Point realPosition(Point point) {
		// Scales a view point by the visible bitmap size over the view size, then adds the left
		// and top insets. With left 100 and right 0 on a 1000-wide bitmap in a 450-wide view, x
		// 225 maps to 100 + 225*900/450 = 550.
		Point visible_size = new Point(painted.getWidth() - 
				(visible_view.left + visible_view.right), 
				painted.getHeight() - (visible_view.top + visible_view.bottom));
		return new Point(visible_view.left + 
				(point.x * visible_size.x) / this.getWidth(), 
				visible_view.top + (point.y * visible_size.y) / this.getHeight());
	}
	
	public void zoom_in() {
		// Grows each inset by half of factor_zoom percent of the bitmap, but only if the totals
		// still fit. For a 1000x800 bitmap the step is 50 by 40, so each side grows by 25 or 20.
		Point dimension = new Point((painted.getWidth() * factor_zoom) / 100, 
				(painted.getHeight() * factor_zoom) / 100);
		if (visible_view.left + visible_view.right + dimension.x <= painted.getWidth() &&
				visible_view.top + visible_view.bottom + dimension.y <= painted.getHeight()) {
			visible_view.left += dimension.x / 2;
			visible_view.right += dimension.x / 2;
			visible_view.top += dimension.y / 2;
			visible_view.bottom += dimension.y / 2;
		}
		invalidate();
	}
	
	public void zoom_out() {
		Point dimension = new Point((painted.getWidth() * factor_zoom) / 100, 
				(painted.getHeight() * factor_zoom) / 100);
		// Shrinks each inset by the same step, with each floored at zero, so an off-centre view
		// drifts back towards the edges.
		visible_view.left = Math.max(0, visible_view.left - dimension.x / 2);
		visible_view.right = Math.max(0, visible_view.right - dimension.x / 2);
		visible_view.top = Math.max(0, visible_view.top - dimension.y / 2);
		visible_view.bottom = Math.max(0, visible_view.bottom - dimension.y / 2);
		invalidate();
	}
	
	public void zoom_reset() {
		visible_view.top = visible_view.left = 0;
		// With stretch, all insets are cleared and the whole bitmap fills the view. Otherwise the
		// right and bottom insets crop the bitmap to the view's size from the top-left, which is
		// why the view must already be laid out.
		if (stretch)
			visible_view.right = visible_view.bottom = 0;
		else {
			visible_view.right = Math.max(0, painted.getWidth() - getWidth());
			visible_view.bottom = Math.max(0, painted.getHeight() - getHeight());
		}
		invalidate();
	}
	
	public Bitmap get_original() {
		return original;
	}

	public Bitmap get_painted() {
		return painted;
	}
}
