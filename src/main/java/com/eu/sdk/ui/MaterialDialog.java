/*
 * Wraps a Dialog around the eu_material_dialog layout, whose resource ids are looked up by name at
 * runtime through ResourceHelper. Each setter finds its view by id name inside the inflated view
 * and casts it, so the layout must hold a TextView or a Button under every name used. Only
 * setTitle, setVersion and setMessage return this for chaining. After setView, the setters still
 * change the original inflated views, which are no longer on screen.
 */
package com.eu.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eu.sdk.utils.ResourceHelper;

/**
 * 更新提示对话框: 标题、版本、内容与两个按钮, 以及移动网络下的提示部分(默认隐藏)
 */
public class MaterialDialog {
    /**
     * Used for every resource lookup, not only at construction.
     */
    private final Context context;
    private final Dialog dialog;
    private final View view;

    public MaterialDialog(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        // Inflated with no parent, so the layout params of the root view are not applied.
        this.view = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.eu_material_dialog"), null);
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    private View find(String id) {
        // Resolved on every call, not cached; e.g. find("eu_title") asks ResourceHelper for
        // "R.id.eu_title".
        return view.findViewById(ResourceHelper.getIdentifier(context, "R.id." + id));
    }

    private void setText(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    private void setButton(String id, String text, View.OnClickListener listener) {
        // The cast requires a Button under this id name, not just any TextView.
        Button button = (Button) find(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public MaterialDialog setTitle(String title) {
        setText("eu_title", title);
        return this;
    }

    public MaterialDialog setVersion(String version) {
        setText("eu_version", version);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        setText("eu_message", message);
        return this;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton("eu_btn_positive", text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton("eu_btn_negative", text, listener);
    }

    public void setTipsTitle(String title) {
        setText("eu_tips_title", title);
    }

    public void setTipsContent(String content) {
        setText("eu_tips_content", content);
    }

    /**
     * 显示提示部分时隐藏原来的按钮
     */
    public void setTipsShow(boolean show) {
        // Exactly one of the two sections shows: true shows eu_tips and removes eu_buttons from
        // the layout, and false does the reverse.
        find("eu_tips").setVisibility(show ? View.VISIBLE : View.GONE);
        find("eu_buttons").setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setTipsPositiveButton(String text, View.OnClickListener listener) {
        setButton("eu_tips_btn_positive", text, listener);
    }

    public void setTipsNegativeButton(String text, View.OnClickListener listener) {
        setButton("eu_tips_btn_negative", text, listener);
    }

    /**
     * 以 v 替换对话框的全部内容
     */
    public void setView(View v) {
        // Replaces the inflated layout; find keeps searching the old view, so the text and button
        // setters no longer reach the screen.
        dialog.setContentView(v);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void show() {
        // Like dismiss, this must run on the main thread.
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
