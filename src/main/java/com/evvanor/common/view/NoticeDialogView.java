/*
 * Builds a notice dialog entirely in code, with no layout XML. The dialog is a white rounded card
 * of fixed height holding a scrollable title and message above a divider and one centred action
 * label. The constructor only instantiates the views through viewHolder. initView then sizes,
 * styles and nests them and returns the root, which is not set as the dialog's content here.
 * Callers change text and listeners through the public TextView fields, which exist from
 * construction onward.
 */
package com.evvanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvanor.utils.ui.DimensionUtil;

public class NoticeDialogView extends Dialog {
    /**
     * Kept so initView can convert dp values with DimensionUtil without taking a context argument.
     */
    private Context mContext;
    //根布局
    private LinearLayout rootView;
    private RelativeLayout topView ;
    private ScrollView rollView;
    public  ImageView closeView;
    /**
     * One background drawable for the card, coloured and rounded in initView; it is
     * package-private, so code in the same package can restyle it.
     */
    GradientDrawable bg;
    private RelativeLayout bodyView;
    private RelativeLayout innerView;
    public TextView tv_cancel;
    public TextView tv_confirm;
    public TextView tv_title;
    public TextView tv_content;
    public TextView tv_action;
    private View line;
    private LinearLayout actionView;


    /**
     * Views are created immediately, so the public fields are non-null as soon as the dialog
     * exists, even before initView runs.
     */
    public NoticeDialogView(Context context) {
        super(context);
        mContext = context;
        viewHolder(context);

    }

    private void viewHolder(Context context) {
        rootView = new LinearLayout(context);
        topView = new RelativeLayout(context);
        closeView = new ImageView(context);
        bodyView = new RelativeLayout(context);
        innerView = new RelativeLayout(context);
        rollView= new ScrollView(context);
        tv_title = new TextView(context);
        tv_content = new TextView(context);
        tv_cancel = new TextView(context);
        tv_confirm = new TextView(context);
        tv_action = new TextView(context);
        actionView = new LinearLayout(context);
        line = new View(context);
        bg = new GradientDrawable();
    }

    /**
     * Looks up a resource id by name and type in the app's own package; Resources.getIdentifier
     * yields 0 when no such resource exists.
     */
    private int getRes(Context context, String resNmae, String resType) {
        int luncherId = context.getResources()
                .getIdentifier(resNmae, resType, context.getPackageName());
        return luncherId;

    }


    /**
     * Every view gets a parent here, so a second call on the same instance makes addView throw
     * IllegalStateException, because those children already have parents.
     */
    public View initView() {

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        rootView.setLayoutParams(rootParams);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.parseColor("#00000000"));

        RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        topView.setLayoutParams(topLp);
        topView.setGravity(Gravity.RIGHT);


        ViewGroup.LayoutParams dpLp = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );


        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        // The card height is fixed at 300dp whatever the content length, so long text is handled
        // by the ScrollView inside it; the 10dp top margin offsets the card from the root's top
        // edge.
        RelativeLayout.LayoutParams bodyLP = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.WRAP_CONTENT, DimensionUtil.dip2px ( mContext, 300 ) );
        bodyLP.setMargins ( 0, DimensionUtil.dip2px ( mContext, 10 ), 0, 0 );
        bodyView.setLayoutParams(bodyLP);

        bg.setColor(Color.parseColor("#FFFFFF"));
        bg.setCornerRadius(DimensionUtil.dip2px ( mContext, 10 ));

        bodyView.setBackground(bg);


        RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        // Bottom-aligning the action label anchors the lower end of the card; the divider and the
        // scroll area are stacked above it by id.
        actionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionLp.setMargins(0,0,0,0);
        tv_action.setLayoutParams(actionLp);
        tv_action.setGravity(Gravity.CENTER);
        tv_action.setPadding(DimensionUtil.dip2px ( mContext, 14 ),DimensionUtil.dip2px ( mContext, 14 ), DimensionUtil.dip2px ( mContext, 14 ), DimensionUtil.dip2px ( mContext, 14 ));
        tv_action.setText("事件");
        tv_action.setTextColor(Color.parseColor("#FD9027"));
        tv_action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The id must exist before the divider's ABOVE rule reads it; without setId, getId returns
        // View.NO_ID and the rule would not find this view.
        tv_action.setId(View.generateViewId());


        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px ( mContext, 0 ));
        // Chain: the scroll area sits above the divider and the divider above the action label, so
        // the scroll area gets whatever height of the 300dp card is left.
        lineLp.addRule(RelativeLayout.ABOVE,tv_action.getId());
        lineLp.setMargins(0,DimensionUtil.dip2px ( mContext, 10),0, 0);
        line.setLayoutParams(lineLp);
        line.setBackgroundColor(Color.parseColor("#CCCCCC"));
        line.setId(View.generateViewId());



        rollView.setLayoutParams(lp);
        RelativeLayout.LayoutParams rollViewLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        rollViewLp.addRule(RelativeLayout.ABOVE,line.getId());
        rollView.setLayoutParams(rollViewLp);

        innerView.setLayoutParams(lp);

        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLp.setMargins(0,DimensionUtil.dip2px ( mContext, 20 ),0, 0);
        tv_title.setGravity(Gravity.CENTER);
        // The generated id lets the content text be placed BELOW the title inside innerView.
        tv_title.setId(View.generateViewId());
        tv_title.setLayoutParams( titleLp );
        tv_title.setText("标题");
        tv_title.setTextColor(Color.BLACK);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        contentLp.addRule(RelativeLayout.BELOW,tv_title.getId());
        // 16dp side margins and a 10dp gap under the title; WRAP_CONTENT width with
        // CENTER_HORIZONTAL centres a short message, while longer text wraps inside the margins.
        contentLp.setMargins(DimensionUtil.dip2px ( mContext, 16 ),DimensionUtil.dip2px ( mContext, 10),DimensionUtil.dip2px ( mContext, 16 ), 0);
        contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_content.setLayoutParams(contentLp);
        tv_content.setText("内容");
        tv_content.setTextColor(Color.parseColor("#696969"));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        RelativeLayout.LayoutParams actionViewLp = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionViewLp.addRule(RelativeLayout.BELOW,line.getId());
        actionViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionViewLp.setMargins(0,0,0, 0);
        actionView.setOrientation(LinearLayout.HORIZONTAL);
        actionView.setLayoutParams(actionViewLp);
        actionView.setVisibility( View.GONE );

        //根布局
        bodyView.addView ( rollView );
        // A ScrollView takes only one child, so the title and content go in through innerView;
        // line and tv_action stay direct children of bodyView, because RelativeLayout rules
        // resolve ids only among siblings.
        rollView.addView ( innerView );
        innerView.addView ( tv_title );
        innerView.addView ( tv_content );
        bodyView.addView ( line );
        bodyView.addView ( tv_action );

        rootView.addView ( bodyView );

        return rootView;
    }

}
