/*
 * Shows the help page from the app's bundled assets in a WebView with a transparent background.
 * The file is picked by the saved "language" preference.
 */
package com.norrerex.muro.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrerex.muro.R;

public class HelpFragment extends Fragment {

	private WebView mWebView;

	private SharedPreferences sharedpreferences;
		
	public HelpFragment() {}

	public static HelpFragment newInstance() {
		HelpFragment fragment = new HelpFragment();		
		return fragment;
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web, container, false);
		
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()); 

		mWebView = (WebView) rootView.findViewById(R.id.content);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		String lang = "file:///android_asset/www/help" + sharedpreferences.getString("language", "") + ".html";
		mWebView.loadUrl(lang);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Adds nothing; the page is loaded once in onCreateView.
		super.onResume();
	}	
	
}
