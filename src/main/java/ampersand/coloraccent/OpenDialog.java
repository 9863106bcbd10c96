/*
 * Lists the names of the saved workspaces from IOHandler.get_workspaces and hands the tapped name
 * back to the caller as the "path" extra with RESULT_OK. If there are no workspaces, it shows a
 * toast and finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package ampersand.coloraccent;

import ampersand.coloraccent.io.IOHandler;
import ampersand.utils.message.Toast;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OpenDialog extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IOHandler handler = new IOHandler(this);
		
		// get list of our saved workspaces
		List<String> files = handler.get_workspaces();
		if ( files.size() == 0 ) {
			// no available workspaces
			// notify user and close
			Toast.show(
					this,
					getString(R.string.error_no_workspaces),
					Toast.Duration.LONG);
			finish();
		} else {
			// generate list-view
			setListAdapter( new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files));
			// Typing narrows the list to the names that match the typed text.
			getListView().setTextFilterEnabled(true);
			// The listener field is already set here, because field initializers run when the
			// activity is constructed, before onCreate.
			getListView().setOnItemClickListener(listener);
		}
	}
	
	// provide on-item-click behavior for list items
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// simple_list_item_1 rows are TextViews, so the cast holds and the text is the
			// workspace folder name.
			String path = ((TextView)view).getText().toString();
			// construct intent
			Intent intent = new Intent();
				intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
