package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small working replacement for material-dialogs' MaterialDialog (0.9.6.0 is served, but its code
 * calls the old support library, android.support.v4 and v7, which is not in this AndroidX app, so
 * it fails at run time). A plain dialog with a title, a text, an optional text input and the
 * positive and negative buttons, with the builder calls the app uses.
 */
public class MaterialDialog extends Dialog {

    private final Builder builder;
    private final EditText inputView;
    private final Button positiveButton;

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        setCancelable(builder.cancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            root.addView(content);
        }
        if (builder.inputCallback != null) {
            inputView = new EditText(context);
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputView.setInputType(builder.inputType);
            }
            root.addView(inputView);
        } else {
            inputView = null;
        }

        LinearLayout buttons = new LinearLayout(context);
        if (builder.negativeText != null) {
            Button negative = new Button(context);
            negative.setText(builder.negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MaterialDialog.this.builder.onNegative != null) {
                        MaterialDialog.this.builder.onNegative.onClick(MaterialDialog.this, DialogAction.NEGATIVE);
                    }
                    if (MaterialDialog.this.builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
            buttons.addView(negative);
        }
        if (builder.positiveText != null) {
            positiveButton = new Button(context);
            positiveButton.setText(builder.positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputView != null) {
                        MaterialDialog.this.builder.inputCallback.onInput(MaterialDialog.this, inputView.getText());
                    }
                    if (MaterialDialog.this.builder.onPositive != null) {
                        MaterialDialog.this.builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                    if (MaterialDialog.this.builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
            buttons.addView(positiveButton);
        } else {
            positiveButton = null;
        }
        root.addView(buttons);
        setContentView(root);

        if (inputView != null && positiveButton != null) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkInput();
                }
            });
            checkInput();
        }
    }

    /** The positive button is enabled only for an input the builder allows. */
    private void checkInput() {
        int length = inputView.getText().length();
        boolean valid = length > 0 || builder.inputAllowEmpty;
        if (builder.inputMaxLength > 0) {
            valid = valid && length >= builder.inputMinLength && length <= builder.inputMaxLength;
        }
        positiveButton.setEnabled(valid);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private boolean autoDismiss = true;
        private boolean cancelable = true;
        private int inputType = -1;
        private int inputMinLength;
        private int inputMaxLength;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private boolean inputAllowEmpty;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder inputRange(int minLength, int maxLength) {
            inputMinLength = minLength;
            inputMaxLength = maxLength;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputAllowEmpty = allowEmptyInput;
            inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
