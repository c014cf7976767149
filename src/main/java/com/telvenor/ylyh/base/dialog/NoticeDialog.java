/*
 * Dialog fragment that shows a notice in one of two layouts and reports the OK press to its
 * listener as a Bundle tagged with TAG. Callers set the public fields before the view is created,
 * because onCreateView reads them to choose the layout, the texts and the buttons, and onClick
 * reads welcome, unbindEnabled and platform to fill the Bundle. The empty-notice branch can switch
 * unbindEnabled off, which changes what a later OK press sends.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

public class NoticeDialog extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG=LogUtil.getTag(NoticeDialog.class);
	/**
	 * Text to show; when it is null or empty, the standard layout picks its message and buttons
	 * from evaluated.
	 */
	public String notice;
	public String platform;
	/**
	 * Consulted only when notice is empty and wishMode is false.
	 */
	public boolean evaluated=false;
	/**
	 * Starts true; onCreateView sets it to false for an empty notice that has not been evaluated,
	 * so the OK press then sends no unbind data.
	 */
	public boolean unbindEnabled = true;
	public boolean wishMode=false;
	public boolean welcome=false;
	View contentView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wish mode has only the OK button, so the cancel branch of onClick never fires there.
		if(wishMode){
			contentView = inflater.inflate(
					R.layout.wish_note_fragment, null);
			
			TextView conceptText = (TextView) contentView.findViewById(R.id.shownotice);
			if(!TextUtils.isEmpty(notice)){
				conceptText.setText(notice);

			}
			contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
			
		}else{
			contentView = inflater.inflate(
					R.layout.fragment_noteuserlogin, null);
			TextView usernameText = (TextView) contentView.findViewById(R.id.shownotice);
			if(!TextUtils.isEmpty(notice)){
				usernameText.setText(notice);
				
			}
				
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(this);
			btnCancel.setText(R.string.back);
			contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
			TextView goreg = (TextView) contentView.findViewById(R.id.btn_ok_text);
			// For example, with notice empty and evaluated false, unbindEnabled becomes false and
			// OK shows the register label. With evaluated true, the message becomes the evaluate
			// text, cancel is hidden and OK reads ok.
			if(TextUtils.isEmpty(notice)){
				if(!evaluated){
					unbindEnabled=false;
					goreg.setText(R.string.goregister);
				}else{
					usernameText.setText(R.string.showuserevaluatestar);
					btnCancel.setVisibility(View.GONE);
					goreg.setText(R.string.ok);
				}
			}else{
				goreg.setText(R.string.ok);
			}
			
		}
		
		

		return contentView;
	}



	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Bundle bundle = new Bundle();
			// welcome takes priority over unbind. When neither applies, an empty Bundle is still
			// sent.
			if(welcome){
				bundle.putBoolean("isWelcome", true);
			}else if(unbindEnabled){
				bundle.putBoolean("unbind", true);
				bundle.putString("platform", platform);
			}
			// The listener is called before dismiss, so it receives the result while the dialog is
			// still attached.
			listener.OnActionTaken(bundle,TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
