/*
 * FTP client start screen. onCreateView wires the host field, the connect button and the host
 * list. Each onResume fills the list from the saved recent hosts, then opens a multicast
 * broadcaster and sends "getHost". Hosts that answer arrive through handle_receiveHost and are
 * added on the handler's thread. connect checks the address, puts it at the head of the saved JSON
 * list and opens the client activity, while onPause stops the broadcaster.
 */
package zhan.android.aircable.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.StringTokenizer;

import zhan.android.aircable.R;
import zhan.android.aircable.client.FtpClientPagerSupport;
import zhan.net.MulticastBroadcaster;

/**
 * FTP client home: a host:port field, recent hosts (kept as JSON under "_hosts") and the hosts that
 * answer "getHost" on the LAN.
 */
public class FtpHomeFragment extends SherlockFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	EditText hostInput;
	ListView hostList;
	private MulticastBroadcaster broadcaster;
	/**
	 * Created with the fragment, so posted tasks run on the thread that created it.
	 */
	private final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ftp_home, container, false);
		hostInput = (EditText) view.findViewById(R.id.hostInput);
		hostList = (ListView) view.findViewById(R.id.hostList);
		hostList.setOnItemClickListener(this);
		view.findViewById(R.id.connect).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is made on each resume, so hosts saved by connect show up on return.
		hostList.setAdapter(new HostAdapter(this, recentHosts()));
		try {
			// A new broadcaster is made on each resume and released in onPause. If opening it
			// fails, the recent hosts are still listed.
			broadcaster = new MulticastBroadcaster(this);
			broadcaster.start();
			broadcaster.send("getHost");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (broadcaster != null) {
			broadcaster.stop();
			broadcaster = null;
		}
	}

	public void handle_receiveHost(MulticastBroadcaster b, String data, StringTokenizer st) {
		// Replies are handed to AddHostTask through the handler rather than changing the list
		// directly.
		handler.post(new AddHostTask(this, st));
	}

	@Override
	public void onClick(View v) {
		connect(hostInput.getText().toString().trim());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
		// List items are the saved JSON objects, whose port is stored as a string.
		connect(obj.optString("_host") + ":" + obj.optString("_port"));
	}

	private JSONArray recentHosts() {
		try {
			return new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("_hosts", "[]"));
		} catch (JSONException e) {
			// A malformed saved value is treated as no recent hosts.
			return new JSONArray();
		}
	}

	/**
	 * Opens the client on ftp://host:port and moves the host to the top of the recent list.
	 */
	private void connect(String address) {
		Uri uri = Uri.parse("ftp://" + address);
		// Uri.getPort gives -1 when no port is written: "myhost" is rejected, while "myhost:2121"
		// passes.
		if (TextUtils.isEmpty(uri.getHost()) || uri.getPort() <= 0) {
			Toast.makeText(getActivity(), R.string.conn_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		String host = uri.getHost();
		String port = String.valueOf(uri.getPort());
		JSONArray old = recentHosts();
		JSONArray hosts = new JSONArray();
		try {
			JSONObject server = new JSONObject();
			server.put("_host", host);
			server.put("_port", port);
			server.put("_time", DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()).toString());
			hosts.put(server);
			// The new entry goes first and the old entries follow in order, leaving out the one
			// with the same host and port, so reconnecting moves a host to the top without a
			// duplicate.
			for (int i = 0; i < old.length(); i++) {
				JSONObject obj = old.getJSONObject(i);
				if (!host.equals(obj.optString("_host")) || !port.equals(obj.optString("_port")))
					hosts.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putString("_hosts", hosts.toString()).commit();

		Intent intent = new Intent(getActivity(), FtpClientPagerSupport.class);
		// The client gets a URI rebuilt from the parsed host and port, not the raw input text.
		intent.setData(Uri.parse("ftp://" + host + ":" + port));
		startActivity(intent);
	}
}
