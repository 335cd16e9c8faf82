/*
 * Binds each AppItem to an inflated or recycled row that shows its icon and name and keeps the
 * check box in step with its disabled flag. Changes go straight into the AppItem objects of the
 * list passed in, so the caller reads the result from its own list rather than from the adapter.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;

import java.util.List;

/**
 * Rows of item_app for the disable-list dialog. The check box mirrors each item's disabled flag,
 * and a click on the box or anywhere on the row flips that flag in the item itself.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    public AppListAdapter(Context context, List<AppItem> items)
    {
        // Resource id 0 is passed because getView inflates item_app itself, so the ArrayAdapter
        // default row layout is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null) {
            // attachToRoot is false because the ListView adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        }

        final AppItem item = getItem(position);
        ImageView iconView = (ImageView) row.findViewById(R.id.imageview_app_icon);
        TextView nameView = (TextView) row.findViewById(R.id.textview_app_name);
        final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_app);

        iconView.setImageDrawable(item.getIcon());
        nameView.setText(item.getName());
        checkBox.setChecked(item.isDisabled());

        // Recycled rows get new listeners here, so each click always acts on the item now shown.
        // The box has already toggled itself when its listener runs.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDisabled(checkBox.isChecked());
            }
        });

        // The dialog's list has no item listener, so the row handles its own click.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model first, then pushes the new value to the box. setChecked does not
                // fire the box's OnClickListener, so the flag is toggled only once.
                item.setDisabled(!item.isDisabled());
                checkBox.setChecked(item.isDisabled());
            }
        });

        return row;
    }
}
