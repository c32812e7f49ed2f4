/*
 * A modal consent dialog that explains the location permission and data collection, offers agree
 * and disagree buttons, and links part of its text to StoreMyPrivacy. The caller sets the two
 * listeners and calls show; onCreate runs when the dialog is first shown, loads dialog_hint, finds
 * the views in initView and wires the buttons in initEvent. Each button only forwards to its
 * listener, so closing the dialog is left to the caller.
 */
package com.example.nightlamp.Util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.nightlamp.R;
import com.example.nightlamp.Store.UI.StoreMyPrivacy;

public class DialogHint extends Dialog {

    //声明控件对象
    private Button BtnOK,BtnCancel;
    private TextView TvHint;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView runs afterwards and turns off both outside-touch and back-key cancelling, so
        // this setting does not last.
        setCanceledOnTouchOutside(true);
        //设置Diaog风格
        Window window = getWindow();
        window.setContentView(R.layout.dialog_hint);
        window.setBackgroundDrawableResource(android.R.color.transparent); // 设置window背景为透明色
        window.setGravity(Gravity.CENTER);

        initView();
        // 初始化控件的点击事件
        initEvent();
    }

    /**
     * Read at click time, so it may be set before or after show; a null listener makes the button
     * do nothing.
     */
    private DialogHint.onBtnOkClickListener BtnOkClickListener;
    public interface onBtnOkClickListener{
        void onOneClick();
    }

    // 供用户设置是否点击确定按钮
    public void setBtnOkClickListener(onBtnOkClickListener btnOkClickListener){
        this.BtnOkClickListener = btnOkClickListener;
    }
    //取消
    private DialogHint.onBtnCancelClickListener BtnCancelClickListener;
    public interface onBtnCancelClickListener{
        void onTwoClick();
    }
    // 供用户设置是否点击取消按钮
    public void setBtnCancelClickListener(onBtnCancelClickListener btnCancelClickListener){
        this.BtnCancelClickListener = btnCancelClickListener;
    }


    // 初始化控件的点击事件
    private void initEvent() {
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnOkClickListener != null) {
                    BtnOkClickListener.onOneClick();
                }
            }
        });
        BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnCancelClickListener != null) {
                    BtnCancelClickListener.onTwoClick();
                }
            }
        });
    }

    public DialogHint(Context context) {
        // Applies the MyDialog style; the views do not exist until onCreate runs.
        super(context, R.style.MyDialog);
    }

    private void initView() {
        // Needs the content view set in onCreate first; called earlier, findViewById would find
        // nothing.
        BtnOK = findViewById(R.id.dialog_btn_ok);
        BtnCancel = findViewById(R.id.dialog_btn_cancel);
        TvHint = findViewById(R.id.tv_hint_text);

        BtnOK.setText("同意并继续");
        BtnCancel.setText("不同意");

        SpannableStringBuilder spStr = new SpannableStringBuilder();
        spStr.append("  欢迎使用App，在你使用时，App需要获取位置权限，App方能正常使用手机蓝牙功能。在使用本app时，app会收集设备MAC地址和软件安装列表。我们非常重视你的隐私保护和个人信息保护。在使用App服务前，请认真阅读《用户协议与隐私政策》全部条款。你同意并接受全部条款后开始使用我们的服务");
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Starts StoreMyPrivacy with the dialog's context while the dialog stays open.
                Intent intent_push = new Intent(getContext(), StoreMyPrivacy.class);
                getContext().startActivity(intent_push);
            }
        };
        // Characters 109 up to but not including 120 become the clickable range; these offsets
        // must change along with the text above.
        spStr.setSpan(clickSpan, 109, 120, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TvHint.setTextSize(15);
        TvHint.setText(spStr);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        // Colours the same range as the link. Setting the text again afterwards puts both spans on
        // the view, and LinkMovementMethod lets the TextView pass touches to the ClickableSpan.
        spStr.setSpan(colorSpan, 109, 120, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TvHint.setMovementMethod(LinkMovementMethod.getInstance());
        TvHint.setText(spStr);

        //设置点击窗体外部不可取消
        setCanceledOnTouchOutside(false);
        // 返回键也不可取消，只能点按钮，否则两个回调都不会运行
        setCancelable(false);

    }
}
