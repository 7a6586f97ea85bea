/*
 * Builds one high-score row per cursor position. Each row shows the rank derived from the
 * position, the text of the "scores" column, and four perk icons. Each icon is shown or hidden
 * from its own 0/1 column, and an icon missing from the row layout is skipped.
 */
package com.calvidex.presidents;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ScoreCursorAdapter  extends SimpleCursorAdapter{

	/**
	 * Kept because getView inflates rows itself instead of relying on the parent adapter's
	 * binding.
	 */
	private int layout;
	private Context context;
	
	public ScoreCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
    	this.context = context;
		this.layout = layout;
	}

	/**
	 * convertView is ignored, so a fresh row is inflated on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Cursor cursor = getCursor();
		// Moving the cursor first makes the column reads below come from this row.
		cursor.moveToPosition(position);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View v = inflater.inflate(this.layout, parent, false);
	 
		TextView rankText = (TextView)v.findViewById(R.id.scoreRank);
		// Rank is the cursor position plus one, so position 0 shows "1"; the order therefore
		// follows whatever order the cursor returns.
		rankText.setText(String.valueOf(position + 1));
		
		TextView scoreText = (TextView)v.findViewById(R.id.scoreHighScore);
		scoreText.setText(cursor.getString(cursor.getColumnIndex("scores")));
		
		ImageView scholarIcon = (ImageView)v.findViewById(R.id.score_scholar_prek_icon);
		// The null check lets the same adapter serve row layouts that omit this icon.
		if(scholarIcon != null){
			scholarIcon.setVisibility(this.getIconVisibility(cursor.getInt(cursor.getColumnIndex("scholar"))));
		}
		
		ImageView sharpEyeIcon = (ImageView)v.findViewById(R.id.score_sharp_eye_prek_icon);
		if(sharpEyeIcon != null){
			sharpEyeIcon.setVisibility(this.getIconVisibility(cursor.getInt(cursor.getColumnIndex("sharpeye"))));
		}
		
		ImageView factsFanaticIcon = (ImageView)v.findViewById(R.id.score_facts_fanatic_prek_icon);
		if(factsFanaticIcon != null){
			factsFanaticIcon.setVisibility(this.getIconVisibility(cursor.getInt(cursor.getColumnIndex("factsfanatic"))));
		}
		
		ImageView bookwormIcon = (ImageView)v.findViewById(R.id.score_bookworm_prek_icon);
		if(bookwormIcon != null){
			bookwormIcon.setVisibility(this.getIconVisibility(cursor.getInt(cursor.getColumnIndex("bookworm"))));
		}
		
		return v;
	}
	
	/**
	 * Perk flag to visibility: 1 gives VISIBLE and 0 gives GONE. Any other value keeps the VISIBLE
	 * default, so 2 also shows the icon.
	 */
	private int getIconVisibility(int vis){
		int visibility = View.VISIBLE;
		switch (vis) {
		case 1:
			visibility = View.VISIBLE;
			break;
		case 0:
			visibility = View.GONE;
			break;
		}
		return visibility;
	}
}
