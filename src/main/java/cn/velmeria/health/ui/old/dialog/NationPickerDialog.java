/*
 * A titled dialog whose whole content is a plain list built in the constructor from a string-array
 * resource. A tap sends the tapped name to the listener, if one is set, and closes the dialog.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;

/**
 * Lets the user pick a nationality (民族) from the list of China's 56 nationalities; the listener
 * gets the picked name and the dialog closes.
 */
public class NationPickerDialog extends Dialog {

    public interface onCompleteListener {
        void onComplete(String nationName);
    }

    private onCompleteListener completeListener;

    public NationPickerDialog(Context context) {
        super(context);
        setTitle(R.string.nation_picker_title);
        // Final so the click handler can index it; the adapter shows this same array in the same
        // order.
        final String[] nations = context.getResources().getStringArray(R.array.nation_names);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, nations));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (completeListener != null) {
                    // The row position indexes the array directly, e.g. position 3 gives
                    // nations[3].
                    completeListener.onComplete(nations[position]);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnCompleteListener(onCompleteListener listener) {
        this.completeListener = listener;
    }
}
