/*
 * Dialog at the bottom of the screen that shows one tip. Its last shown instance and a visibility
 * flag live in static fields that TimeTask and BaseUIActivity read. showMessage builds and shows
 * an instance. onCreateView dismisses any earlier hint, fills in the text, records itself and sets
 * the flag. Any click or touch closes it, and onDismiss clears both statics and saves an
 * application timestamp.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;

public class UserHint extends DialogFragment {
	private static UserHint lastHint;
	private static boolean isShowDialog = false; 
	private String message = "";
	
	public static void showMessage(String message, FragmentActivity activity) {
		UserHint activity_dialog = new UserHint();
		activity_dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		activity_dialog.setMessage(message);
		activity_dialog.show(activity.getSupportFragmentManager(), "userHint");
	}

	public static UserHint getLastHint() {
		return lastHint;
	}

	/**
	 * Also stored in the arguments, so a fragment recreated by the system still gets its text back
	 * in onCreateView.
	 */
	void setMessage(String message) {
		this.message = message;
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(lastHint!=null){
			lastHint.dismiss();
			lastHint = null;
		}
		
		View v = inflater.inflate(R.layout.info_hint, null);

		TextView tvMain = (TextView) v.findViewById(R.id.message_text);
		if (getArguments() != null) this.message = getArguments().getString("message", "");
		tvMain.setText(this.message);

		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		// Horizontal offset of 200 for the window, applied by setAttributes below.
		p.x = 200;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().setAttributes(p);

		// Stretches the content to at least the full screen width in pixels.
		if (v != null)
			v.setMinimumWidth(displaymetrics.widthPixels);

		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getDialog().dismiss();
				// Returning false leaves the event unconsumed, so the click listener may also run.
				return false;
			}
		});
		
		lastHint = this;
		
		isShowDialog = true;
		
		return v;
	}
	
	public static boolean isShowDialog(){
		return isShowDialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		lastHint = null;
		isShowDialog = false;
		// Records the timestamp the same way as BaseUIActivity.onUserInteraction, so closing a
		// hint counts like user interaction.
		CabbeeApplication.saveTimeStamp();
	}
}
