/*
 * Wraps PopupWindow so its content is inflated once from a layout resource, sized to that content,
 * focusable and closed by outside touches. getView finds children so callers can attach listeners.
 */
package com.lanranex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SdPopupWindow extends PopupWindow{
	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	
	public SdPopupWindow(Context c,int resId) {
		super(c);
		
		context = c;
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root's layout params, so the width and height
		// below set the size.
		contentView=inflater.inflate(resId,null);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		
		setOutsideTouchable(true);
		setFocusable(true);
	}
	
	public View getView(int id){
		return contentView.findViewById(id);
	}
}
