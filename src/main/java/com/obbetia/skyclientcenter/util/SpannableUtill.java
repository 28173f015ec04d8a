/*
 * Turns a separator-delimited string into display text for a TextView. setSpannableText splits and
 * rejoins the string on a worker thread and hands the result back through the handler field, while
 * the caller's thread enables link movement on the view. initSpannableTag is the hook that
 * subclasses override to attach spans, and Clickable wraps a click listener so that a tap reports
 * the tagged content to the SpannableListener.
 */
package com.obbetia.skyclientcenter.util;

import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 *  动态文本添加超链接  
 **/

public class SpannableUtill {
	public interface SpannableListener{
		public void clicked(String text);
	}
	protected SpannableListener spannableListener = null;
	public SpannableUtill(SpannableListener mSpannableListener) {
		super() ;
		this.spannableListener = mSpannableListener;
	}
	
	/**
	 * separator is a regular expression (String.split). Each piece is followed by a space and a tab:
	 * "a,b" split on "," gives "a \tb \t".
	 */
	public void setSpannableText(final TextView tView,final String text,final String separator) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				// String.split drops trailing empty pieces but keeps inner ones: "a,,b," on ","
				// gives a, empty, b, so the result is "a \t \tb \t".
				String[] arrStrings = text.split(separator);
				Log.i("totem", "SpannableUtill->setSpannableText") ;
				String result = "";
				for (int i = 0 ; i<arrStrings.length; i++) {
					result+=arrStrings[i]+" \t" ;
				}
				final String shown = result;
				// The view may only be changed on the thread that built this object (handle's).
				handle.post(new Runnable() {
					public void run() {
						tView.setText(shown) ;
					}
				});
			}
		};
		
		thread.start();
		// This runs at once on the calling thread, before the text arrives; without it, taps on a
		// ClickableSpan in the view are not dispatched.
		tView.setMovementMethod(LinkMovementMethod.getInstance()) ;
	}
	
	protected SpannableString initSpannableTag(final String content,int start,int end){
		View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            	spannableListener.clicked(content);
            }
        };
        SpannableString spanableInfo = new SpannableString(content);
        Log.i("totem", "SpannableUtill->initSpannableTag") ;
        return spanableInfo;
	}
	
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * object, and that thread needs one.
     */
    Handler handle = new Handler(){};
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }
}
