/*
 * Adapter that shows each string of an array in its own row of the style_lv_sts layout, through
 * that layout's tv_lst_cont text view.
 */
package com.example.shubhasish.protime;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class list_lv_sts extends ArrayAdapter
{
    //to reference the Activity
    private final Activity context;

    private final String[] name;

   public list_lv_sts(Activity context, String[] name)
   {
        super(context, R.layout.style_lv_sts, name);

        this.context = context;
        this.name = name;
   }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();

        // A new row is inflated on every call instead of reusing the view argument, and the null
        // parent means nothing is attached.
        View rowView = inflater.inflate(R.layout.style_lv_sts, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.tv_lst_cont);

        //this code sets the values of the objects to values from the arrays
        txtTitle.setText(name[position]);
        return rowView;
    }

}
