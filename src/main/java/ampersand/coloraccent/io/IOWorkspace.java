/*
 * Holds one workspace: its folder name and its original and painted bitmaps, as IOHandler reads,
 * writes and exports them.
 */
package ampersand.coloraccent.io;

import android.graphics.Bitmap;

public class IOWorkspace {
	private String name = null;
	private Bitmap original = null;
	private Bitmap painted = null;
	
	public IOWorkspace( String name, Bitmap original, Bitmap painted ) {
		this.name = name;
		this.original = original;
		this.painted = painted;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * The bitmap is returned as is, and IOHandler.export recycles it.
	 */
	public Bitmap getOriginal() {
		return this.original;
	}
	
	public Bitmap getPainted() {
		return this.painted;
	}
}
