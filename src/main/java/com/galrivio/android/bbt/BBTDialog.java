/*
 * Dialog that opens the soft keyboard for the temperature field when its window gains focus while
 * that field holds the focus. The field is looked up in the focus callback, so it relies on the
 * caller having set a content view that contains txtTemperature.
 */
package com.galrivio.android.bbt;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BBTDialog extends Dialog {

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the dialog,
	 * which is normally the UI thread.
	 */
	Handler handler = new Handler();
    Context mcontext;
	private EditText edtTemp;

	public BBTDialog(Context context) {
		super(context);
		mcontext = context;
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        edtTemp = (EditText)findViewById(R.id.txtTemperature);

        // Show the soft keyboard when the temperature field has focus
        if(hasFocus && edtTemp==getCurrentFocus()) {
            // Posting the keyboard request defers it until after this focus callback has returned,
            // instead of running it inside the callback.
            Message m= Message.obtain(handler, new Runnable(){
                @Override
                public void run(){
                        InputMethodManager manager =(InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(edtTemp, 0);
                }
            });
            handler.sendMessage(m);
        }
    }
}
