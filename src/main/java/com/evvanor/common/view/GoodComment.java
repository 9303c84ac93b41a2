/*
 * Decides whether to show the rating prompt, and records how often it has been shown, in the
 * "now_date" preferences. goGoodComment first exits if the user chose "don't show today" today. It
 * then picks a counter action, and GoodCommentNode shows GoodCommentView either at once or after a
 * delay of display_node minutes. GoodCommentShowtimeNum updates the daily counter only after the
 * view is created. closeGoodComment drops any delayed prompt still pending. Example with
 * display_times 3: the first call of the day stores 2, then 1, then 0, and the fourth call returns
 * without showing, so the prompt appears three times per day.
 */
package com.evvanor.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evvanor.common.model.GoodCommentInfo;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.time.TodayUtil;

/**
 * 好评管理器
 *
 */
public class GoodComment {
	/**
	 * A Handler built without arguments uses the Looper of the thread that creates this object, so
	 * delayed prompts run on that thread.
	 */
	public Handler mHandler = new Handler();
	private GoodCommentView goodCommentView;
	SharedPreferences sharedPreferences;// 获取SharedPreferences对象
	SharedPreferences.Editor editor;
	String display_nowdate_sp;
	int display_time_sp;
	boolean isSameDay;

	/**
	 * 好评开始
	 * 
	 * @param mContext
	 */
	public void goGoodComment(Context mContext) {
		//初始化sp
		sharedPreferences = mContext.getSharedPreferences("now_date", Context.MODE_PRIVATE);
		//选中“今日不再弹出”并关闭后，当天不再弹出
		if (sharedPreferences.getBoolean("ignore_gift_tip", false)
				&& new TodayUtil().isToday(sharedPreferences.getString("gift_tip_time", ""))) {
			LoggerUtil.d("goodComment-今日不再弹出");
			return;
		}
		// A display_times value of 0 means unlimited: the prompt is shown and the counter is never
		// touched (type 0).
		if (GoodCommentInfo.getInstance().getDisplay_times() == 0) {
			LoggerUtil.d("goodComment-显示次数为无限次");
			GoodCommentNode(mContext, 0);
		} else {
			LoggerUtil.d("goodComment-显示次数有限");
			editor = sharedPreferences.edit();// 获取编辑器
			display_nowdate_sp = sharedPreferences.getString("display_nowdate_sp", "");
			//判断sp存储的时间是否为空 为空的话调用存储方法否则判断显示次数判断是不是今天存取的值
			if (display_nowdate_sp == "") {
				// When no date has been stored yet, this is the first run, and type 1 starts the
				// counter.
				GoodCommentNode(mContext, 1);
			} else {
				LoggerUtil.d("goodComment-sp存储的时间为:" + display_nowdate_sp);
				isSameDay = new TodayUtil().isToday(display_nowdate_sp);
				//判断sp存储的时间是不是今天，不是的话当前次数需要重置为配置表的显示次数
				if (isSameDay) {
					// This reads the shows left today; a missing value counts as 0 and blocks the
					// prompt.
					display_time_sp = sharedPreferences.getInt("display_time_sp", 0);
					//次数小于等于0时不再弹出
					if (display_time_sp <= 0) {
						LoggerUtil.d("goodComment-显示次数小于等于0，不再弹出");
						return;
					} else {
						GoodCommentNode(mContext, 2);
					}
				} else {
					// The stored date is from an earlier day, so type 3 resets the date and the
					// counter.
					GoodCommentNode(mContext, 3);
				}
			}

		}
	}

	/**
	 * 延迟好评方法->调用弹出框
	 * 
	 * @param mContext
	 */
	private void GoodCommentNode(Context mContext, int showtimeType) {
		if (GoodCommentInfo.getInstance().getDisplay_node() == 0) {
			//登录后立刻显示好评
			LoggerUtil.d("goodComment-登录后立刻打开弹窗");
			goodCommentView = new GoodCommentView(mContext);
			goodCommentView.init(mContext);
			GoodCommentShowtimeNum(showtimeType);
		} else {
			LoggerUtil.d("goodComment-登录后的" + GoodCommentInfo.getInstance().getDisplay_node() + "分钟后打开弹窗");
			// Minutes are converted to milliseconds; for example, a value of 5 gives 300000 ms.
			int mills = GoodCommentInfo.getInstance().getDisplay_node() * 60 * 1000;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					//延时弹出好评
					goodCommentView = new GoodCommentView(mContext);
					goodCommentView.init(mContext);
					GoodCommentShowtimeNum(showtimeType);
				}
			};
			mHandler.postDelayed(runnable, mills);
		}
	}

	/**
	 * 处理显示次数sp
	 * 
	 * @param showtimeType 显示次数类型 用于对次数进行不同的操作
	 */
	private void GoodCommentShowtimeNum(int showtimeType) {
		// Every case that changes the counter stores one less than the value it starts from,
		// because the current show has already happened.
		switch(showtimeType) {
		case 0:
			LoggerUtil.d("goodComment-次数不做操作");
			break;
		case 1:
			//初始化
			editor = sharedPreferences.edit();
			LoggerUtil.d("goodComment-首次运行程序");
			int display_time_num1 = GoodCommentInfo.getInstance().getDisplay_times();
			display_time_num1 = display_time_num1 - 1;
			LoggerUtil.d("goodComment-case1-显示次数：" + display_time_num1);
			//存储次数和当前时间
			editor.putString("display_nowdate_sp", new TodayUtil().getTime());
			editor.putInt("display_time_sp", display_time_num1);
			editor.commit();//提交修改
			break;
		case 2:
			//今天存储的时间
			editor = sharedPreferences.edit();

			int display_time_num2 = sharedPreferences.getInt("display_time_sp", 0);
			display_time_num2 = display_time_num2 - 1;
			LoggerUtil.d("goodComment-case2-显示次数：" + display_time_num2);
			//存储次数
			editor.putInt("display_time_sp", display_time_num2);
			editor.commit();//提交修改
			break;
		case 3:
			editor = sharedPreferences.edit();
			//存储时间不是同一天，更新时间，并将次数重置为配置表的显示次数减去1
			editor.putString("display_nowdate_sp", new TodayUtil().getTime());

			int display_time_num3 = GoodCommentInfo.getInstance().getDisplay_times();
			display_time_num3 = display_time_num3 - 1;
			LoggerUtil.d("goodComment-case3-显示次数：" + display_time_num3);
			editor.putInt("display_time_sp", display_time_num3);
			editor.commit();//提交修改
			break;
		}

	}

	/**
	 * 取消尚未执行的延时好评弹框
	 */
	public void closeGoodComment() {
		// Passing null removes every pending runnable on this handler. A prompt that is already
		// showing is not affected.
		mHandler.removeCallbacksAndMessages(null);
	}

}
