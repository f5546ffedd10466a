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

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class TermsFragment extends Fragment {
	private WebView mWebView;
	private SharedPreferences sharedpreferences;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment TermsFragment.
	 */
	public static TermsFragment newInstance() {
		TermsFragment fragment = new TermsFragment();
		return fragment;
	}

	public TermsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.fragment_web, container, false);

		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		mWebView = (WebView) rootView.findViewById(R.id.content);
		// A fully transparent background (alpha 0) lets the layout behind the page show through.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		//Load the terms of use page for the selected language
		mWebView.loadUrl("file:///android_asset/www/terms_of_use" + sharedpreferences.getString("language", "") + ".html");

		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();


	}

	

}
