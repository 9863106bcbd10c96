package ampersand.coloraccent;

import ampersand.utils.message.Toast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for a name and returns it as EXTRA_PATH with RESULT_OK. Cancel and the case of a missing
 * field give RESULT_CANCELED.
 */
public class SaveDialog extends Activity {
	public static int INTENT_ID = 12345;
	public static String EXTRA_PATH = "path";
	
	private EditText text = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.savedialog );
		
		text = (EditText) findViewById( R.id.edit_save );
		
		findViewById( R.id.button_cancel ).setOnClickListener( listener );
		findViewById( R.id.button_ok ).setOnClickListener( listener );
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick( View v ) {
			// response to button click
			if ( v.getId() == R.id.button_cancel ) {
				// just finish this activity
				setResult(RESULT_CANCELED);
			} else if ( text != null ){
				String value = text.getText().toString();
				// An empty name sets no result, yet the activity still finishes below, so the
				// caller gets RESULT_CANCELED.
				if ( value.length() == 0 ) {
					// no name was entered
					Toast.show(SaveDialog.this, getString(R.string.dialog_enter_name));
				} else {
					// create result intent carrying the entered name
					Intent intent = new Intent();
						// The raw entered text is returned. It later becomes a folder and file
						// name.
						intent.putExtra( EXTRA_PATH, value );
					setResult(RESULT_OK, intent);
				}
			} else {
				// default case, no path should be set
				setResult(RESULT_CANCELED);
			}

			// in every case finish this activity
			finish();
		};
	};
}
