/*
 * Stand-in for the ad service's banner view (not the real library): a plain view that shows and
 * loads nothing, so the main screen runs without the ad service. It takes a banner's height (50dp).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				Math.round(50 * getResources().getDisplayMetrics().density));
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loads nothing here, whereas the library's loadAd requests an ad over the network.
	 */
	public void loadAd(AdRequest request) {
	}
}
