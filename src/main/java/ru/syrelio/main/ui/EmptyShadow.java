/*
 * Shows an invisible dialog with a transparent window anchored at the bottom of the screen, using
 * two static fields shared by every instance. showShadow does nothing while isShowShadow is set.
 * onCreateView dismisses the previously tracked shadow, records the new one and sets the flag.
 * onDismiss clears the flag, and hideShadow dismisses and forgets the tracked shadow.
 */
package ru.syrelio.main.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.syrelio.main.R;

public class EmptyShadow extends DialogFragment{
	private static EmptyShadow lastShadow;
	private static boolean isShowShadow = false; 
	
	public static void showShadow(FragmentActivity activity) {
		// The flag is set only once the view is created, so two calls made before then both show a
		// shadow.
		if(!isShowShadow ){
			EmptyShadow shadow = new EmptyShadow();
			shadow.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			shadow.show(activity.getSupportFragmentManager(), "emptyShadow");
		}
	}
	
	public static void hideShadow() {
		try{
			// Any failure, such as a missing dialog, is ignored, and the reference is cleared
			// anyway.
			if(lastShadow!=null)
				lastShadow.getDialog().dismiss();
		}catch(Exception ex){}
		lastShadow = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(lastShadow!=null){
			lastShadow.dismiss();
			lastShadow = null;
		}
		
		View v = inflater.inflate(R.layout.info_message, null);
		
		v.setVisibility(View.INVISIBLE);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		lastShadow = this;
		
		isShowShadow = true;
		
		return v;
	};
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		isShowShadow = false;
	}
}
