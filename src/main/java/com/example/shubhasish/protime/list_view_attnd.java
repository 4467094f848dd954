/*
 * Adapter that puts each array string into the tv_lst_cont text view of its own style_view_att
 * row.
 */
package com.example.shubhasish.protime;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class list_view_attnd extends ArrayAdapter {

    //to reference the Activity
    private final Activity context;

    private final String[] name;

    public list_view_attnd(Activity context, String[] name)
    {
        super(context, R.layout.style_view_att, name);

        this.context = context;
        this.name = name;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a separate row, and position must be a valid index into name.
        View rowView = inflater.inflate(R.layout.style_view_att, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.tv_lst_cont);

        txtTitle.setText(name[position]);
        return rowView;
    }
}
