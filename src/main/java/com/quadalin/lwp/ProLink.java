/*
 * A settings-screen preference that shows the fixed prolink layout as its row. onBindView runs the
 * framework binding and then the overridable updateView hook.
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

public class ProLink extends Preference {
	
	private final String TAG = getClass().getName();
	
	public ProLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProLink(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static Random random = new Random();
	public static int rAds= 0;

	
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		RelativeLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE );

			// Passing parent with attachToRoot false applies the XML layout params without
			// attaching the row.
			layout = (RelativeLayout) mInflater.inflate(R.layout.prolink, parent, false);
			
		} catch(Exception e) {
			// An inflation failure or a non-RelativeLayout root is logged and yields null.
			Log.e(TAG, "Error creating ads preference", e);
		}
		
		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		updateView(view);
	}
	
	protected void updateView(View view) {
		// do nothing.
	}
	
	
}
