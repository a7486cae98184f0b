/*
 * Shows a web page in a WebView with JavaScript enabled and a transparent background. When no
 * network is found at creation, it shows a toast and hides the WebView instead.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.util.CheckNetwork;

public class StatementActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.statement);
		
		WebView webview=(WebView)this.findViewById(R.id.webview);
        
        // Colour 0 is fully transparent, so the layout background shows behind the page.
        webview.setBackgroundColor(0);
        final String url = "http://api.example/mobile/disclaimer?client_name=6hbd";
        webview.getSettings().setJavaScriptEnabled(true);
        // The network is checked only once, in onCreate.
        if(CheckNetwork.isNetworkAvailable(this)){
        	webview.loadUrl(url);
        }else{
        	   	Toast.makeText(this, R.string.check_network,Toast.LENGTH_SHORT).show();
        	   	webview.setVisibility(View.GONE);
        	   }

	}

}
