/*
 * Base activity for the screens. In onCreate it starts a TimeTask bound to itself, pauses and
 * resumes that thread with onPause and onResume, and stops it in onDestroy. It answers the
 * thread's getMessage with the tip stored for getScreenId in the local database. Every user
 * interaction saves a timestamp with the application and dismisses the last UserHint. It also
 * offers helpers for the keyboard, header and back button, and photo capture from camera or
 * gallery, plus view animations that are loaded on first use and reused afterwards.
 */
package ru.syrelio.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;
import ru.syrelio.main.helpers.BaseSQLite;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.models.Photo;
import ru.syrelio.main.model.Tips;
import ru.syrelio.main.tasks.TimeTask;

public class BaseUIActivity extends FragmentActivity implements IBaseActivity, ITimeActivity{
	
	/**
	 * Stays null until database() fills it, so go through that method rather than reading the
	 * field.
	 */
	public BaseSQLite database;
	private Animation to_left_border;
	private Animation from_left_border;
	private Animation shakeAnimation;
	private TimeTask timeTask;
	private Animation slide_from_right;
	private Animation slide_from_left;
	protected TextView.OnEditorActionListener hide_keyboard_listener;
	
	/**
	 * Called for each touch, key or trackball event the activity receives, so a visible hint
	 * closes on the first interaction after it appears.
	 */
	public void onUserInteraction(){
	    super.onUserInteraction();
	    CabbeeApplication.saveTimeStamp();
		if(UserHint.getLastHint()!=null)
			UserHint.getLastHint().dismiss();
	}

	@Override
	public String getMessage() {
		if (!new File(FileHelper.getInstance().DB_FILES + "cabbee.db").exists())
			return ""; // the splash has not downloaded the reference DB yet
		// An empty string, returned for a missing database file, no tip or no Russian text, tells
		// TimeTask.tick to show nothing.
		Tips tip = database().getTip(getScreenId());
		return (tip != null && tip.getMessageRu() != null && !tip.getMessageRu().isEmpty()) ? tip
				.getMessageRu() : "";
	}

	public BaseSQLite database() {
		if (database == null)
			database = BaseSQLite.getInstance(this);
		return database;
	}

	/**
	 * The thread starts unpaused, so it may begin polling before onResume; each activity instance
	 * owns its own thread.
	 */
	private void initTimeTask() {
		timeTask = new TimeTask();
		timeTask.setActivity(this);
		timeTask.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns false so the editor's default action still runs after the keyboard is hidden.
		hide_keyboard_listener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				hideKeyboard();
				return false;
			} 
		};
		
		initTimeTask();
		hideBar();
		// Set again in onResume, so the application tracks whichever activity last came to the
		// front.
		CabbeeApplication.setLastActivity(this);
	}

	protected void hideKeyboard() {
		try{
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the caught exception makes the
			// call a no-op then.
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch(NullPointerException ex) {}
	}

	protected void hideBar() {
		getActionBar().hide();
	}

	protected void showMessage(String message) {
		Messages.showMessage(message, this);
	}

	/**
	 * Any failure, such as a layout without R.id.header, is swallowed and the header is left
	 * unchanged.
	 */
	protected void setHeader(int resourceId){
		try{
			((TextView) findViewById(R.id.header)).setText(resourceId);
		} catch(Exception ex){}
	}
	
	protected void hideBackButton(){
		((View)findViewById(R.id.back)).setVisibility(View.INVISIBLE);
	}
	
	protected void showDoneButton(){
		((View)findViewById(R.id.done)).setVisibility(View.VISIBLE);
	}

	/**
	 * Back finishes this activity; layouts without R.id.back get no listener.
	 */
	protected void initBackButton() {
		View back = (View)findViewById(R.id.back);
		if(back!=null)
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	protected void initBackButton(View.OnClickListener listener) {
		View back = (View)findViewById(R.id.back);
		if(back!=null)
			back.setOnClickListener(listener);
	}
	
	protected boolean isCameraExist() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
	
	protected void saveCameraPhoto(int request_code) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    startActivityForResult(intent, request_code);
	}
	

	/**
	 * Resolves the gallery result's content URI to a file path through the MediaStore DATA column
	 * of the first row, then passes it to saveFile(photo, path). The cursor is closed even if
	 * reading fails, and any exception is printed and ends the save.
	 */
	protected void saveFile(Intent data, Photo photo) {
		try {
			System.gc();
			System.gc();

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			assert selectedImage != null;
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			assert cursor != null;
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath;
			try {
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			
			saveFile(photo, picturePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Camera flow: the temporary photo is read and rewritten, downsampled, at the same path.
	 */
	protected void saveFile(Photo photo) {
		saveFile(photo, photo.getTempPhoto());
	}
	
	/**
	 * Creates the photo directory if needed, decodes a downsampled bitmap from picturePath and
	 * writes it to the photo's temporary path, which is the destination for both overloads.
	 */
	void saveFile(Photo photo, String picturePath) {
		try {
			System.gc();
			System.gc();
			
	        File dir = new File (photo.getPhotoDir());
	        if (!dir.exists())
	            dir.mkdirs();
			
		    Bitmap bitmap = FileHelper.getInstance().decodeSampledBitmapFromFile(picturePath);
			FileHelper.getInstance().saveBitmap(bitmap, photo.getTempPhoto());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for any image through a chooser with 1:1 crop and 300 by 300 output extras; the result
	 * arrives in onActivityResult with request_code.
	 */
	protected void getGalleryPhoto(int request_code) {
		Intent intent = new Intent();
    	intent.setType("image/*");
    	intent.setAction(Intent.ACTION_GET_CONTENT);
    	intent.putExtra("aspectX", 1);
 	    intent.putExtra("aspectY", 1);
 	    intent.putExtra("outputX", 300);
 	    intent.putExtra("outputY", 300);
 	    intent.putExtra("scale", true);
    	startActivityForResult(Intent.createChooser(intent, "Select Picture"), request_code);
	}
	
	protected void shakeAnimate(View v){
		if(shakeAnimation==null)
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		v.startAnimation(shakeAnimation);
	}
	
	protected void slide_to_left_side(View v){
		if(to_left_border==null){
			to_left_border = AnimationUtils.loadAnimation(this, R.anim.to_left_border);
			// setFillAfter keeps the view at the animation's end position instead of snapping
			// back.
			to_left_border.setFillAfter(true);
		}
		v.startAnimation(to_left_border);
	}
	
	protected void slide_from_left_side(View v){
		if(from_left_border==null)
			from_left_border = AnimationUtils.loadAnimation(this, R.anim.from_left_border);
		v.startAnimation(from_left_border);
	}
	
	protected void slide_from_right(View v){
		if(slide_from_right==null)
			slide_from_right = AnimationUtils.loadAnimation(this, R.anim.from_right_border);
		v.startAnimation(slide_from_right);
	}
	
	protected void slide_from_left(View v){
		if(slide_from_left==null)
			slide_from_left = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
		v.startAnimation(slide_from_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeTask.setPaused(false);
		CabbeeApplication.setLastActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		timeTask.setPaused(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pausing first makes run leave its inner polling loop, and the stop flag then ends the
		// thread after its next sleep, within about one second.
		timeTask.setPaused(true);
		timeTask.setStop(true);
	}

	@Override
	public int getScreenId() {
		// Default id for screens without their own; subclasses override it to pick their tip.
		return 0;
	}
	
	private boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// True only when an active network exists and reports itself connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
