package ampersand.coloraccent.io;

import ampersand.coloraccent.R;
import ampersand.utils.bitmap.BitmapHelper;
import ampersand.utils.message.Toast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each workspace as a folder under external storage holding "original" and "painted" PNGs. A
 * null home_dir turns every operation into a no-op.
 */
public class IOHandler {
	// path of working directory
	private File home_dir = null;
	
	// folder on external storage, where all workspaces get stored at
	private final static String home_path = "ColorAccent";
	
	// original and painted image file-names
	private final static String pic_original = "original";
	private final static String pic_painted = "painted";
	
	public IOHandler( Context context ) {
		// construct io-handler
		File root = Environment.getExternalStorageDirectory();
		File dir = new File( root, home_path );
		
		if ( !dir.exists() ) {
			dir.mkdir();
		}
		
		// The folder must exist and allow both reading and writing. Otherwise home_dir stays null
		// and the user is told storage is unavailable.
		if ( dir.exists() && dir.canRead() && dir.canWrite() ) {
			home_dir = dir;
		} else {
			Toast.show(context, context.getString( R.string.error_io_no_storage ) );
		}
	}
	
	// get list of buffered workspaces
	//=============================================================================
	public List<String> get_workspaces() {
		// get list of workspaces from working-directory
		List<String> workspaces = new ArrayList<String>();
		
		if ( home_dir != null ) {
			// get list of sub-folders from working directory
			for ( File f : home_dir.listFiles() ) {
				// Only sub-folders count as workspaces. Any loose files here, such as PNGs from
				// completeFileName, are skipped.
				if ( f.isDirectory() ) {
					workspaces.add( f.getName() );
				}
			}
		}
		
		return workspaces;
	}
	
	// write workspace to storage
	//=============================================================================
	public boolean write( IOWorkspace ws ) {
		if ( home_dir == null ) {
			// there is no home_dir set - writing impossible
			return false;
		}
		
		// workspace-folder for input
		File folder = new File( home_dir, ws.getName() );
		if ( !folder.exists() ) {
			folder.mkdir();
		}
		
		// make new files for saving workspace
		File tmp_orig = new File( folder, ".original" );
		File tmp_painted = new File( folder, ".painted" );
		FileOutputStream out = null;
		
		try {
			// write original
			out = new FileOutputStream( tmp_orig );
			// Quality 100 has no effect for PNG, which is always lossless.
			ws.getOriginal().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
			// write painted
			out = new FileOutputStream( tmp_painted );
			ws.getPainted().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
			// delete old images, iff both images were saved successful
			File orig = new File( folder, pic_original );
			File painted = new File( folder, pic_painted );
			
			// Old files are removed only after both temporaries are fully written.
			if ( orig.exists() ) {
				orig.delete();
			}
			
			if ( painted.exists() ) {
				painted.delete();
			}

			// rename files to default names
			tmp_orig.renameTo( orig );
			tmp_painted.renameTo( painted );

			// data was written successfully
			return true;
		} catch (Exception e ) {
			// catch all errors, close the open stream and delete files
			try { if ( out != null ) out.close(); } catch ( Exception x ) { }
			if ( tmp_orig.exists() ) {
				tmp_orig.delete();
			}
			
			if ( tmp_painted.exists() ) {
				tmp_painted.delete();
			}
			
			return false;
		}
	}
	
