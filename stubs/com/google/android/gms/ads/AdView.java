/* Stand-in for the ad SDK's banner: a plain grey bar of the banner's size that loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * The id is dropped. The real banner's loadAd throws if the id or size is unset.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(adSize == null ? 0 : (int) (adSize.width * density), widthMeasureSpec),
                resolveSize(adSize == null ? 0 : (int) (adSize.height * density), heightMeasureSpec));
    }
}
