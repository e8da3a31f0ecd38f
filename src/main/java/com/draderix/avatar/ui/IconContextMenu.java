/*
 * Builds an AlertDialog whose rows show a title with an icon on its left, from three parallel
 * lists that addItem fills. createMenu wraps those lists in an adapter, and a tap on a row
 * dismisses the dialog and then passes that row's action id to the listener set through
 * setOnClickListener.
 */
package com.draderix.avatar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists items, each with an icon and a title. Choosing an item hands its action id
 * to the listener and closes the dialog.
 */
public class IconContextMenu {
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private Activity parentActivity;
	private IconContextMenuOnClickListener clickHandler;
	/**
	 * Titles, icons and action ids are parallel lists: index i of each describes row i, so they
	 * must always grow together, as addItem does.
	 */
	private List<CharSequence> titles = new ArrayList<CharSequence>();
	private List<Drawable> icons = new ArrayList<Drawable>();
	private List<Integer> actionIds = new ArrayList<Integer>();

	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
	}

	public void addItem(Resources res, CharSequence title, int imageResourceId, int actionId) {
		titles.add(title);
		// The drawable is loaded here, when the item is added, not when its row is drawn.
		icons.add(res.getDrawable(imageResourceId));
		actionIds.add(actionId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		builder.setAdapter(new BaseAdapter() {
			public int getCount() {
				return titles.size();
			}

			public Object getItem(int position) {
				return titles.get(position);
			}

			// The row id is the item's action id widened to long, not its position.
			public long getItemId(int position) {
				return actionIds.get(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = new TextView(parentActivity);
				item.setText(titles.get(position));
				// The icon sits left of the text at its intrinsic size; this padding and the
				// padding on the next line are in pixels.
				item.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
				item.setCompoundDrawablePadding(16);
				item.setPadding(16, 16, 16, 16);
				return item;
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the listener runs, and clickHandler must be set
				// by now because it is called without a null check.
				dialog.dismiss();
				// `which` is the tapped position, mapped back to the action id stored at that
				// index: which = 2 gives the third added item's id.
				clickHandler.onClick(actionIds.get(which));
			}
		});
		return builder.create();
	}
}
