/*
 * Runs the start menu, which offers a new project from a gallery image, a saved workspace picked
 * through OpenDialog, and two web links. Both picks use startActivityForResult. onActivityResult
 * tells them apart by request code and starts Workspace, with Type.NEW and the image URI or with
 * Type.EXISTING and the folder name. Results other than RESULT_OK are ignored.
 */
package ampersand.coloraccent;

import ampersand.coloraccent.workspace.Workspace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

public class Program extends Activity {
	private final static int ACTIVITY_CODE_SELECT_IMAGE = 815;
	/**
	 * This is 816, one above the image code, so onActivityResult can tell the two picks apart.
	 */
	private final static int ACTIVITY_CODE_SELECT_WS = (ACTIVITY_CODE_SELECT_IMAGE + 1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);

		findViewById(R.id.view_new_project).setOnClickListener( project_new );
		findViewById(R.id.view_open_project).setOnClickListener( project_open );

		findViewById(R.id.view_help).setOnClickListener( open_website_help );
		findViewById(R.id.view_website).setOnClickListener( open_website );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is read only on RESULT_OK, because a cancelled pick may deliver no intent.
		if ( requestCode == ACTIVITY_CODE_SELECT_IMAGE && resultCode == RESULT_OK ) {
			// get selected image
			Uri selectedImage = data.getData();
			// start new intent
			Intent intent = new Intent( this, Workspace.class );
				intent.putExtra( Workspace.PARAMETER_TYPE, Workspace.Type.NEW );
				intent.putExtra( Workspace.PARAMETER_URI, selectedImage );
			startActivity(intent);
		} else if ( requestCode == ACTIVITY_CODE_SELECT_WS && resultCode == RESULT_OK ) {
			// get selected workspace
			Intent intent = new Intent( this, Workspace.class );
				intent.putExtra( Workspace.PARAMETER_TYPE, Workspace.Type.EXISTING );
				// "path" is the key OpenDialog uses, and its value is a bare workspace folder
				// name, not an absolute path.
				intent.putExtra( Workspace.PARAMETER_PATH, data.getStringExtra("path") );
			startActivity( intent );
		}
	}

	View.OnClickListener project_new = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// Picks from the media store's pictures on external storage, where the gallery keeps them.
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			startActivityForResult( intent, ACTIVITY_CODE_SELECT_IMAGE );
		}
	};

	View.OnClickListener project_open = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// open dialog with list of saved projects
			Intent intent = new Intent(Program.this, OpenDialog.class);
			startActivityForResult( intent, ACTIVITY_CODE_SELECT_WS );
		}
	};

	View.OnClickListener open_website_help = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// The URL comes from string resources, so changing it needs no code change.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(getString( R.string.url_help )) );
			startActivity( intent );
		}
	};

	View.OnClickListener open_website = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(getString( R.string.url_website )) );
			startActivity( intent );
		}
	};
}
