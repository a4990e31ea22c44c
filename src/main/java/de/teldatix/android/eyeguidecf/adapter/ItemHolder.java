/*
 * Holds the child views of one indexable_list_item row, found by id once when the row is inflated,
 * so SectionCursorAdapter can rebind recycled rows without searching the view tree again.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;

final class ItemHolder {
    public View itemView;
    public CheckBox checkBox;
    public TextView titleView,infoView,separatorView;
    public ImageView leftIcon,rightIcon;
    public PaintDrawable whiteBackground = new PaintDrawable(Color.WHITE),
            redBackground = new PaintDrawable(Color.RED);
    /**
     * Starts as INITIAL so the first bind always runs the row-type setup; SectionCursorAdapter
     * then sets ENTITY or SEPARATOR and skips that setup while the type stays the same.
     */
    public RowType rowType;

    public TextView infoTopView;

    public ItemHolder(View itemView) {
        this.itemView=itemView;
        checkBox=(CheckBox) itemView.findViewById(R.id.generic_list_item_check_box);
        titleView=(TextView) itemView.findViewById(R.id.generic_list_item_text);
        infoView=(TextView) itemView.findViewById(R.id.generic_list_item_info);
        separatorView=(TextView) itemView.findViewById(R.id.generic_list_item_separator_text);
        leftIcon=(ImageView) itemView.findViewById(R.id.generic_list_item_left_icon);
        rightIcon=(ImageView) itemView.findViewById(R.id.generic_list_item_right_icon);
        infoTopView=(TextView) itemView.findViewById(R.id.generic_list_item_info_top);
        this.rowType=RowType.INITIAL;
    }
}
