/*
 * A clickable TextView in a fixed italic font whose text names a language or a genre. Selecting it
 * records that choice in static state shared by every instance and recolours the view. A newly
 * built view starts highlighted when its text matches the current choice, and getGenres turns the
 * selected genres into an SQL condition on a given column.
 */
package com.valrivio.karaoke;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrivio.database.Database;

import java.util.Collections;
import java.util.LinkedList;

public class CustomTextView extends TextView {  
	
	/**
	 * -2 marks no language after a deselect; setSelected only stores language values of 0 or more.
	 */
	private static int pressed = Color.rgb(180, 1, 1), unpressed = Color.WHITE, 
			language = 0;
	
	private static LinkedList<Integer> genres = new LinkedList<Integer>();
	
	private static Typeface futura;

	  public CustomTextView(Context context) {
	    this(context, null);

	  }
	  
	  public CustomTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    setClickable(true);
	    
	    // The typeface is loaded from assets once and shared by all later instances.
	    if(futura == null)
	    	futura = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaMdBT-MediumItalic.ttf");
	    
	    setTypeface(futura);
	    
	    if(attrs != null) {
	    	TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
		    // Falls back to 19.03 when the attribute is absent.
		    float fontSize = a.getFloat(R.styleable.CustomTextView_textSize, 19.03f);
		    setTextSize(fontSize);
		    a.recycle();
	    }
		    
	    if(Database.getLanguage(getText().toString()) == language) {
	    	setTextColor(pressed);
	    }
	    else if(genres.contains(Database.getGenre(getText().toString()))) {
	    	setTextColor(pressed);
	    }
	    else
	    	setTextColor(unpressed);
	  }
	  
	  public static int getLanguage() {
		  return language;
	  }
	  
	  public synchronized static void setLanguage(int lang) {
		  language = lang;
	  }
	  
	  public static String getGenres(String field) {
		  String query;
		  
		  // Request ALL
		  if(genres.size() == 0) {
			  query = "";
		  }
		  else {
			  query = "(";
			  
			  // Sorting puts lower genre numbers first. Those below DECADE_GENRES[0] form an OR
			  // group that matches " N" anywhere in the column, and the rest form a second group,
			  // joined by AND, that matches only a column starting with " N". With field g, genres
			  // 90, 3, 5, and 3 below DECADE_GENRES[0], the result is (g LIKE '% 3%' OR g LIKE '%
			  // 5%') AND (g LIKE ' 90%').
			  Collections.sort(genres);
			  
			  int index = 0;
			  
			  // genres below the first decade genre
			  if (genres.get(0) < Database.DECADE_GENRES[0]) {
				  // %% in the format string becomes a literal % wildcard.
				  query = String.format("%s%s LIKE '%% %d%%'", query, field, genres
						  .get(index++));
				  
				  for(; index < genres.size() && 
						  genres.get(index) < 90; ++index) {
					  query = String.format("%s OR %s LIKE '%% %d%%'", query, field, genres
							  .get(index));
				  }
				  
				  if(index < genres.size()) {
					  query = String.format("%s) AND (", query);
				  }

			  }
			  
			  // remaining
			  if(index < genres.size()) {
				  query = String.format("%s%s LIKE ' %d%%'", query, field, genres
						  .get(index++));
				  
				  for(; index < genres.size(); ++index) {
					  query = String.format("%s OR %s LIKE ' %d%%'", query, field, genres.get(index));
				  }
			  }
			  
			  query = String.format("%s)", query);
		  }
		  
		  return query;
	  }
	  
	  public static boolean genreIsSelected(int genre) {
		  return genres.contains(genre);
	  }
	  
	  @Override
	  public void setSelected(boolean select) {
		  // The text is looked up both as a language and as a genre; a negative result means it is
		  // not that kind.
		  int lang = Database.getLanguage(getText().toString()),
				  genre = Database.getGenre(getText().toString());
		  
		  if(select) {
			  setTextColor(pressed);
			  if(lang >= 0)
				  language = lang;
			  else if(genre >= 0)
				  genres.add(genre);
		  }
		  else {
			  setTextColor(unpressed);
			  // Deselecting the current language sets -2. Otherwise the genre is removed by value,
			  // because the Integer cast picks remove(Object) over remove(int index).
			  if(lang == language)
				  language = -2;
			  else
				  genres.remove((Integer)genre);
		  }
		  
		  super.setSelected(select);
	  }

}
