/*
 * Runnable that reads a host then a port from a tokenizer, adds the pair to the fragment's host
 * list if it is new, and fills the input with "host:port".
 */
package zhan.android.aircable.fragment;

import java.util.StringTokenizer;

final class AddHostTask implements Runnable {
	final FtpHomeFragment fragment;
	private final StringTokenizer tokenizer;

	AddHostTask(FtpHomeFragment ftpHomeFragment, StringTokenizer tokenizer) {
		this.fragment = ftpHomeFragment;
		this.tokenizer = tokenizer;
	}

	@Override
	public final void run() {
		HostAdapter adapter = (HostAdapter) fragment.hostList.getAdapter();
		String host = tokenizer.nextToken();
		String port = tokenizer.nextToken();
		// Duplicates are skipped, but the input still shows the pair.
		if(!adapter.contain(host, port))adapter.add(host, port);
		adapter.notifyDataSetChanged();
		fragment.hostInput.setText(host + ":" + port);
	}
}
