/*
 * Shows and hides a progress dialog that cannot be cancelled and uses a custom layout, driven by
 * Handler messages. A message with what 0 builds and shows a new dialog, what 1 dismisses it, and
 * other codes are ignored.
 */
package cn.edu.garmero.wordsnet_d.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.edu.garmero.wordsnet_d.R;

public class LoadWindowHandler extends Handler {
	
    private Context mContext;  
    private ProgressDialog progressDialog=null;
    public LoadWindowHandler(Context context)  
    {  
        mContext = context;  
    }  
          
    public void handleMessage(Message msg) 
    {    
        switch (msg.what) { 
        case 0:  
        	 // Each what 0 message replaces this field, so a later what 1 can only dismiss the
        	 // most recent dialog.
        	 progressDialog = new ProgressDialog(mContext);    
    		 progressDialog.setCancelable(false);  
    		 progressDialog.setCanceledOnTouchOutside(false);
    		
    		 progressDialog.show();
    		 progressDialog.setContentView(R.layout.customprogressdialog);
              break;    
          case 1:  
        	  // A what 0 message must come first, because the field stays null until then.
        	  progressDialog.dismiss();
    
              break;    
        } 
    }  
};
