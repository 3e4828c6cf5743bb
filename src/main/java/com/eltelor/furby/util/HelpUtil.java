/*
 * Lays out help screens from the screen width: two square arrow buttons at the edges, a header
 * text box between them, a body box below the header, and a title box. Each TextView sits in a
 * wrapper RelativeLayout that is sized or positioned first, and the text is then centred or
 * aligned inside it. The header helper reads the arrows' laid-out edges, so it needs
 * setHelpArrowLayout and a layout pass first. The body is placed below the view with id
 * helpHeaderWrapper, a rule that only works between siblings in the same RelativeLayout.
 */
package com.eltelor.furby.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.R;

public class HelpUtil {


 

    
    /**
     * Pins the arrows to the parent's left and right edges at one top margin, then makes each a
     * square one-eighth of totalWidth. For example, 1080 gives 135 px.
     */
    public static void setHelpArrowLayout(ImageButton left, ImageButton right, int totalWidth, int topMargin)
    {
        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        image_params.setMargins(0, topMargin, 0, 0);
        image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left.setLayoutParams(image_params);
        
        // A new params object is required, because reusing the first one would also give the left
        // arrow the right-edge rule.
        image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        image_params.setMargins(0, topMargin, 0, 0);
        image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        right.setLayoutParams(image_params);
        
        int size = totalWidth / 8;
        
        left.getLayoutParams().width = size;
        left.getLayoutParams().height = size;
        
        right.getLayoutParams().width = size;
        right.getLayoutParams().height = size;
    }
    
    public static void setHelpHeaderTextLayout(RelativeLayout wrapLayout, TextView tv, ImageButton leftArrow, ImageButton rightArrow, int deviceWidth)
    {
        // Uses 65% of the gap between the arrows. For example, edges at 135 and 945 give 526.
        // getLeft and getRight are 0 before layout. The height is 0.1953 of the screen width,
        // about 211 for 1080.
        int tempLayoutWidth = (int) (0.65f * (rightArrow.getLeft() - leftArrow.getRight()));
        int tempLayoutHeight = (int) (deviceWidth * 0.1953);
    	RelativeLayout.LayoutParams tempLayoutParam = new RelativeLayout.LayoutParams(
    			 tempLayoutWidth,
                 tempLayoutHeight
    			);
    	
    	tempLayoutParam.leftMargin = (int)(0.09*deviceWidth);
    	
    	wrapLayout.setLayoutParams(tempLayoutParam);
    	
    	tempLayoutParam = new RelativeLayout.LayoutParams(
                tempLayoutWidth,
                tempLayoutHeight
    			);
    	tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
    	tv.setLayoutParams(tempLayoutParam);
        tv.setTextColor(Color.BLACK);
        tv.setVisibility(View.INVISIBLE);
        tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    }
    
    public static void setHelpBodyTextLayout(RelativeLayout wrapLayout, TextView tv, int deviceWidth)
    {
        // The body box is 80% by 30% of the screen width. For example, 1080 gives 864x324.
        int tempLayoutWidth = (int) (deviceWidth * 0.8);
        int tempLayoutHeight = (int) (deviceWidth * 0.3);
    	RelativeLayout.LayoutParams tempLayoutParam = new RelativeLayout.LayoutParams(
                tempLayoutWidth,
                tempLayoutHeight
    			);
    	tempLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	tempLayoutParam.addRule(RelativeLayout.BELOW, R.id.helpHeaderWrapper);
    	wrapLayout.setLayoutParams(tempLayoutParam);
    	
    	tempLayoutParam = new RelativeLayout.LayoutParams(
                tempLayoutWidth,
                tempLayoutHeight
    			);
    	tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	tv.setLayoutParams(tempLayoutParam);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
    }
    
    /**
     * Re-centres tv at the wrapper's current layout-param size, so the wrapper must already have
     * params, for example from setHelpBodyTextLayout.
     */
    public static void setHelpBodyTextRules(RelativeLayout wrapLayout, TextView tv, int deviceWidth)
    {
    	RelativeLayout.LayoutParams tempLayoutParam = new RelativeLayout.LayoutParams(
                wrapLayout.getLayoutParams().width,
                wrapLayout.getLayoutParams().height
    			);
    	tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	tv.setLayoutParams(tempLayoutParam);
        tv.setTextColor(Color.BLACK);
    }
    
    public static void setTitlePageTextLayout(RelativeLayout wrapLayout, TextView tv, int topMargin, int deviceWidth)
    {
    	float titleTextWidthRatio = 0.8f;
    	float titleTextHeightRatio = 0.35f;
    	
        int tempLayoutWidth = (int) (titleTextWidthRatio * deviceWidth);
        int tempLayoutHeight = (int) (titleTextHeightRatio * deviceWidth);
    	RelativeLayout.LayoutParams tempLayoutParam = new RelativeLayout.LayoutParams(
                tempLayoutWidth,
                tempLayoutHeight
    			);
    	// Lifts the box above topMargin by its height divided by 0.8. For example, a width of 1000
    	// gives an 800x350 box, and topMargin 1000 gives a top margin of 562 and a left margin of
    	// 100.
    	tempLayoutParam.topMargin = (int) (topMargin - tempLayoutHeight/titleTextWidthRatio);
    	tempLayoutParam.leftMargin = (int) ((deviceWidth - tempLayoutWidth)/2.0); 
    	wrapLayout.setLayoutParams(tempLayoutParam);
    	
    	tempLayoutParam = new RelativeLayout.LayoutParams(
                tempLayoutWidth,
                tempLayoutHeight
    			);
    	tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	tv.setLayoutParams(tempLayoutParam);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
    }
}
