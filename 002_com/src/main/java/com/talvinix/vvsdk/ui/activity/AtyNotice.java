/*
 * Shows the notices from NoticeRepository in a window sized to fit the screen, with a WebView that
 * renders the selected notice's HTML. With one notice or none, the title list and divider are
 * hidden; with more, tapping a title highlights it, shows its content and sends tracking event
 * 2-3. On each onResume the first notice is shown after 300 ms, and showing a notice marks it read
 * in SdkSession. Closing through the exit button sends 2-4, and touching the content sends 2-5.
 */
package com.talvinix.vvsdk.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.talvinix.vvsdk.core.NoticeRepository;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.model.Notice;
import com.talvinix.vvsdk.session.SdkSession;
import com.talvinix.vvsdk.support.ActivityHelper;
import com.talvinix.vvsdk.support.AppInfo;
import com.talvinix.vvsdk.support.ResourceUtils;
import com.talvinix.vvsdk.ui.adapter.NoticeAdapter;

import java.util.List;

/**
 * 公告界面
 */
public class AtyNotice extends AtyBaseWithNoFlow implements View.OnClickListener {
    private AdapterView<ListAdapter> titleList;
    private WebView contentView;
    private View divider;
    private ImageView exitButton;
    private List<Notice.Item> notices;
    private NoticeAdapter noticeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        notices = NoticeRepository.getNotices();

        setContentView(ResourceUtils.getLayoutId(this, "ml_activity_notice"));
        adjustWindowSize();

        initViews();
    }

    /**
     * Landscape means width greater than height, with a base size of dp564 by dp306; portrait uses
     * dp340 by dp520. If the width reaches the screen width, it shrinks to 84.6% (90.7% in
     * portrait) and the height is recomputed from the original aspect ratio. Afterwards, a height
     * still at or above the screen height shrinks once to 81.6% (78%). For example, 1128x612 px on
     * an 1100x700 screen becomes 954 wide and int(954/1.843) = 517 high, which needs no height
     * cut.
     */
    private void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        int screenWidth = AppInfo.getScreenWidth();
        int screenHeight = AppInfo.getScreenHeight();

        if (screenWidth > screenHeight) {
            // 横屏
            params.height = ResourceUtils.getDimenPx(this, "dp306");
            params.width  = ResourceUtils.getDimenPx(this, "dp564");

            if (params.width >= screenWidth || params.height >= screenHeight) {
                double ratio = params.width * 1.0 / params.height;

                if (params.width >= screenWidth) {
                    params.width  = (int) (params.width  * 0.846F);
                    params.height = (int) (params.width / ratio);
                }

                if (params.height >= screenHeight ) {
                    params.height = (int) (params.height * 0.816F);
                }
            }
        } else {
            params.height = ResourceUtils.getDimenPx(this, "dp520");
            params.width  = ResourceUtils.getDimenPx(this, "dp340");

            if (params.width >= screenWidth || params.height >= screenHeight) {
                double ratio = params.width * 1.0 / params.height;

                if (params.width >= screenWidth) {
                    params.width = (int) (params.width  * 0.907F);
                    params.height = (int) (params.width / ratio);
                }

                if (params.height >= screenHeight) {
                    params.height = (int) (params.height * 0.78F);
                }
            }
        }

        window.setAttributes(params);
    }

    public static void start(Context context) {
        // Passes an empty Bundle, so the screen gets no extras.
        ActivityHelper.startActivity(context, AtyNotice.class, new Bundle());
    }

    private void showNotice(Notice.Item item) {
        // Notice HTML is rendered with no base URL, and the notice is marked read every time it is
        // shown, including repeat views.
        contentView.loadDataWithBaseURL(null, item.getInfo(), "text/html", "UTF-8", null);
        SdkSession.getInstance().markRead(item.getNoticeId());
    }

    private void initViews(){
        exitButton = (ImageView) findViewById(ResourceUtils.getId("iv_exit"));
        contentView = (WebView) findViewById(ResourceUtils.getId("wv_noticeContent"));
        titleList = (AdapterView<ListAdapter>) findViewById(ResourceUtils.getId("lv_noticeTitle"));
        divider = findViewById(ResourceUtils.getId("line_titleLvAndContent"));

        // 处理退出按钮点击
        exitButton.setOnClickListener(this);

        contentView.getSettings().setSupportZoom(true);
        contentView.getSettings().setSaveFormData(false);
        // Any exception from this call is ignored so that the rest of the setup still runs.
        try {
            contentView.getSettings().setSavePassword(false);
        } catch (Exception e) {
            // nop
        }
        contentView.getSettings().setUseWideViewPort(false);
        contentView.getSettings().setSupportZoom(false);

        // Passing true also clears the WebView's disk cache.
        contentView.clearCache(true);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setBlockNetworkLoads(false);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setDatabaseEnabled(true);
        contentView.getSettings().setDomStorageEnabled(true);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        // With one notice or none, no adapter is created and noticeAdapter stays null; onResume
        // calls select only when there is more than one notice, so the null is never used.
        if (notices.size() <= 1) {
            titleList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            titleList.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            noticeAdapter = new NoticeAdapter(AtyNotice.this, notices);
            titleList.setAdapter(noticeAdapter);
            titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // 设置高亮背景
                    noticeAdapter.select(index);
                    // The list index maps directly into notices, because the adapter was built
                    // from the same list.
                    showNotice(notices.get(index));
                    ApiClient.getInstance().track("2-3");
                }
            });
        }

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves scrolling to the WebView; the tracking event is sent on
                // every finger lift or cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    ApiClient.getInstance().track("2-5");
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            // 跟踪关闭公告界面
            ApiClient.getInstance().track("2-4");
            // Closing through the exit button is tracked before the finish.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentView.onResume();

        // 延迟300ms加载消息内容
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notices.size() == 1) {
                    showNotice(notices.get(0));
                } else if (notices.size() > 1) {
                    noticeAdapter.select(0);
                    showNotice(notices.get(0));
                }
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
