/*
 * Image view moved by setUpvoteAnim to a PathPoint's offsets. setDrawable gives it an image and a
 * layout size of DisplayUtil.dp2px(context, 24) on both sides.
 */
package com.tormevex.app.client.modules;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class UpvoteImageView extends ImageView {
    private Context mContext;

    public UpvoteImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public UpvoteImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext=context;
    }

    public void setDrawable(BitmapDrawable drawable){
        this.setImageDrawable(drawable);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DisplayUtil.dp2px(mContext, 24), DisplayUtil.dp2px(mContext, 24));
        setLayoutParams(lp);
    }

    /**
     * Matches setUpvoteAnim under the property setter naming rule, so an ObjectAnimator given this
     * name calls that setter.
     */
    public static final String PROPERTY_NAME_ANIM = "upvoteAnim";
    public void setUpvoteAnim(PathPoint p) {
        setTranslationX(p.mX);
        setTranslationY(p.mY);
        invalidate();
    }
}
