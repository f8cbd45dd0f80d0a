/*
 * A settings-screen preference whose row is a custom layout instead of the default preference
 * view. onCreateView inflates one of six layouts, chosen by the static SettingsActivity.OtherApps
 * value. onBindView runs the framework binding first and then calls the overridable updateView
 * hook.
 */
package com.quadalin.lwp;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadalin.glassflowers.R;

import java.util.Random;

public  class OtherApps extends Preference {
	
	private final String TAG = getClass().getName();
	
	public OtherApps(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherApps(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static Random random = new Random();
	public static int rAds= 0;

	
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		RelativeLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE );
			

			// The values 0 to 5 map in order to the six layouts. Any other value matches no case,
			// so layout stays null and null is returned.
			switch (SettingsActivity.OtherApps) {
	        	case 0: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps1, parent, false); break;
	        	case 1: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps2, parent, false); break;
	        	case 2: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps3, parent, false); break;
	        	case 3: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps4, parent, false); break;
	        	case 4: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps5, parent, false); break;
	        	case 5: layout = (RelativeLayout) mInflater.inflate(R.layout.otherapps6, parent, false); break;
			}			
		} catch(Exception e) {
			// If inflation fails, or the root is not a RelativeLayout, the error is logged and the
			// method also returns null.
			Log.e(TAG, "Error creating ads preference", e);
		}
		
		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		updateView(view);
	}
	
	/**
	 * An empty hook run after every bind, which subclasses can override to adjust the bound row.
	 */
	protected void updateView(View view) {
		// do nothing.
	}
	
	
}
