/*
 * Adapter that fills drawer menu rows from Integer pairs, where each pair holds a title string
 * resource and an icon drawable resource. getView reuses a recycled row or inflates
 * menu_list_item, then sets the row's title text and icon. The fragment is used to resolve the
 * title string.
 */
package com.dalnoren.player.app;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.polarsea.R;

class DrawerMenuAdapter extends ArrayAdapter<Integer[]> {

    final NavigationDrawerFragment fragment;
    final LayoutInflater inflater;

    DrawerMenuAdapter(NavigationDrawerFragment fragment, Context context, int
            resource, Integer[][] objects, LayoutInflater inflater) {
        super(context, resource, objects);
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the list attaches it itself.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.menu_list_item, parent, false);
        }

        // Element 0 must be a string resource and element 1 a drawable resource, as in the rows of
        // SectionFragment.sections.
        Integer[] entry = getItem(position);

        try {
            TextView textView = (TextView) convertView.findViewById(R.id.title_item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ic_item);

            textView.setText(fragment.getString(entry[0]));
            imageView.setImageResource(entry[1]);

        } catch (ClassCastException e) {

            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");

            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        return convertView;
    }
}
