/*
 * Supplies the cells of the mood grid in MoodDialog, each an icon and a caption chosen purely by
 * position. One shared click listener reads the tapped position from the icon's tag, records it as
 * the selection and reveals the dialog's continue button. It then passes the position to
 * MoodDialog.submitMood and redraws the grid. After the redraw the chosen cell shows its green
 * icon and the others stay purple. selectedPosition is the only state the adapter keeps.
 */
package com.telvero.ml.customviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;

/**
 * This class helps to show the mood display in the dialog
 */
class MoodAdapter extends BaseAdapter {

    /**
     * -1 matches no cell, so every icon starts in its purple form until a tap sets a real
     * position.
     */
    int selectedPosition = -1;
    MoodDialog moodPicker;

    public MoodAdapter(MoodDialog picker) {
        this.moodPicker = picker;

    }

    @Override
    public int getItemViewType(int i) {
        // BaseAdapter returns 0 here, so every cell shares one view type and any recycled view can
        // be reused for any position.
        return super.getItemViewType(i);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is offered for reuse; a reused view gets its icon,
            // caption, tag and listener set again below, so it keeps nothing from the position it
            // showed before.
            convertView = LayoutInflater.from(moodPicker.getContext()).inflate(R.layout.grid_mood_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon_image);
        TextView iconName = (TextView) convertView.findViewById(R.id.icon_name);

        if (selectedPosition == position) {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.green_smily_1);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.green_smily_2);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.green_smily_3);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.green_smily_4);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.green_smily_5);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.accept);
                    break;
            }

        } else {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.purple_smily_1);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.purple_smily_2);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.purple_smily_3);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.purple_smily_4);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.purple_smily_5);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.add);
                    break;
            }
        }

        switch (position) {
            case 0:
                iconName.setText("Elated & Charged");
                break;
            case 1:
                iconName.setText("Happy & 'Involved'");
                break;
            case 2:
                iconName.setText("ALL OK");
                break;
            case 3:
                iconName.setText("Low & Slow");
                break;
            case 4:
                iconName.setText("Very Unhappy");
                break;
            case 5:
                iconName.setText("");
                break;
        }

        // The position travels as a string tag because the one shared listener has no other way to
        // tell which cell was tapped; it is reset on every bind, so a recycled view reports its
        // current position.
        icon.setTag((position + ""));
        icon.setOnClickListener(clickListener);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data of their own, so getItem and getItemId return fixed values and the
        // grid relies on position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Fixes the grid at five cells, positions 0 to 4.
        return 5;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reverses the tag written in getView: a tap on the third cell gives "2", so
            // selectedPosition becomes 2, and after the redraw that cell shows green_smily_3.
            int position = Integer.valueOf((String) v.getTag());
            selectedPosition = position;
            moodPicker.continueButton.setVisibility(View.VISIBLE);
            moodPicker.submitMood(selectedPosition);
            // Must follow the change to selectedPosition so getView runs again and swaps the
            // icons; without it, the earlier selection would stay green.
            notifyDataSetChanged();

        }
    };

}