	// read workspace from storage
	//=============================================================================
	public IOWorkspace read( String ws_name ) {
		Bitmap ws_painted;
		Bitmap loaded_painted;
		Bitmap ws_original;
		
		// check if storage is available
		if ( home_dir == null ) {
			return null;
		}
		
		// check if folder exists
		File folder = new File( home_dir, ws_name );
		if ( !folder.exists() ) {
			return null;
		}

		// check if all files are present
		File orig = new File( folder, pic_original );
		File painted = new File( folder, pic_painted );
		
		if ( !orig.exists() ) {
			return null;
		}

		if ( !painted.exists() ) {
			return null;
		}
		
		// folder and all files exists - lets load it
		BitmapFactory.Options options = new BitmapFactory.Options();
			// A 16 KB decode buffer is shared by both decodes.
			options.inTempStorage = new byte[1024*16];
		
		// retrieve bitmap from filesystem
		loaded_painted = BitmapFactory.decodeFile( painted.getAbsolutePath(), options );
		// Decoded bitmaps can be immutable, so painted is copied into a mutable ARGB_8888 bitmap
		// and the decoded one is freed.
		ws_painted = loaded_painted.copy( Bitmap.Config.ARGB_8888, true );
		loaded_painted.recycle();
		ws_original = BitmapFactory.decodeFile( orig.getAbsolutePath(), options );

		// construct workspace from retrieved values
		return new IOWorkspace(
				ws_name,
				ws_original,
				ws_painted );
	}

	// compose absolute file-name inside home-directory
	//=============================================================================
	public String completeFileName( String name ) {
		if ( home_dir == null ) {
			// Without storage this returns an empty string, not a path.
			return "";
		}

		// construct path to file
		return new File( home_dir, exportFile(name) ).getAbsolutePath();
	}

	// get file-name of exported file
	//=============================================================================
	public String exportFile( String name ) {
		// For example, "beach" gives "beach.png".
		return String.format("%s.png", name);
	}
	
	// get absolute path for exported file
	//=============================================================================
	public File exportAbsolutePath( String name ) {
		// get path to pictures
		File picturesFolder = new File(Environment.getExternalStorageDirectory(), "Pictures");

		// check it's existence
		if ( !picturesFolder.exists() ) {
			picturesFolder.mkdir();
		}
		
		return new File(picturesFolder, exportFile(name));
	}
	
	// exports workspace to given name
	//=============================================================================
	public boolean export(Context context, IOWorkspace ws ) {
		if ( home_dir == null ) {
			return false;
		}
		
		// workspace-folder for input
		File folder = new File( home_dir, ws.getName() );
		if ( !folder.exists() ) {
			folder.mkdir();
		}
		
		// make new files for input
		File orig = new File( folder, pic_original );
		File painted = new File( folder, pic_painted );

		// export file
		File export = exportAbsolutePath( ws.getName() );

		// if one file does not exists, return error
		if ( !orig.exists() ) {
			return false;
		}

		if ( !painted.exists() ) {
			return false;
		}

		// get dimensions of original
		int width = ws.getOriginal().getWidth();
		int height = ws.getOriginal().getHeight();
		
		// free this resources!
		ws.getOriginal().recycle();
		System.gc();
	
		// make new result object
		Bitmap result = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( result );
		Bitmap loadedOriginal;
		
		// set options for loading picture
		BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[1024*16];
		
		FileOutputStream out = null;
		
		// try to paint and write exported file
		try {
			loadedOriginal = BitmapFactory.decodeFile( orig.getAbsolutePath(), options );
	
			// draw original
			canvas.drawBitmap( loadedOriginal, 0, 0, BitmapHelper.get_grayscale_paint() );
			System.gc();

			// draw painted
			canvas.drawBitmap( ws.getPainted(), 0, 0, new Paint() );

			// clean-up
			ws.getPainted().recycle();
			System.gc();

			out = new FileOutputStream( export );
			result.compress( Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			// refresh media-scanner
			refreshMediaScanner( context, ws.getName() );
		} catch ( Exception e ) {
			// something went wrong during export - close the stream and delete file
			try { if ( out != null ) out.close(); } catch ( Exception x ) { }
			if ( export.exists() ) {
				export.delete();
			}
			
			return false;
		}

		// everything was fine
		return true;
	}
	
	
	/**
	 * Rebuilds the same path as exportAbsolutePath so the gallery picks up the new file.
	 */
	private void refreshMediaScanner( Context context, String filename ) {
		context.sendBroadcast(
				new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse( "file://" + exportAbsolutePath( filename ).getAbsolutePath() ) ));
	}
}
