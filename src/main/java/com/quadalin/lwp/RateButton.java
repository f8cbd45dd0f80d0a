/*
 * Settings-screen preference whose row comes from the layout R.layout.rate instead of the default
 * preference view. Binding calls updateView, which currently does nothing and is there for
 * subclasses to override.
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

public class RateButton extends Preference {

	public static int rAds = 0;
	private final String TAG = getClass().getName();
	public static Random random = new Random();
	
	public RateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = null;
		try {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// attachToRoot is false, so the parent only supplies layout parameters and the
			// preference framework adds the view itself.
			v = (RelativeLayout) inflater.inflate(R.layout.rate, parent, false);

			
		} catch (Exception e) {
			Log.e(TAG, "Error creating ads preference", e);
		}
		return v;
	}
	

	@Override
	public void onBindView(View view) {
		// The base class binds its standard fields first, so updateView runs on a view that has
		// already been bound.
		super.onBindView(view);
		updateView(view);
	}

	protected void updateView(View view) {
		// Nothing to do yet
	}

}
