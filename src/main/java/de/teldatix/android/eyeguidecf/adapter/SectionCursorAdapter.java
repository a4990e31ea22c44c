/*
 * Abstract cursor adapter that draws either entity rows or section separator rows in one layout.
 * Subclasses supply the title and may override hooks for info texts, icons, colours, check state
 * and background. The array constructor interleaves one-row separator cursors with the given
 * cursors in a MergeCursor, and bindView picks the row kind by whether the current row has a
 * separator_title column. Each ItemHolder records its last row type, so visibility, height and
 * padding are reset only when a recycled view switches kind. getView then paints the highlighted
 * position over the bound background.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public abstract class SectionCursorAdapter extends CursorAdapter {
	protected final LayoutInflater inflater;
	/**
	 * Sizes in dp, converted to pixels with the app's display metrics each time a row is set up;
	 * being static, they are shared by all instances.
	 */
	private static float minRowHeight = 80f;
	private static float entityPadding = 10f;
	private static float separatorPadding = 5f;
	protected Context context=null;
	/**
	 * Set only when more than one cursor is given.
	 */
	private Cursor mergeCursor=null;
	private ListMode mode;
	private Cursor[] cursors;
	private int highlightedPosition=-1;

	public SectionCursorAdapter(Context context, Cursor cursor) {
		super(context,cursor);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mode=ListMode.STANDARD;
	}

	public SectionCursorAdapter(Context context, Cursor[] cursors, String[] separatorTitles) {
		// super must run first, so an empty one-column MatrixCursor is passed and then closed once
		// the arguments are checked.
		super(context, new MatrixCursor(new String[]{"_id"}));

		// Cursors and titles must be non-null, non-empty and equal in length. Otherwise the
		// Exception is rethrown through sneakyThrow, so callers receive it although the
		// constructor declares no checked exception.
		try {
			if (cursors == null || cursors.length == 0 || separatorTitles == null
					|| separatorTitles.length != cursors.length)
				throw new Exception("Invalid data. Neither cursors nor separators can be null, or different in length");

			this.context = context;
			getCursor().close();

			if (cursors.length > 1) {
				// Build Arrays for MergeCursor
				this.cursors = new Cursor[2 * cursors.length];
				int j = 0;
				for (int i = 0; i < this.cursors.length; i = i + 2) {
					this.cursors[i] = new MatrixCursor(new String[]{"_id", "separator_title"});
					((MatrixCursor) this.cursors[i]).addRow(new String[]{"1", separatorTitles[j]});
					this.cursors[i + 1] = cursors[j];
					j++;
				}
				// Create & assign MergeCursor
				mergeCursor = new MergeCursor(this.cursors);
				changeCursor(mergeCursor);
				mode = ListMode.COMBOLIST;
			} else {
				// A single cursor gets no separator row and is shown as it is.
				mergeCursor = null;
				this.cursors = new Cursor[]{cursors[0]};
				changeCursor(this.cursors[0]);
				mode = ListMode.STANDARD;
			}
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private void loadIcon(int resID,ImageView imageView) {
		// The scale comes from getIconScale, which subclasses may override.
		loadIconScaled(resID,imageView,getIconScale());
	}

	/**
	 * A resID of -1 hides the view. Otherwise the resource is decoded without density scaling
	 * (inScaled false), resized by scale, and the view is sized to match; for example, a 48x48
	 * bitmap with scale 1.5 becomes 72x72. Decoding uses the application context's resources.
	 */
	private void loadIconScaled(int resID,ImageView imageView,float scale) {
		Bitmap icon = null;
		if (resID!=-1) {
			if (imageView.getVisibility()!=ImageView.VISIBLE)
				imageView.setVisibility(ImageView.VISIBLE);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;
			icon = BitmapFactory.decodeResource(
					EyeGuideCFApp.getInstance().getApplicationContext().getResources(),resID,opt);

			icon = Bitmap.createScaledBitmap(icon, (int)(icon.getWidth()*scale), (int)(icon.getHeight()*scale), true);

			int iconHeight 	= icon.getHeight();
			int iconWidth	= icon.getWidth();

			if (iconHeight>-1 && iconWidth>-1) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.width=iconWidth;
				params.height=iconHeight;
				imageView.setLayoutParams(params);
			}
			imageView.setImageBitmap(icon);
		} else {
			if (imageView.getVisibility()!= ImageView.GONE)
				imageView.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Only shows the view and sets the drawable; a null icon changes nothing, so callers fall back
	 * to loadIcon(-1) to hide the view.
	 */
	private void showIcon(Drawable icon,ImageView imageView) {
		if (icon!=null && imageView!=null) {
			imageView.setVisibility(ImageView.VISIBLE);
			int iconWidth = icon.getIntrinsicWidth(),iconHeight = icon.getIntrinsicHeight();
			imageView.setImageDrawable(icon);
		}
	}

	/**
	 * Null or empty text hides the view with GONE instead of leaving a blank line.
	 */
	private void showText(TextView textView,String text,int textColor) {
		if (text!=null && (text.length()>0)) {
			if (textView.getVisibility() != TextView.VISIBLE)
				textView.setVisibility(TextView.VISIBLE);
			textView.setText(text);
			textView.setTextColor(textColor);
		} else {
			if (textView.getVisibility() != TextView.GONE)
				textView.setVisibility(TextView.GONE);
		}
	}

	/**
	 * The setup block runs only when the holder last showed another row type. It restores entity
	 * visibilities, an 80 dp minimum height and 10 dp vertical padding; at a display density of
	 * 2.0 that gives 160 px and 20 px. Check box, background, icons and texts are set on every
	 * bind because they depend on the row.
	 */
	private void bindEntityRow(final ItemHolder itemHolder, final Cursor cursor) {
		if (itemHolder.rowType!=RowType.ENTITY) {
			itemHolder.leftIcon.setVisibility(ImageView.VISIBLE);
			itemHolder.titleView.setVisibility(TextView.VISIBLE);
			itemHolder.infoView.setVisibility(TextView.VISIBLE);
			itemHolder.checkBox.setVisibility(CheckBox.VISIBLE);
			itemHolder.rightIcon.setVisibility(ImageView.VISIBLE);
			itemHolder.separatorView.setVisibility(TextView.GONE);
			itemHolder.itemView.setClickable(false);

			// Convert from DIP to pixel
			float minRowHeightInPixel = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					minRowHeight,
					EyeGuideCFApp.getInstance().getDisplayMetrics()
			);

			itemHolder.itemView.setMinimumHeight((int)minRowHeightInPixel);
			itemHolder.rowType=RowType.ENTITY;
			// Convert from DIP to pixel
			float padding = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					entityPadding,
					EyeGuideCFApp.getInstance().getDisplayMetrics()
			);
			itemHolder.itemView.setPadding(0, (int) padding, 0, (int) padding);
		}
		if (isChecked(cursor))
			itemHolder.checkBox.setVisibility(CheckBox.VISIBLE);
		else
			itemHolder.checkBox.setVisibility(CheckBox.GONE);
		// Set on every bind, which also replaces a separator colour or an earlier highlight left
		// on a recycled view.
		itemHolder.itemView.setBackgroundDrawable(getRowBackground(cursor));
		// Set left icon
		int resID = getLeftIconResource(cursor);
		if (resID!=-1)
			loadIcon(resID,itemHolder.leftIcon);
		else {
			Drawable icon = getLeftIcon(cursor);
			if (icon!=null)
				showIcon(icon,itemHolder.leftIcon);
			else
				loadIcon(resID,itemHolder.leftIcon);
		}

		// Set right icon
		resID = getRightIconResource(cursor);
		if (resID!=-1)
			loadIcon(resID,itemHolder.rightIcon);
		else {
			Drawable icon = getRightIcon(cursor);
			if (icon!=null)
				showIcon(icon,itemHolder.rightIcon);
			else
				loadIcon(resID,itemHolder.rightIcon);
		}

		showText(itemHolder.titleView,getTitle(cursor),getTitleColor());
		showText(itemHolder.infoView,getInfo(cursor),getInfoColor());
		showText(itemHolder.infoTopView,getInfoTop(cursor),getInfoTopColor());


	}

	/**
	 * Hides entity views and applies the 5 dp minimum height, the padding and the separator colour
	 * only on a change of row type; the separator text is set on every bind.
	 */
	private void bindSeparatorRow(final ItemHolder itemHolder, final String separatorTitle) {
		if (itemHolder.rowType!=RowType.SEPARATOR) {
			itemHolder.leftIcon.setVisibility(ImageView.GONE);
			itemHolder.titleView.setVisibility(TextView.GONE);
			itemHolder.infoView.setVisibility(TextView.GONE);
			itemHolder.checkBox.setVisibility(CheckBox.GONE);
			itemHolder.rightIcon.setVisibility(ImageView.GONE);
			itemHolder.separatorView.setVisibility(TextView.VISIBLE);
			// A clickable row view consumes its own taps, so separators do not produce list item
			// clicks.
			itemHolder.itemView.setClickable(true);
			itemHolder.infoTopView.setVisibility(TextView.GONE);
			itemHolder.rowType=RowType.SEPARATOR;
			// Convert from DIP to pixel
			float minHeightInPixel = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					5f,
					EyeGuideCFApp.getInstance().getDisplayMetrics()
			);
			itemHolder.itemView.setMinimumHeight((int)minHeightInPixel);
			// Convert from DIP to pixel
			float padding = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					separatorPadding,
					EyeGuideCFApp.getInstance().getDisplayMetrics()
			);
			itemHolder.itemView.setPadding(0, (int)padding, 0, (int)padding);
			itemHolder.itemView.setBackgroundColor(getSeparatorBackgroundColor());
		}
		showText(itemHolder.separatorView,separatorTitle,getSeparatorTextColor());
	}

	public int getSeparatorBackgroundColor() {
		return context.getResources().getColor(R.color.primary_color);
	}

	protected Drawable getLeftIcon(Cursor cursor) {
		return null;
	}

	/**
	 * -1 means no highlight. The call does not redraw, so the change shows on the next getView.
	 */
	public void setHighlightedPosition(int position) {
		this.highlightedPosition = position;
	}

	public int getSeparatorTextColor() {
		return Color.WHITE;
	}

	protected String getInfo(Cursor cursor) {
		return "";
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// In merged mode the column set follows the sub-cursor the row comes from, so only
		// separator rows have separator_title.
		int separatorColumn = AppUtils.getColumnIndexIgnoreCase(cursor,"separator_title");
		if (separatorColumn!=-1)
			bindSeparatorRow((ItemHolder)view.getTag(),cursor.getString(separatorColumn));
		else
			bindEntityRow((ItemHolder) view.getTag(), cursor);
	}

	public int getTitleColor() {
		return Color.BLACK;
	}

	protected abstract String getTitle(Cursor cursor);

	public int getInfoColor() {
		return Color.GRAY;
	}

	protected Drawable getRightIcon(Cursor cursor) {
		return null;
	}

	public int getInfoTopColor() {
		return context.getResources().getColor(R.color.primary_color);
	}

	/**
	 * Returns a new drawable on each call, and bindEntityRow calls it on every bind.
	 */
	protected PaintDrawable getRowBackground(Cursor cursor) {
		return new PaintDrawable(Color.WHITE);
	}

	protected float getIconScale() {
		return 1;
	}

	protected int getLeftIconResource(Cursor cursor) {
		return -1;
	}

	protected int getRightIconResource(Cursor cursor) {
		return -1;
	}

	@Override
	public View getView(final int my_position, View convertView,
						ViewGroup parent) {
		// super.getView has already bound the row here, so the highlight colour overrides the
		// background set in bindView.
		View view = super.getView(my_position, convertView, parent);

		if (my_position == this.highlightedPosition) {
			view.setBackgroundColor(Color.parseColor("#C8ACC40A"));
		}
		return view;
	}

	protected boolean isChecked(Cursor cursor) {
		return false;
	}

	protected String getInfoTop(Cursor cursor) {
		return "";
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated against the parent but not attached, so the layout's own layout params are
		// kept.
		final View view = inflater.inflate(R.layout.indexable_list_item, parent, false);

		//get all view holder items and place in viewHolder object
		view.setTag(new ItemHolder(view));

		return view;
	}

	/**
	 * The cast targets an erased type parameter, so the original throwable is thrown unchanged
	 * while the compiler treats it as unchecked. The RuntimeException return type lets callers
	 * write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T { throw (T)ex; }



}
