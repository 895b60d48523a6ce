/*
 * Spinner adapter over a fixed array that uses the platform's simple_spinner_dropdown_item layout
 * and colours the closed spinner's text with the theme text colour.
 */
package com.jalrilio.school.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrilio.school.ThemeColors;

public class ColoredSpinnerAdapter<T> extends ArrayAdapter<T> {

    Context context;

    public ColoredSpinnerAdapter(Context context, T[] objects) {
        super(context, android.R.layout.simple_spinner_dropdown_item, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        // A new ThemeColors is created for every call to getView.
        tv.setTextColor(new ThemeColors(context).getTextColor());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows come from super.getView with the same layout, and their text colour is
        // left unchanged here.
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v.findViewById(android.R.id.text1);

        return v;
    }
}
