/*
 * Connects to an FTP server off the main thread from a URI string and, on success, wires the
 * connection into the fragment and starts its loader. The background step splits user info into
 * user and password, defaulting both to "anonymous", and configures a ConnectionState. It then
 * stores the connection's encoding in "_ftp_encoding" and reports success or failure as a toast
 * through progress updates. onPostExecute sets the fragment's connection and adapter, shows the
 * progress indicator, calls initLoader with id 0 and passes the server info to a
 * FileActionListener activity.
 */
package zhan.android.aircable.client;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import zhan.ftp.core.ConnectionState;

final class ParseUriTask extends AsyncTask {
        final FtpFileListFragment fragment;

        ParseUriTask(FtpFileListFragment fragment){
            this.fragment = fragment;
        }

        private ConnectionState connect(String... params) {
            ConnectionState result = new ConnectionState();
            try {
                String uriStr = params[0];
                Uri uri = Uri.parse(uriStr);
                String info = uri.getUserInfo();
                // Only the first colon splits the user info, so a password may contain colons:
                // "bob:a:b" gives user "bob" and password "a:b". With no colon the password is
                // null and becomes "anonymous".
                String username = info == null ? null : info.split(":", 2)[0];
                String password = info == null || info.indexOf(':') < 0 ? null : info.substring(info.indexOf(':') + 1);

                if(username == null)
                    username = "anonymous";
                if(password == null)
                    password = "anonymous";

                result.configure(uri.getHost(), uri.getPort(), username, password);

                Context context = fragment.getActivity();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("_ftp_encoding", result.getEncoding()).commit();
                String msg = fragment.getString(R.string.conn_success);
                publishProgress(new String[]{msg});
            } catch (Exception e) {
                e.printStackTrace();
                String errorStr = fragment.getString(R.string.conn_failure);

                Log.d("FtpFileListFragment", errorStr, e);
                publishProgress(new String[]{errorStr + ":" + e.getMessage()});
            }
            // A ConnectionState is returned even after a failure, so onPostExecute tells success
            // from failure by isConnected, not by null.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            ConnectionState c = (ConnectionState) result;
            if (c != null && c.isConnected()) {

                fragment.ftpConnection = c;
                fragment.setListAdapter(fragment.adapter);
                // Start out with a progress indicator.
                fragment.setListShown(false);

                // Prepare the loader. Either re-connect with an existing one,
                // or start a new one.
                fragment.getLoaderManager().initLoader(0, null, fragment);
                Activity activity = fragment.getActivity();
                if(activity instanceof FileActionListener)
                    ((FileActionListener)activity).onServerInfo(c);

                MobclickAgent.onEvent(fragment.getActivity(), "conected");
            } else
                fragment.setListShown(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            String message = ((String[]) values)[0];
            Toast.makeText(fragment.getActivity(), message,
                    Toast.LENGTH_SHORT).show();
            super.onProgressUpdate(values);
        }


        @Override
        protected Object doInBackground(Object... args) {
            return this.connect((String[]) args);
        }
    }
