/*
 * List adapter over a JSONArray of server entries with string fields _host, _port and optional
 * _time. add and contain work on the same array, and getView shows each entry as "host:port" plus
 * a smaller coloured second line telling whether it was last used or is connected now.
 */
package zhan.android.aircable.fragment;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import zhan.android.aircable.R;
import zhan.android.common.AndroidUtils;

final class HostAdapter extends BaseAdapter {
	final FtpHomeFragment fragment;
	private JSONArray hosts;

	public HostAdapter(FtpHomeFragment fragment, JSONArray result) {
		this.fragment = fragment;
		hosts = result;
	}

	/**
	 * Appends without checking for duplicates; AddHostTask calls contain first. JSON errors are
	 * only printed.
	 */
	public final void add(String host, String port) {
		JSONObject server = new JSONObject();
		try {
			server.put("_host", host);
			server.put("_port", port);
			hosts.put(server);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean contain(String host, String port) {
		boolean eq = false;
		JSONObject server = new JSONObject();
		try {
			server.put("_host", host);
			server.put("_port", port);
			eq = contain(server);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eq;
	}

	/**
	 * Linear scan comparing host and port as strings, so port "21" and "021" differ; missing
	 * fields read as empty strings.
	 */
	public final boolean contain(JSONObject server) {
		boolean eq = false;
		for (int i = 0; i < getCount(); i++) {
			JSONObject obj = getItem(i);
			if (obj.optString("_host").equals(server.optString("_host"))
					&& obj.optString("_port").equals(server.optString("_port"))) {
				eq = true;
				break;
			}
		}
		return eq;
	}

	@Override
	public final int getCount() {
		return hosts.length();
	}

	@Override
	public final JSONObject getItem(int position) {
		return hosts.optJSONObject(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = fragment.getActivity().getLayoutInflater()
					.inflate(android.R.layout.simple_list_item_1, parent, false);

		JSONObject obj = getItem(position);
		String host = obj.optString("_host");
		String port = obj.optString("_port");
		String recentTime = obj.optString("_time");
		String text = host + ":" + port + "\n";
		int color = Color.GRAY;
		// An entry with a _time shows its last-used time in gray; one without is treated as
		// connected now and coloured yellow for a hotspot address, green otherwise.
		if (!"".equals(recentTime)) {
			text += String.format(fragment.getString(R.string.msg_hotspot_last_used,
							recentTime));
		} else {
			text += fragment.getActivity().getString(R.string.msg_hotspot_connected);
			color = AndroidUtils.isHotspotAddress(host) ? Color.YELLOW
					: Color.GREEN;
		}

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		int preEnd = text.indexOf("\n");
		if (preEnd != -1) {
			style.setSpan(new AbsoluteSizeSpan(14, true), preEnd + 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(color), preEnd + 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		((TextView) convertView).setText(style);
		return convertView;
	}

}
