/*
 * Shows the algorithms of one connection and rates each of them. onCreate reads a
 * ConnectionSecurityInfo from the "security_info" intent extra and turns its connection and
 * public-key fields into AlgorithmEntry rows. Each row gets a label, a value and a strength level
 * from AlgorithmStrength. The lowest level sets the header icon, tint and text.
 * SecurityInfoAdapter binds each row to a holder that shows the name, the value with its strength
 * description, and an icon tinted by level.
 */
package com.ixlevik.connectbot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.ixlevik.connectbot.security.ConnectionSecurityInfo;
import com.ixlevik.connectbot.util.AlgorithmStrength;

public class SecurityInfoActivity extends RecyclerListActivity {
	private final AlgorithmStrength algorithmStrength = new AlgorithmStrength();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra may be absent; then no rows are built and only the header is filled.
		ConnectionSecurityInfo securityInfo =
				(ConnectionSecurityInfo) getIntent().getSerializableExtra("security_info");

		setContentView(R.layout.act_security_info);

		setTitle(R.string.title_security_info);

		recyclerView = (RecyclerView) findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Adds theme dividers below each row, with extra space above the first row.
		recyclerView.addItemDecoration(new RecyclerListActivity.DividerItemDecoration(this));

		List<AlgorithmEntry> algos = new ArrayList<>();

		// This first object is used for the host key row; every later row gets a fresh instance,
		// so the list never holds the same object twice.
		AlgorithmEntry entry = new AlgorithmEntry();

		// Next order number. It stays 0 without connection info, so the public key row then gets
		// order 0 instead of 6.
		int i = 0;

		if (securityInfo != null) {
			if (securityInfo.connectionInfo != null) {
				entry.order = 0;
				entry.name = "Host key algorithm";
				entry.value = securityInfo.connectionInfo.hostKeyAlgorithm;
				entry.level = algorithmStrength.getStrength(entry.value);
				algos.add(entry);

				entry = new AlgorithmEntry();
				entry.order = 1;
				entry.name = "Key Exchange (KEX)";
				entry.value = securityInfo.connectionInfo.keyExchangeAlgorithm;
				entry.level = algorithmStrength.getStrength(entry.value);
				algos.add(entry);

				entry = new AlgorithmEntry();
				entry.order = 2;
				entry.name = "Client to Server cipher";
				entry.value = securityInfo.connectionInfo.clientToServerCipher;
				// Each cipher row is rated together with the MAC of the same direction, while each
				// MAC row is rated alone.
				entry.level = algorithmStrength.getEffectiveStrength(entry.value, securityInfo.connectionInfo.clientToServerMac);
				algos.add(entry);

				entry = new AlgorithmEntry();
				entry.order = 3;
				entry.name = "Client to Server MAC";
				entry.value = securityInfo.connectionInfo.clientToServerMac;
				entry.level = algorithmStrength.getStrength(entry.value);
				algos.add(entry);

				entry = new AlgorithmEntry();
				entry.order = 4;
				entry.name = "Server to Client cipher";
				entry.value = securityInfo.connectionInfo.serverToClientCipher;
				entry.level = algorithmStrength.getEffectiveStrength(entry.value, securityInfo.connectionInfo.serverToClientMac);
				algos.add(entry);

				entry = new AlgorithmEntry();
				entry.order = 5;
				entry.name = "Server to Client MAC";
				entry.value = securityInfo.connectionInfo.serverToClientMac;
				entry.level = algorithmStrength.getStrength(entry.value);
				algos.add(entry);

				i = 6;
			}

			if (securityInfo.publicKey != null) {
				entry = new AlgorithmEntry();
				entry.order = i;
				entry.name = "Public key algorithm";
				entry.value = securityInfo.publicKey.algorithm;
				entry.level = algorithmStrength.getStrength(entry.value);
				algos.add(entry);
			}
		}

		// The overall rating is that of the weakest algorithm
		int minStrength = 14;
		// Starting from 14, the loop keeps the lowest level, so with no rows the header shows the
		// rating for 14. The loop reuses i because the order counter is no longer needed.
		for (i = 0; i < algos.size(); i++) {
			if (algos.get(i).level < minStrength) {
				minStrength = algos.get(i).level;
			}
		}

		// The header views are found by the platform ids icon and text2 in act_security_info. The
		// icon gets both its tint and its drawable from the minimum level.
		ImageView icon = (ImageView) findViewById(android.R.id.icon);
		icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, algorithmStrength.getColorRes(minStrength)));
		icon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, algorithmStrength.getIconRes(minStrength)));

		TextView text2 = (TextView) findViewById(android.R.id.text2);
		text2.setText(algorithmStrength.describeStrength(minStrength));

		// The adapter is set only after every row is built, and it keeps this same list object.
		adapter = new SecurityInfoAdapter(this, algos);
		recyclerView.setAdapter(adapter);
	}

	public class SecurityInfoViewHolder extends BaseViewHolder {
		public final ImageView iconView;
		public final TextView nameView;
		public final TextView valueView;
		public AlgorithmEntry item;

		public SecurityInfoViewHolder(View itemView) {
			super(itemView);

			// The item_security_info layout must provide the icon, text1 and text2 ids; a missing
			// id leaves its field null.
			iconView = (ImageView) itemView.findViewById(android.R.id.icon);
			nameView = (TextView) itemView.findViewById(android.R.id.text1);
			valueView = (TextView) itemView.findViewById(android.R.id.text2);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

		}
	}

	private class SecurityInfoAdapter extends ContextRecyclerAdapter {
		private final List<AlgorithmEntry> items;

		public SecurityInfoAdapter(Context context, List<AlgorithmEntry> entries) {
			super(context);
			items = entries;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Item ids are the order numbers, from 0 up to at most 6.
			return items.get(position).order;
		}

		public SecurityInfoViewHolder createSecurityInfoViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			// With attachToRoot false, the RecyclerView adds the row itself, while the parent
			// still supplies the layout params.
			View v = vi.inflate(R.layout.item_security_info, parent, false);
			return new SecurityInfoViewHolder(v);
		}

		@Override
		public void onBindViewHolder(BaseViewHolder genericHolder, int position) {
			SecurityInfoViewHolder holder = (SecurityInfoViewHolder) genericHolder;

			holder.item = items.get(position);

			if (holder.item == null) {
				Log.e("SecurityInfoAdapter", "Algorithm is null!");
				holder.valueView.setText("Error during lookup");
				holder.nameView.setText("Error during lookup");
			} else {
				holder.nameView.setText(holder.item.name);
				// Shows the value and the description joined by " - ". Only the icon's tint
				// changes here; its drawable comes from the layout.
				holder.valueView.setText(holder.item.value + " - " + algorithmStrength.describeStrength(holder.item.level));
				holder.iconView.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, algorithmStrength.getColorRes(holder.item.level)));
			}
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Delegates so that every holder is a SecurityInfoViewHolder, which the cast in
			// onBindViewHolder relies on.
			return createSecurityInfoViewHolder(parent, viewType);
		}
	}

	/**
	 * One row: order is its id, name is the label, value is the algorithm string, and level is the
	 * strength passed to AlgorithmStrength.
	 */
	private class AlgorithmEntry {
		int order;
		String name;
		String value;
		int level;
	}
}
