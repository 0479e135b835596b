package com.lanranex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup inflated from a layout that closes on an outside touch and takes focus, so its items
 * receive clicks.
 */
public class SdPopupWindow extends PopupWindow{
	private Context context;
	private View itemLongClickedPopWindowView;
	private LayoutInflater itemLongClickedPopWindowInflater;
	
	public SdPopupWindow(Context c,int resId) {
		super(c);
		
		context = c;
		itemLongClickedPopWindowInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's root size settings are ignored and the popup
		// uses WRAP_CONTENT.
		itemLongClickedPopWindowView=itemLongClickedPopWindowInflater.inflate(resId,null);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(itemLongClickedPopWindowView);
		
		setOutsideTouchable(true);
		setFocusable(true);
	}
	
	/**
	 * Returns null when the id is not in the inflated layout.
	 */
	public View getView(int id){
		return itemLongClickedPopWindowView.findViewById(id);
	}
}
