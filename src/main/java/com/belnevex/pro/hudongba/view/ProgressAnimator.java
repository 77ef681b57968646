/*
 * Animates a bar view's width toward queued progress targets. Each setProgress call adds a segment
 * end, as a share of maxWidth, along with its step size. If no loop is running, the call also
 * starts a Handler loop. The loop widens the bar a few pixels per tick and moves to the next
 * queued segment whenever the current end is reached. When the queue is drained the loop stops,
 * hiding the bar if it has reached maxWidth. All state is shared between the caller and the
 * handler on the thread whose Looper created it.
 */
package com.belnevex.pro.hudongba.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：进度条动画
 */
public class ProgressAnimator {

    private Handler handler;
    private int segmentEnd = 0;
    private int segmentStep = 0;

    private int barWidth = 0;// 进度条宽度
    private int stepCount = 0;
    private int progress = 10;// 进度
    private int barHeight = 3;
    private View bar;
    private boolean running = false;// 是否正在运动

    // 分段进度
    private int maxWidth = 0;
    /**
     * Index of the next queued segment to start; endPoints and stepSizes grow together and are
     * never trimmed.
     */
    private int nextIndex = 0;
    private List<Integer> endPoints = new ArrayList();
    private List<Integer> stepSizes = new ArrayList();

    public ProgressAnimator(View bar, int maxWidth) {
        this.createHandler();
        this.maxWidth = maxWidth;
        this.bar = bar;
    }

    /**
     * Percent outside 1..100 is ignored. Example: maxWidth 600 and percent 50 give a target of
     * 300. From a last target of 0, the diff of 300 is over 100, so the step is 300*2/100 = 6,
     * later capped to 4. A diff of 100 or less keeps step 2.
     */
    public void setProgress(int percent) {
        if (percent > 100 || percent <= 0) {
            return;
        }
        progress = maxWidth * percent / 100;
        int start = endPoints.size() != 0 ? endPoints.get(endPoints.size() - 1) : 0;
        int diff = progress - start;
        int speed = 2;
        if (diff > 100) {
            speed = (int) (diff * 2 * 1.0 / 100);
        }
        // 把此位置记为段落终点
        endPoints.add(progress);
        // 把此段落的动画步长记录
        stepSizes.add(speed);
        if (!running) {
            running = true;
            handler.sendEmptyMessage(18);
        }
    }

    public ProgressAnimator setBarHeight(int height) {
        barHeight = height;
        return this;
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 18) {
                    if (barWidth >= segmentEnd) {
                        if (endPoints.size() == nextIndex) {
                            if (barWidth >= maxWidth) {
                                bar.setVisibility(View.GONE);
                            }
                            running = false;
                            return;
                        }
                        // 到达段尾的断点
                        // 到达该段终点。切换为下一段终点
                        segmentEnd = endPoints.get(nextIndex);
                        segmentStep = stepSizes.get(nextIndex);
                        nextIndex++;
                    }
                    updateBar(segmentStep, bar.getLayoutParams().width);
                    handler.sendEmptyMessageDelayed(18, 1);
                }
            }
        };
    }

    private void updateBar(int step, int width) {
        //最大步长限制在4
        int fixStep = step > 4 ? 4 : step;
        // Width is the tick count times the capped step, so the first tick gives 0, and step 4
        // gives 0, 4, 8 and so on.
        barWidth = stepCount * fixStep;// 步长累进

        if (barWidth >= width) {// 加载进度条宽度大于现在已经有的宽度，则更新
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(barWidth, barHeight * 3);
            bar.setLayoutParams(params);
        }
        stepCount++;
    }
}
