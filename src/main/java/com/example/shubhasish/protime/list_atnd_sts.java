/*
 * Adapter that shows each string of a list in its own row, using the style_view_att1 layout and
 * its tv_lst_cont text view.
 */
package com.example.shubhasish.protime;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class list_atnd_sts extends ArrayAdapter {

    //to reference the Activity
    private final Activity context;

    private ArrayList<String> details = new ArrayList<String>();

    public list_atnd_sts(Activity context, ArrayList<String> details)
    {
        super(context, R.layout.style_view_att1, details);

        this.context = context;
        this.details = details;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated for every position and the view argument is not reused; with a
        // null parent, the attach flag has no effect.
        View rowView = inflater.inflate(R.layout.style_view_att1, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.tv_lst_cont);

        // position indexes details directly, so it must be below details.size().
        txtTitle.setText(details.get(position));
        return rowView;
    }
}
