/*
 * Inflates one detail_view_list_item row and fills it through chained setters that each return the
 * holder. Each setter looks up its views again from the row. Setters only make views visible,
 * never hide them, so any view left unset keeps the visibility the layout gives it. The File
 * variant decodes an image through Resources and leaves the row as it is when decoding yields
 * nothing.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;

import java.io.File;

public class ListItemHolder {
	
	ImageView imageLeft;
	
	TextView title;
	
	TextView subtitle;
	
	TextView subsubtitle;
	
	View view;
	
	LayoutInflater inflater;
	
	Resources resources;

	public ListItemHolder(LayoutInflater inflater, ViewGroup parent, Resources resources) {
		this.inflater = inflater;
		this.resources = resources;
		// attachToRoot is false: the parent supplies the layout params, but the caller must add
		// the returned view itself.
		view = inflater.inflate(R.layout.detail_view_list_item, parent,false);
	}
	
	public View getView() {
		return view;
	}
	
	public ListItemHolder setImage(int resourceId) {
		imageLeft = (ImageView) view.findViewById(R.id.detail_view_item_image_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setImageResource(resourceId);
		return this;
	}
	
	public ListItemHolder setImage(Drawable drawable) {
		imageLeft = (ImageView) view.findViewById(R.id.detail_view_item_image_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setImageDrawable(drawable);
		return this;
	}
	
	public ListItemHolder setImage(File icon) {
        // Null files are ignored. BitmapDrawable returns a null bitmap when the path cannot be
        // decoded, and that case is also skipped.
        if(icon!=null) {
            BitmapDrawable bm = new BitmapDrawable(resources, icon.getAbsolutePath());
            if(bm.getBitmap()!=null) {
                setImage(bm);
            }
        }
        return this;
	}
	
	public ListItemHolder setTexts(String ...texts) {
		
		
		title = (TextView) view.findViewById(R.id.detail_view_item_title);
		subtitle = (TextView) view.findViewById(R.id.detail_view_item_subtitle);
		subsubtitle = (TextView) view.findViewById(R.id.detail_view_item_subsubtitle);
		
		// The cases have no break and fall through. Three texts fill subsubtitle, subtitle and
		// title; two fill subtitle and title; one fills title. Zero or more than three texts set
		// nothing, and null or empty entries leave their view untouched.
		switch(texts.length) {
		case 3:
			if(!TextUtils.isEmpty(texts[2])) {
			subsubtitle.setVisibility(View.VISIBLE);
			subsubtitle.setText(texts[2]); }
		case 2:
			if(!TextUtils.isEmpty(texts[1])) {
			subtitle.setVisibility(View.VISIBLE);			
			subtitle.setText(texts[1]); }
		case 1:
			if(!TextUtils.isEmpty(texts[0])) {
			title.setVisibility(View.VISIBLE);			
			title.setText(texts[0]); }
		}
		return this;
	}
}
