/*
 * Wraps one content child with four state pages (loading, error, empty and no network) and shows
 * one of them, or the content, according to an integer status. onFinishInflate takes the single
 * XML child as content and hides it unless keepContent is set. It then inflates the pages, fills
 * their hints, images and colors from static defaults, and stacks them over the content. setStatus
 * toggles visibility: 0 content, 1 empty, 2 error, 3 no network, 4 loading. Taps on the error and
 * no-network pages both reach the same OnRetryListener, and chained setters adjust the empty page
 * afterwards.
 */
package com.belnevex.pro.hudongba.view.uiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;

public class LoadingLayout extends FrameLayout {

    private View contentView;
    /**
     * Read only by the two-argument constructor; the other constructors leave it false, so the
     * content starts hidden.
     */
    private boolean keepContent;
    private Context context;

    public static class Config {

    }

    private static Config config = new Config();

    public static Config getConfig() {
        return config;
    }


    private int status;

    /**
     * Static defaults shared by all instances; initViews copies them into each instance's pages
     * once.
     */
    private static String emptyHint = "暂时没有数据";
    private static String errorHint = "网络错误，点击重新加载";
    private static String noNetworkHint = "网络不给力哦";
    private static int emptyImageRes = R.mipmap.empty3;
    private static int errorImageRes = R.mipmap.no_net;
    private static int noNetworkImageRes = R.mipmap.no_net;
    private static int hintTextSize = 14;
    private static @ColorRes
    int hintTextColorRes = R.color.theme_color_three;
    private static @ColorRes
    int lightBlueColorRes = R.color.light_blue_text_color;
    private static @ColorRes
    int whiteColorRes = R.color.white;



    public interface OnRetryListener {
        void onRetry(View v);
    }

    private View loadingPage;
    private View errorPage;
    private View emptyPage;
    /**
     * Only ever set to null in this class, so setStatus always falls through to emptyPage.
     */
    private View customEmptyPage;
    private View noNetworkPage;

    private TextView errorTextView;
    private TextView emptyTextView;
    private TextView gotoView;





    private ImageView errorImage;
    private ImageView emptyImage;
    private ImageView noNetworkImage;

    private TextView initNetTextView;

    private TextView noNetworkDetailView;






