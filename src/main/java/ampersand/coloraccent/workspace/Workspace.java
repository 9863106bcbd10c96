/*
 * Runs the colour-accent editing screen. onCreate wires the toolbar buttons, the brush seek bar
 * and the drawing view, then loads either a new picture from a content Uri or a saved workspace
 * read through IOHandler, depending on the intent extras. Toolbar clicks and menu items are passed
 * to WorkspaceView, which holds the original and painted bitmaps. Saving needs a name: when none
 * is known, save opens SaveDialog, and onActivityResult stores the returned path as the name and
 * calls save again. The back key is swallowed, so the user leaves through the exit dialog, which
 * either saves and finishes or just finishes.
 */
package ampersand.coloraccent.workspace;

import ampersand.coloraccent.R;
import ampersand.coloraccent.SaveDialog;
import ampersand.coloraccent.io.IOHandler;
import ampersand.coloraccent.io.IOWorkspace;
import ampersand.utils.message.Toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Workspace extends Activity  {
	/**
	 * Keys for the intent extras read in onCreate. The type extra holds a Type value, the uri
	 * extra holds a Uri for NEW, and the path extra holds a String for EXISTING.
	 */
	public static final String PARAMETER_TYPE = "type";
	public static final String PARAMETER_URI = "uri";
	public static final String PARAMETER_PATH = "path";
		
	/**
	 * Passed to showDialog by the main-menu item and matched in onCreateDialog.
	 */
	public static final int DIALOG_EXIT = 1;

	public enum Type {
		NEW, EXISTING
	}
		
	private WorkspaceView workspaceView = null;
	/**
	 * Groups the action, zoom and brush panels so that one menu item can hide or show them
	 * together.
	 */
	UI ui_default = null;
	BrushView ui_brushview = null;
	
	/**
	 * Workspace name used for saving and exporting. It stays null until a saved workspace is
	 * loaded or SaveDialog returns a path, and while it is null both save and export go through
	 * SaveDialog.
	 */
	String name = null;
	
	/* Creates / Startet die View */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workspace);
        // Must run after setContentView, because it looks up the buttons in the inflated layout;
        // the UI and BrushView constructors below depend on the layout in the same way.
        setListener();
        ui_default = new UI(true, new int[] { R.id.ui_action, R.id.ui_zoom, R.id.ui_brush });
        
        View view = findViewById(R.id.view_workspace);
        if (view == null || !(view instanceof WorkspaceView))
        	finish();
        workspaceView = (WorkspaceView)view;
          
        // Starts from the view's current marker factor and at once pushes the adjusted value back
        // into the view through set_value.
        ui_brushview = new BrushView(R.id.seekbar_brush, R.id.text_brush, workspaceView.get_factor_marker());
        
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.size() == 0) {
        	finish();
        	return;
        }
        // Type is stored as a Serializable enum, so it is read with get and cast. A missing extra
        // gives null, and then neither branch runs.
        Type type = (Type)extras.get(PARAMETER_TYPE);
        if (type == Type.NEW) {
        	Uri uri = (Uri)extras.get(PARAMETER_URI);
        	// Returns false when the stream cannot be opened or decoded; the screen then closes
        	// with an error toast.
        	if (!workspaceView.load_new_project(uri)) {
        		Toast.show(this, getString(R.string.error_load_picture), Toast.Duration.LONG);
        		finish();
        	}
        }
        else if (type == Type.EXISTING) {
        	String path = extras.getString(PARAMETER_PATH);
        	IOHandler handler = new IOHandler(this);
        	// Returns null when the workspace cannot be read, which the else branch reports.
        	IOWorkspace ws = handler.read(path);
        	if (ws != null) {
        		name = ws.getName();
        		workspaceView.load_workspace(ws);
        	}
        	else {
        		Toast.show(this, getString(R.string.error_load_workspace), Toast.Duration.LONG);
        		finish();
        	}
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Returning true for the back key marks the event as handled, so the default close of the
		// activity never runs.
		switch (keyCode) {
	       case KeyEvent.KEYCODE_BACK:
	    	break;	
	   // Um andere Key-Events zu behandeln splitten	
	    default:
	    	result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Consumes the release of the back key as well, matching onKeyDown.
		switch (keyCode) {
	       case KeyEvent.KEYCODE_BACK:
	    	break;	
	    default:
	    	result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case (DIALOG_EXIT):
			// The dialog cannot be cancelled, so it closes only through yes or no. Yes saves and
			// finishes once the write succeeds; no finishes without saving.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.question_save_workspace));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { Workspace.this.save(true); }
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { Workspace.this.finish(); }
			});
			dialog = builder.show();
		}
		return dialog;
	}
		
	/**
	 * Links the brush seek bar and its label to the view's marker factor. A new value is applied
	 * only when the finger is lifted, not while dragging.
	 */
	private class BrushView {
		private SeekBar seekbar = null;
		private TextView text = null;
		int value;
		
		public BrushView(int seekbar_id, int textview_id, int value) {
			seekbar = (SeekBar)Workspace.this.findViewById(seekbar_id);
			text = (TextView)Workspace.this.findViewById(textview_id);
			seekbar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						BrushView.this.set_value(seekBar.getProgress());
					}

					public void onStartTrackingTouch(SeekBar seekBar) { }
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }});
			set_value(value);
		}
		
		public void set_value(int new_value) {
			// Clamps to the range 0 to the seek bar's max. For example, progress 30 becomes the
			// seek bar progress, the label text and the view's marker factor; the view clamps it
			// again to 0..100.
			value = Math.max(0, Math.min(new_value, seekbar.getMax()));
			seekbar.setProgress(value);
			text.setText("" + value);
			// Guards against calls made before the drawing view is assigned.
			if (workspaceView != null)
				workspaceView.set_factor_marker(get_value());
		}
		
		public int get_value() {
			return value;
		}
	}
	
	/**
	 * Holds a list of views whose visibility is switched together. Ids not found in the layout are
	 * skipped, so with an empty list only the flag changes.
	 */
	public class UI {
		private boolean visibility = true;
		private List<View> ui_elements = new ArrayList<View>();

		public UI(boolean visible, int... elementIds) {
			for (int id : elementIds) {
				View v = findViewById(id);
				if (v != null) ui_elements.add(v);
			}
			set_visibility(visible);
		}

		public UI(boolean visible, View... elements) {
			for (View v : elements)
				if (v != null) ui_elements.add(v);
			set_visibility(visible);
		}
		
		public void set_visibility(boolean visible) {
			// INVISIBLE rather than GONE keeps the panels' space in the layout, so the other views
			// do not shift.
			int visible_value = visible ? View.VISIBLE : View.INVISIBLE;
	        for(View v : ui_elements)
	        	v.setVisibility(visible_value);
	        visibility = visible;
		}
		
		public void switch_visibility() {
			set_visibility(!visibility);
		}		
	}
	
	private void setListener() {
		// One shared listener dispatches on the view id. The zoom buttons change the visible
		// region at once, while add, remove and move only choose how later touches on the view are
		// handled.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_zoom_in: workspaceView.zoom_in();
					break;
				case R.id.button_zoom_out: workspaceView.zoom_out();
					break;
				case R.id.button_zoom_reset: workspaceView.zoom_reset();
					break;
				case R.id.button_add: workspaceView.set_action(WorkspaceView.ActionType.ADD);
					break;
				case R.id.button_remove: workspaceView.set_action(WorkspaceView.ActionType.REMOVE);
					break;
				case R.id.button_move: workspaceView.set_action(WorkspaceView.ActionType.MOVE);
					break;	
				}
			}};	
			// The layout must contain all six buttons, because each lookup result is used
			// directly.
			findViewById(R.id.button_zoom_in).setOnClickListener(listener);
			findViewById(R.id.button_zoom_out).setOnClickListener(listener);
			findViewById(R.id.button_zoom_reset).setOnClickListener(listener);
		    findViewById(R.id.button_add).setOnClickListener(listener);
		    findViewById(R.id.button_remove).setOnClickListener(listener);	
		    findViewById(R.id.button_move).setOnClickListener(listener);	
	}
	
	/* Menue Erzeugen */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.workspace, menu);
        return true;
	}
	
	/* Aktionen: Menü Wechslen, Speichern, Bild Exportieren, Anzeigemodus wechseln */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menuChangeColor:
        	workspaceView.switch_showAs();
        	break;
        case R.id.menuChangeStretch:
        	workspaceView.switch_stretch();
        	break;
        case R.id.menuVisibilityUI:
        	ui_default.switch_visibility();
        	break;
        case R.id.menuMainMenu:
			// Goes through the exit dialog rather than finishing directly, so the user can save
			// first.
			showDialog(DIALOG_EXIT);
			break;
        case R.id.menuSpeichern:
        	save(false);
        	break;
        case R.id.menuExport:
			// Export needs a name. Without one, the user is told to save, SaveDialog opens, and
			// export has to be chosen again after saving.
			if (name == null) {
				Toast.show(this, getString(R.string.error_save_first));
				save(false);
				return true;
			}
			IOHandler handler = new IOHandler(this);
			// Builds a fresh IOWorkspace from the current bitmaps. The screen closes after the
			// attempt whether or not it succeeded, and the success message shows exportFile(name).
			if (handler.export(this, new IOWorkspace(name, workspaceView.get_original(), workspaceView.get_painted()))) {
				Toast.show(this, String.format("%s %s", getString(R.string.success_export),
						handler.exportFile(name)), Toast.Duration.LONG);
				finish();
			}
			else {
				Toast.show(this, getString(R.string.error_export));
				finish();
			}
			break;
        default:
			return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from SaveDialog is acted on; after a cancel, name stays null
		// and nothing is written.
		if(requestCode == SaveDialog.INTENT_ID && resultCode == Activity.RESULT_OK) {
			name = data.getStringExtra(SaveDialog.EXTRA_PATH);
			// With name now set, this call takes the write branch. It passes false, so the screen
			// stays open even when the save began from the exit dialog.
			save(false);
		}
	}
	
	/**
	 * With no name, it only starts SaveDialog and returns, and the write happens later from
	 * onActivityResult. exitOnSave finishes only after a successful write, so a failed write keeps
	 * the edits on screen.
	 */
	public void save(boolean exitOnSave) {
		if (name == null) {
			Intent intent = new Intent(this, SaveDialog.class);
			startActivityForResult(intent, SaveDialog.INTENT_ID);
		}
		else {
			IOWorkspace ws = new IOWorkspace(name, workspaceView.get_original(), workspaceView.get_painted());
			IOHandler handler = new IOHandler(this);
			if (handler.write(ws)) {
				Toast.show(this, getString(R.string.success_save));
				if (exitOnSave)
					finish();
			}
			else
				Toast.show(this, getString(R.string.error_save));
		}
	}
}
