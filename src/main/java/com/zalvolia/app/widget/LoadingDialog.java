/*
 * Shows a centered dialog built from an inflated layout, with a text view whose message callers
 * can change after construction. The constructor inflates and sets the content first, then edits
 * the window attributes.
 */
package com.zalvolia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvolia.xcvolunteermobile.R;

public class LoadingDialog extends Dialog {
	
	private Context mContext;
	private TextView loadtext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.loadingdialog,null);
        loadtext = (TextView) v.findViewById(R.id.loading_text);
        setContentView(v);

        // Changes to lp take effect only once they are passed back through setAttributes below.
        lp =  getWindow().getAttributes();

       // 透明度
        lp.gravity = Gravity.CENTER;
        // Zero dim leaves the screen behind the dialog at full brightness.
        lp.dimAmount=0f;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
		
	}
	
	public void setLoadText(String content) {
		loadtext.setText(content);
	}

}
