/*
 * Shows a notification as a dialog-style screen with a title, text, an optional image loaded by
 * Picasso, and close and open-app buttons whose visibility comes from the launching Intent's
 * extras. Close finishes the screen. Open-app starts ActivityMain and then finishes. Every touch
 * is consumed, so the screen closes only through its buttons or back.
 */
package com.mellavex.oneSignal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.tools.Args;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.squareup.picasso.Picasso;

@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class DlgNtf extends BaseActivity {

	private Activity activity;
	private boolean disableBackButton = false;
	private String title = "";

	private String text = "";

	private String imageURL = null;
	private boolean showOpenAppBtn = true;
	private boolean showCloseBtn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		overridePendingTransition(R.anim.push_up, R.anim.push_down);
		// requestWindowFeature must run before setContentView adds the content, or Android throws,
		// so the window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_ntf);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString(Args.TITLE);
			text  = extras.getString(Args.TEXT);
			imageURL = extras.getString(Args.IMAGE_URL);
			// getBoolean returns false for an absent key, so once any extras exist a missing flag
			// hides its button; the true defaults apply only when the Intent carries no extras at
			// all.
			showCloseBtn  = extras.getBoolean(Args.SHOW_CLOSE_BTN);
			showOpenAppBtn  = extras.getBoolean(Args.SHOW_OPEN_APP_BTN);
		}
		TextView lbBannerlTitle = findViewById(R.id.lbBannerlTitle);
		TextView lblText        = findViewById(R.id.lblText);
		Button btnOpenApp       = findViewById(R.id.btnOpenApp);
		Button btnCancel        = findViewById(R.id.btnCancel);

		lblText.setText(text);
		lbBannerlTitle.setText(title);
		btnOpenApp.setText(activity.getString(R.string.open_app));
		btnCancel.setText(activity.getString(R.string.close));
		FontHelper.applyTypefaceToAll(getWindow().getDecorView(), activity);
		if (!showCloseBtn){
			// INVISIBLE keeps the button's space in the layout, so the other button does not
			// shift.
			btnCancel.setVisibility(View.INVISIBLE);
		}
		if (!showOpenAppBtn){
			btnOpenApp.setVisibility(View.INVISIBLE);
		}
		// TextUtils.isEmpty covers both null and an empty string, so with no URL the image view
		// keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(imageURL)){
			ImageView imgvNTFImage = findViewById(R.id.imgvNTFImage);
			Picasso.get().load(imageURL).into(imgvNTFImage);
		}

		btnCancel.setOnClickListener(view -> finish());
		btnOpenApp.setOnClickListener(view -> {
			Intent intent = new Intent(activity,ActivityMain.class);
			startActivity(intent);
			finish();
		});
		FontHelper.applyTypefaceToAll(getWindow().getDecorView(), this);
	}


	

	@Override
	public void onBackPressed() {
		if (!disableBackButton){
			super.onBackPressed();
		}
	}
	
	/**
	 * Returning true for every touch skips Activity's default handling, which can finish the
	 * activity when a touch lands outside a window set to close on an outside touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return true;
	}

}
