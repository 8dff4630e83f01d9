/*
 * Stand-in: a small working replacement of the MDDialog library's API (cn.carbs.android.library)
 * as this app calls it; no registry serves that library. A plain android.app.Dialog made by a
 * Builder: optional title, inflated content view, message lines, cancel/confirm buttons.
 */
package cn.carbs.android.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MDDialog extends Dialog {

    /** Lets the caller fill the inflated content view. */
    public interface ContentViewOperator {
        void operate(View contentView);
    }

    private MDDialog(Builder b) {
        super(b.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = b.mContext;
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, b.mCornerRadiusDp));
        root.setBackground(background);

        if (b.mShowTitle) {
            TextView title = new TextView(context);
            title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        if (b.mContentRes != 0) {
            View content = LayoutInflater.from(context).inflate(b.mContentRes, root, false);
            content.setClickable(b.mContentClickable);
            root.addView(content);
            if (b.mOperator != null) {
                b.mOperator.operate(content);
            }
        }
        if (b.mMessages != null) {
            for (String message : b.mMessages) {
                TextView line = new TextView(context);
                line.setText(message);
                line.setPadding(pad, pad, pad, pad);
                line.setClickable(b.mContentClickable);
                root.addView(line);
            }
        }
        if (b.mShowButtons) {
            LinearLayout buttons = new LinearLayout(context);
            addButton(buttons, "取消", b.mNegative);
            addButton(buttons, "确定", b.mPositive);
            root.addView(buttons);
        }
        setContentView(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = Math.min(dp(context, b.mWidthMaxDp), context.getResources().getDisplayMetrics().widthPixels);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A button that runs its listener, then closes the dialog. */
    private void addButton(LinearLayout parent, String text, final View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context mContext;
        private int mContentRes;
        private ContentViewOperator mOperator;
        private String[] mMessages;
        private View.OnClickListener mNegative;
        private View.OnClickListener mPositive;
        private int mWidthMaxDp = 600;
        private int mCornerRadiusDp;
        private boolean mContentClickable = true;
        private boolean mShowTitle = true;
        private boolean mShowButtons = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutRes) {
            mContentRes = layoutRes;
            return this;
        }

        public Builder setContentViewOperator(ContentViewOperator operator) {
            mOperator = operator;
            return this;
        }

        public Builder setMessages(String[] messages) {
            mMessages = messages;
            return this;
        }

        public Builder setNegativeButton(View.OnClickListener listener) {
            mNegative = listener;
            return this;
        }

        public Builder setPositiveButton(View.OnClickListener listener) {
            mPositive = listener;
            return this;
        }

        public Builder setWidthMaxDp(int widthMaxDp) {
            mWidthMaxDp = widthMaxDp;
            return this;
        }

        public Builder setBackgroundCornerRadius(int radiusDp) {
            mCornerRadiusDp = radiusDp;
            return this;
        }

        public Builder setContentViewClickable(boolean clickable) {
            mContentClickable = clickable;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            mShowTitle = showTitle;
            return this;
        }

        public Builder setShowButtons(boolean showButtons) {
            mShowButtons = showButtons;
            return this;
        }

        public MDDialog create() {
            return new MDDialog(this);
        }
    }
}