    private OnRetryListener retryListener;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingLayout);
        // Index 0 is the first attribute of the LoadingLayout styleable; it defaults to false when
        // absent.
        keepContent = ta.getBoolean(0, false);
        ta.recycle();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public LoadingLayout(Context context) {
        super(context);
        this.context = context;


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // More than one child is rejected, and the one child becomes contentView. setStatus and
        // the page setters need the views that initViews builds from here, so the layout must be
        // inflated before they are called.
        if (getChildCount() > 1) {
            throw new IllegalStateException(
                    "LoadingLayout can host only one direct child");
        }
        contentView = getChildAt(0);
        if (!keepContent)
            contentView.setVisibility(GONE);
        initViews();
    }

    private void initViews() {


        {
            // Inflated without a parent, so the later addView gives each page FrameLayout default
            // params, which fill the layout.
            loadingPage = LayoutInflater.from(context).inflate(R.layout.widget_loading_page, null);
        }

        {
            errorPage = LayoutInflater.from(context).inflate(R.layout.widget_error_page, null);

        }

        {
            emptyPage = LayoutInflater.from(context).inflate(R.layout.widget_empty_page, null);

        }


        noNetworkPage = LayoutInflater.from(context).inflate(R.layout.widget_nonetwork_page, null);

        customEmptyPage = null;

        loadingPage.setBackgroundColor(getColor(context, whiteColorRes));
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) findView(loadingPage, R.id.pb_vote_details_loading)).getDrawable();
        // The frame animation starts here and keeps running whether or not the loading page is
        // visible.
        animationDrawable.start();
        errorTextView = (TextView) findView(errorPage, R.id.error_text);
        emptyTextView = (TextView) findView(emptyPage, R.id.empty_text);
        gotoView = (TextView) findView(emptyPage, R.id.gotosee);

        initNetTextView = (TextView) findView(noNetworkPage, R.id.tv_init_net_text);
        noNetworkDetailView = (TextView) findView(noNetworkPage, R.id.no_network_text);


        errorImage = (ImageView) findView(errorPage, R.id.error_img);
        emptyImage = (ImageView) findView(emptyPage, R.id.empty_img);
        noNetworkImage = (ImageView) findView(noNetworkPage, R.id.no_network_img);
        // Both listeners forward to the same retry callback, passing the tapped page as v.
        errorPage.setOnClickListener(v -> notifyRetry(v));
        noNetworkPage.setOnClickListener(v -> notifyNoNetworkClick(v));



        errorTextView.setText(errorHint);
        emptyTextView.setText(emptyHint);
        initNetTextView.setText(noNetworkHint);

        errorTextView.setTextSize(hintTextSize);
        emptyTextView.setTextSize(hintTextSize);
        initNetTextView.setTextSize(hintTextSize);

        errorTextView.setTextColor(getColor(context, hintTextColorRes));
        emptyTextView.setTextColor(getColor(context, hintTextColorRes));
        initNetTextView.setTextColor(getColor(context, hintTextColorRes));
        SpannableString ss = new SpannableString("网络不稳定，请点击刷新");

        String str = "网络不稳定，请点击刷新";
        // Colors the tail of the detail text. The searched substring begins at index 6 of the
        // 11-character string, and endIndex is its length, so the span covers 6 to 11.
        int startIndex = str.indexOf("请点击刷新");
        int endIndex = 5;
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6C00")), startIndex, startIndex + endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noNetworkDetailView.setText(ss);


        errorImage.setImageResource(errorImageRes);
        emptyImage.setImageResource(emptyImageRes);
        noNetworkImage.setImageResource(noNetworkImageRes);

        // Later children are drawn on top in a FrameLayout, so the loading page sits above the
        // error, empty and no-network pages, all of them above the content. setStatus is what
        // hides all but one.
        addView(noNetworkPage);
        addView(emptyPage);
        addView(errorPage);
        addView(loadingPage);
    }

    private void notifyRetry(View v) {
        if (null != retryListener)
            retryListener.onRetry(v);
    }

    private void notifyNoNetworkClick(View v){
        if(null!=retryListener){
            retryListener.onRetry(v);
        }
    }

    public void setStatus(int status) {
        // The value is stored even when it matches no case; in that case no visibility changes.
        this.status = status;
        switch (status) {
            // content shown
            case 0:
                contentView.setVisibility(VISIBLE);
                errorPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                noNetworkPage.setVisibility(GONE);
                if (null != customEmptyPage) {
                    customEmptyPage.setVisibility(GONE);
                } else {
                    emptyPage.setVisibility(GONE);
                }
                break;

            // empty page shown
            case 1:
                contentView.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                noNetworkPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);

                if (null != customEmptyPage) {
                    customEmptyPage.setVisibility(VISIBLE);
                } else {
                    emptyPage.setVisibility(VISIBLE);
                }
                break;

            // no-network page shown
            case 3:
                contentView.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                noNetworkPage.setVisibility(VISIBLE);
                loadingPage.setVisibility(GONE);

                if (null != customEmptyPage) {
                    customEmptyPage.setVisibility(GONE);
                } else {
                    emptyPage.setVisibility(GONE);
                }
                break;

            // error page shown
            case 2:
                contentView.setVisibility(GONE);
                errorPage.setVisibility(VISIBLE);
                noNetworkPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);

                if (null != customEmptyPage) {
                    customEmptyPage.setVisibility(GONE);
                } else {
                    emptyPage.setVisibility(GONE);
                }
                break;

            // loading page shown
            case 4:
                contentView.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                noNetworkPage.setVisibility(GONE);
                loadingPage.setVisibility(VISIBLE);
                if (null != customEmptyPage) {
                    customEmptyPage.setVisibility(GONE);
                } else {
                    emptyPage.setVisibility(GONE);
                }
                break;

            default:
                break;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Chainable setters return this; they rely on the views created in initViews.
     */
    public LoadingLayout setEmptyText(String text) {
        emptyTextView.setText(text);
        return this;
    }

    public LoadingLayout setGotoButton(String text, View.OnClickListener listener) {
        // The goto button appears only after this call. It is the one control on the empty page
        // with its own listener; the empty page has no retry callback.
        gotoView.setVisibility(VISIBLE);
        gotoView.setText(text);
        gotoView.setOnClickListener(listener);
        return this;
    }

    public LoadingLayout setEmptyImage(@DrawableRes int resId) {
        emptyImage.setImageResource(resId);
        return this;
    }

    public LoadingLayout setOnRetryListener(OnRetryListener l) {
        retryListener = l;
        return this;
    }









    /**
     * Returns customEmptyPage, which stays null here. getGlobalEmptyPage gives the built-in page
     * that setStatus actually toggles.
     */
    public View getEmptyPage() {
        return customEmptyPage;
    }

    public View getGlobalEmptyPage() {
        return emptyPage;
    }



    private int getColor(Context context, @ColorRes int id) {
        return context.getResources().getColor(id);
    }

    /**
     * The generic cast lets callers assign without naming the type; a wrong target type fails with
     * ClassCastException at the call site.
     */
    private <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

}
