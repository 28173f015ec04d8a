/*
 * Specialises the span hook so that only text that parses as a star entry becomes a link. The
 * range from start to end is made clickable and coloured, and a tap passes the whole content, not
 * just that range, to the SpannableListener.
 */
package com.obbetia.skyclientcenter.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.obbetia.skypai.StarInformation;

/**
 *  演员添加超链接  
 **/

public class StarSpannableUtill extends SpannableUtill{

	public StarSpannableUtill(SpannableListener mSpannableListener) {
		super(mSpannableListener);
	}

	protected SpannableString initSpannableTag(final String content,int start,int end){
		View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            	spannableListener.clicked(content);
            }
        };
        SpannableString spanableInfo = new SpannableString(content);
        // checkValidate builds a StarInformation from the content; an empty current name leaves
        // the string without spans.
        if(checkValidate(content))
        {
	        // Text inserted at either edge stays outside the span.
	        spanableInfo.setSpan(new Clickable(listener),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#3f919c")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
       
		return spanableInfo;
	}
	
	private boolean checkValidate(String starInfo)
	{
		StarInformation info = new StarInformation(starInfo);
		if(info.getNamenow().equals("") )
		{
			return false;
		}
		return true;
	}
}
