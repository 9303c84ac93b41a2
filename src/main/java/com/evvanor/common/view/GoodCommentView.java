/*
 * Builds and runs an in-app review prompt: init shows a GoodCommentDialog, downloads its three
 * images on a background thread, and hands the bitmaps to the main-thread handler. Clicks are
 * routed by view tag: open the review page, pick a screenshot through UploadImageView, or close
 * the prompt. The static methods requestGift and showAlertDialog request a gift code and show the
 * result. GoodCommentInfo's is_screenshot value picks between the two flows. Report events are
 * posted on a thread pool. The static mContext, loading and goodCommentDialog are shared by all
 * instances and must be set by init before either static method runs.
 */
package com.evvanor.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.GoodCommentInfo;
import com.evvanor.common.model.QxUser;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.evvanor.utils.time.TodayUtil;
import com.evvanor.utils.ui.FindResHelper;
import com.evvanor.utils.ui.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodCommentView extends LinearLayout implements View.OnClickListener {

    /**
     * Static so the static requestGift and showAlertDialog can reach it; it is only created and
     * dismissed when is_screenshot is 1.
     */
    static Loading loading;

    /**
     * Assigned only in init and read by every static method, including the path from
     * UploadImageView into requestGift.
     */
    static Context mContext;

    ExecutorService executorService;
    /**
     * Static so showAlertDialog can close the prompt after the gift dialog is answered; each init
     * call replaces it.
     */
    static GoodCommentDialog goodCommentDialog;
    ImageView good_common_img;
    ImageButton click_common;
    ImageButton upload_image;

    Button close_ignore_gift_tip;
    CheckBox ignore_gift_tip_toast;
    /**
     * Holds the latest checkbox state; it is only persisted when the close button (tag 3) is
     * tapped.
     */
    Boolean isCheckedToastShow = false;

    public GoodCommentView(Context context) {
        super(context);
    }

    public GoodCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. The
     * download thread sends what 0, 1 and 2 for the content image, the comment button and the
     * upload button. A failed download arrives as null and clears that image.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap returnMap;
            switch (msg.what) {
                case 0:
                    returnMap = (Bitmap) msg.obj;
                    good_common_img.setImageBitmap(returnMap);
                    break;
                case 1:
                    returnMap = (Bitmap) msg.obj;
                    click_common.setImageBitmap(returnMap);
                    break;
                case 2:
                    returnMap = (Bitmap) msg.obj;
                    upload_image.setImageBitmap(returnMap);
                    break;
            }
        }
    };

    public void init(Context context) {

        mContext = context;
        final String imageUrl = GoodCommentInfo.getInstance().getContent();
        final String commentImage = GoodCommentInfo.getInstance().getComment_img();
        final String screenshotImage = GoodCommentInfo.getInstance().getScreenshot_img();


        // Must be created before reportGoodComment below, which submits its task to this pool.
        executorService = Executors.newCachedThreadPool();

        // Event type "2" is reported each time the prompt is built; onClick sends "1" for the
        // comment button and "3" for the upload button.
        reportGoodComment("2");

        goodCommentDialog = new GoodCommentDialog(mContext);
        //点击Dialog外部消失
        goodCommentDialog.setCanceledOnTouchOutside(true);
        //监听返回键
        goodCommentDialog.setCancelable(true);
        // The dialog is shown before its views are looked up, so the findViewById calls below run
        // against the dialog's content.
        goodCommentDialog.show();

        good_common_img = (ImageView) goodCommentDialog.findViewById(FindResHelper.RId("good_common_img"));
        click_common = (ImageButton) goodCommentDialog.findViewById(FindResHelper.RId("click_common"));
        int buttonWidth = goodCommentDialog.getScreenWidth();
        int buttonHeight = goodCommentDialog.getScreenHeight();

        ViewGroup.LayoutParams layoutParams = click_common.getLayoutParams();
        // The button height is 10% of the screen height, so a 1920 px tall screen gives 192 px.
        // The maximum width is the screen width and the maximum height is five times the screen
        // width.
        layoutParams.height = (int) (buttonHeight * 0.1);
        click_common.setLayoutParams(layoutParams);
        click_common.setMaxWidth(buttonWidth);
        click_common.setMaxHeight(buttonWidth * 5);

        // Tags 1, 2 and 3 are the keys that onClick switches on.
        click_common.setTag(1);
        click_common.setOnClickListener(this);

        upload_image = (ImageButton) goodCommentDialog.findViewById(FindResHelper.RId("upload_image"));
        ViewGroup.LayoutParams layoutParams1 = upload_image.getLayoutParams();
        layoutParams1.height = (int) (buttonHeight * 0.1);
        upload_image.setLayoutParams(layoutParams1);

        // When is_screenshot is 1, the gift waits for a screenshot upload through this button.
        // Otherwise the button is hidden and the gift is requested straight from the comment
        // click.
        if (GoodCommentInfo.getInstance().getIs_screenshot() == 1) {
            upload_image.setTag(2);
            upload_image.setOnClickListener(this);
        } else {
            upload_image.setVisibility(View.GONE);
        }

        close_ignore_gift_tip = (Button) goodCommentDialog.findViewById(FindResHelper.RId("close_ignore_gift_tip"));
        // The close drawable is looked up by name in the host app's package instead of through a
        // generated R field.
        close_ignore_gift_tip.setBackground(getResources().getDrawable(
                getResources().getIdentifier("qxyx_goodcomment_close", "drawable", mContext.getPackageName())));
        close_ignore_gift_tip.setTag(3);
        close_ignore_gift_tip.setOnClickListener(this);

        ignore_gift_tip_toast = (CheckBox) goodCommentDialog.findViewById(FindResHelper.RId("ignore_gift_tip_toast"));
        ignore_gift_tip_toast.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches only record the state through isIgnoreToast; nothing is written
                // until the close button is tapped.
                if (isChecked) {
                    // 设置是否再次弹出，点击关闭按钮时生效
                    LoggerUtil.d("goodComment-选中今日不再弹出");
                    isIgnoreToast(isChecked);
                } else {
                    LoggerUtil.d("goodComment-取消选中今日不再弹出");
                    isIgnoreToast(isChecked);
                }
            }
        });

        // 子线程从网络获取图片显示归到主线程刷新UI，因此增加Handler并传入回调
        // 另外获取图片可能因为网络问题失败，增加异常处理
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The images download one after another on this thread. The screenshot image is
                // only fetched when its URL is non-null, so the upload button can keep its layout
                // image.
                Bitmap returnMap = getUrlImage(imageUrl);
                Message msg1 = new Message();
                msg1.what = 0;
                msg1.obj = returnMap;
                handle.sendMessage(msg1);

                Bitmap returnMap1 = getUrlImage(commentImage);
                Message msg2 = new Message();
                msg2.what = 1;
                msg2.obj = returnMap1;
                handle.sendMessage(msg2);

                if (screenshotImage != null) {
                    Bitmap returnMap2 = getUrlImage(screenshotImage);
                    Message msg3 = new Message();
                    msg3.what = 2;
                    msg3.obj = returnMap2;
                    handle.sendMessage(msg3);

                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {

        // The tag was set as an Integer in init and is unboxed here, so a view without a tag would
        // throw.
        switch ((int) v.getTag()) {
            case 1:
                Uri uri = Uri.parse(GoodCommentInfo.getInstance().getAppraise_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
                // With is_screenshot 0, the gift is requested as soon as the review page opens;
                // with 1, it is requested from UploadImageView after an image is picked.
                if (GoodCommentInfo.getInstance().getIs_screenshot() == 0) {
                    requestGift();
                }

                reportGoodComment("1");
                break;
            case 2:
                reportGoodComment("3");
                LoggerUtil.d("系统图库");
                mContext.startActivity(new Intent(mContext, UploadImageView.class));
                break;
            case 3:
                // Only a checked box stores the date and the ignore flag; an unchecked close
                // leaves the saved values unchanged.
                if (isCheckedToastShow) {
                    // 设置是否再次弹出
                    String time = new TodayUtil().getTime();
                    // Mode 0 is private mode. commit writes synchronously before the dialog is
                    // dismissed.
                    SharedPreferences settings = mContext.getSharedPreferences("now_date", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("gift_tip_time", time);
                    editor.putBoolean("ignore_gift_tip", true);
                    editor.commit();
                }
                goodCommentDialog.dismiss();
                break;
        }
    }

    /**
     * Fetches the URL and decodes it into a Bitmap. Any exception, including a null or malformed
     * URL, is caught and yields null.
     */
    public Bitmap getUrlImage(String url) {
        Bitmap img = null;
        try {
            URL picurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
            // Only a connect timeout of 6000 ms is set; reading the body has no timeout of its
            // own.
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            img = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;
    }

    /**
     * Stores the flag for the close handler and returns the same value unchanged.
     */
    public boolean isIgnoreToast(Boolean isCheckedToast) {

        isCheckedToastShow = isCheckedToast;

        return isCheckedToast;
    }

    /**
     * 获取礼包
     * <p>
     * 请求参数:
     * <p>
     * user_id： 用户id
     * <p>
     * sign: 签名
     * <p>
     * 返回结果：
     * code 返回码，0为成功
     * msg 返回文字
     * data 包含 cp_gift_id 礼包码
     */
    public static void requestGift() {

        // The "审核中" loading dialog is only shown in the screenshot flow, covering the wait after
        // an upload.
        if (GoodCommentInfo.getInstance().getIs_screenshot() == 1) {
            loading = new Loading(mContext);
            loading.show();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(GoodCommentInfo.getInstance().getUser_id()));
        params.put("sign", QxUser.getInstance().new_sign);
        // The request carries the user id from GoodCommentInfo and the sign from QxUser. The
        // callback receives a ResultInfo whose code and data showAlertDialog reads.
        ApiClient.getInstance(mContext).goodCommentGift(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(final ResultInfo result) {
                LoggerUtil.d("goodComment-发起礼包码请求结果：" + result);
                // In the screenshot flow, the result dialog is held back 2000 ms so the loading
                // dialog stays up first. new Handler() binds to the thread that runs this
                // callback.
                if (GoodCommentInfo.getInstance().getIs_screenshot() == 0)
                    showAlertDialog(result);
                else
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showAlertDialog(result);
                        }
                    }, 2000);
            }
        });
    }

    /**
     * Shows either the gift code or the failure message. Both buttons close the prompt, and in the
     * screenshot flow they also finish UploadImageView through its static instance.
     */
    public static void showAlertDialog(final ResultInfo result) {

        // Mirrors the is_screenshot check in requestGift, which is the only place loading is
        // assigned.
        if (GoodCommentInfo.getInstance().getIs_screenshot() == 1) {
            loading.dismiss();
        }

        final ClipboardManager finalGiftCodeClipboard;
        // Below API 23 the clipboard stays null, and the copy step in the button handler is
        // skipped.
        if (Build.VERSION.SDK_INT >= 23)
            finalGiftCodeClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        else
            finalGiftCodeClipboard = null;

        String data = result.data;
        // Code 0 means success; data is parsed as a JSON object holding cp_gift_id.
        if (result.code == 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
                final String giftCode = obj.optString("cp_gift_id");

                new AlertDialog.Builder(mContext)
                        .setTitle("恭喜获得礼包码")
                        .setMessage(giftCode)
                        .setPositiveButton("复制并确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipData clipData = ClipData.newPlainText("giftCode", giftCode);
                                if (finalGiftCodeClipboard != null) {
                                    finalGiftCodeClipboard.setPrimaryClip(clipData);
                                }

                                Toast.makeText(mContext, " 礼包码已复制", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                goodCommentDialog.dismiss();
                                if (GoodCommentInfo.getInstance().getIs_screenshot() == 1) {
                                    UploadImageView.instance.finish();
                                }
                            }
                        })
                        .create().show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any non-zero code shows the server's msg text with a close button.
            new AlertDialog.Builder(mContext)
                    .setTitle("领取失败")
                    .setMessage(result.msg)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goodCommentDialog.dismiss();
                            if (GoodCommentInfo.getInstance().getIs_screenshot() == 1) {
                                UploadImageView.instance.finish();
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Transparent helper activity that opens the system image picker and requests the gift once an
     * image comes back. The static instance lets showAlertDialog finish it later.
     */
    public static class UploadImageView extends Activity {
        public static UploadImageView instance = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request code 0 is the one passed on to QxSDK in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 0);
            instance = this;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded to QxSDK before this activity handles it.
            QxSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            //未选择图片时 data 为空
            if (data == null) {
                ToastUtil.getToastUtil().showToast("上传好评截图可以免费领取超值礼包");
                finish();
            } else {
                // The picked image itself is not read; any non-null result triggers requestGift,
                // which shows loading because this path only runs when is_screenshot is 1.
                GoodCommentView.requestGift();
                finish();
            }
        }
    }

    /**
     * Posts a report event of the given type, together with channel, user id and is_screenshot. It
     * runs on executorService, so init must have created the pool first.
     */
    public void reportGoodComment(final String type) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The request answers on the main thread, so the pool thread is free again once
                // the report is sent.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("channel", GoodCommentInfo.getInstance().getChannel());
                params.put("user_id", String.valueOf(GoodCommentInfo.getInstance().getUser_id()));
                params.put("type", type);
                params.put("is_screenshot", String.valueOf(GoodCommentInfo.getInstance().getIs_screenshot()));

                ApiClient.getInstance(mContext).reportGoodCommentData(params, new HttpsRequest.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        if (result.code == 0)
                            LoggerUtil.d("goodComment-打点上报成功");
                    }
                });
            }
        };
        // Each call submits one task; the cached pool reuses idle threads.
        executorService.execute(runnable);
    }
}
