/*
 * Lets ArrayAdapter build or reuse the row for the given layout resource, then replaces the row's
 * text with the category's name, for the closed spinner and for the drop-down alike.
 */
package com.norrerex.muro.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrerex.muro.models.Category;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each Category by its name, both in the spinner and in its drop-down.
 */
public class CustomSearchCategorySpinnerAdapter extends ArrayAdapter<Category> {

    public CustomSearchCategorySpinnerAdapter(Context context, int resource, ArrayList<Category> categories) {
        super(context, resource, categories);
    }
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        return showName(super.getView(position, rowView, parent), position);
    }
    @Override
    public View getDropDownView(int position, View rowView, ViewGroup parent) {
        return showName(super.getDropDownView(position, rowView, parent), position);
    }
    /**
     * The row must itself be a TextView, as ArrayAdapter requires when built with only a layout
     * resource; without this step each row would show the Category's toString().
     */
    private View showName(View row, int position) {
        ((TextView) row).setText(getItem(position).getName());
        return row;
    }
}
