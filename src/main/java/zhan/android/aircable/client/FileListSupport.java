/*
 * Hosts a FileBrowserFragment full-screen for a local directory. The path comes from saved state,
 * else the "_path" intent extra, else the "_last_local_path" preference, falling back to the
 * storage path. The path is passed to the fragment as arguments and saved again on each state
 * save, and the up button closes the activity.
 */
package zhan.android.aircable.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import zhan.android.common.AndroidUtils;

public class FileListSupport extends SherlockFragmentActivity {
    private String path;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setIcon(R.drawable.card_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        FragmentManager manager = getSupportFragmentManager();

        Bundle param = null;
        // On recreation the saved bundle itself becomes the fragment arguments, since it already
        // holds "_path".
        if(savedInstanceState != null){
            path =  savedInstanceState.getString("_path");
            param = savedInstanceState;
        }
        else {
            param = new Bundle();

            path = getIntent().getStringExtra("_path");
            if(path == null || "".equals(path.trim())){
                path = preferences.getString("_last_local_path", AndroidUtils.getStoragePath(FileListSupport.this));
            }
            param.putString("_path", path);
        }
        // Adds the fragment only when the content view has none, so a recreated activity keeps the
        // fragment the manager restored instead of stacking a second one.
        if(manager.findFragmentById(android.R.id.content) == null){
            FileBrowserFragment fragment = new FileBrowserFragment();
            fragment.setArguments(param);
            manager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("_path", path);
        super.onSaveInstanceState(outState);

    }
}
