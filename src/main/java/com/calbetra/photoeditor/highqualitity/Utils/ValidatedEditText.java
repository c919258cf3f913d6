/*
 * Wraps an EditText and a hint or warning line under it, and checks the text as a name, email,
 * password or password confirmation, picked by an XML attribute. When validation is enabled, focus
 * changes, text changes and global layout passes all call updateView. That method chooses between
 * the neutral hint and the colored error message based on focus and on validation. The layout
 * listener is added to the window's view tree while the widget is attached and removed when it is
 * detached. A confirm-password field must be linked to its password field with putPasswordItem
 * before it can pass.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import quasatro.R;

import us.quasatro.utils.L;

/**
 * EditText with built in validation
 * Supported type: name, email, password and confirm password
 */
public class ValidatedEditText extends LinearLayout {

    /**
     * Gets both raw key events and editor actions; for editor actions, the action id arrives in
     * the keyCode slot.
     */
    public interface OnKeyChangeListener {
        void onKey(View v, int keyCode, KeyEvent event);
    }

    public interface OnValidatedEditTextFocusChangeListener {
        /**
         * Every call in this class passes true as the second argument.
         */
        void onFocusChange(ValidatedEditText view, boolean entered);
    }

    /**
     * Supported validation types
     */
    private enum Type { NAME, EMAIL, PASSWORD, CONFIRM_PASSWORD }

    /**
     * Patterns used
     */
    private Pattern emailPattern;
    /**
     * Letters and digits only, 6 to 30 of them: "abc123" passes, while "abc12" (too short) and
     * "abc 123" (has a space) fail.
     */
    private Pattern passwordPattern;

    /**
     * EditText input types for xml
     */
    private int[] inputType = {InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD};

    /**
     * Listeners
     */
    private OnValidatedEditTextFocusChangeListener focusChangeListener;
    private OnKeyChangeListener keyListener;
    /**
     * Stays null when validation is off, so attach and detach then register nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Xml attributes used
     */
    private Type type;
    private String hint;
    private String warningMsg;
    /**
     * When false, no focus, text or layout listener is installed and the warning line is never
     * updated, though isValid still works.
     */
    private boolean isValidated;

    /**
     * Layout variables
     */
    private final View layout;
    private TextView warning;
    private EditText editText;
    /**
     * The password field this field must match when the type is CONFIRM_PASSWORD.
     */
    private ValidatedEditText passwordItem;

    /**
     * Constructor
     */
    public ValidatedEditText(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Patterns
        emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        passwordPattern = Pattern.compile("^[a-zA-Z0-9]{6,30}$", Pattern.CASE_INSENSITIVE);

        // Get custom attributes
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ValidatedEditText, 0, 0);

        // Inflate the xml
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(com.calbetra.photoeditor.highqualitity.R.layout.view_validated_edittaxt, this, true);

        // Get Views
        editText = layout.findViewById(com.calbetra.photoeditor.highqualitity.R.id.validated_edit_taxt);
        warning = layout.findViewById(com.calbetra.photoeditor.highqualitity.R.id.validated_warning_text);

        int typeIndex = arr.getInt(R.styleable.ValidatedEditText_vetType, 0);
        // The attribute value is used as an array index, so a value outside 0 to 3 throws here and
        // again in inputType.
        type = Type.values()[typeIndex]; // Normal type
        hint = arr.getString(R.styleable.ValidatedEditText_vetHint); // Base hint
        warningMsg = arr.getString(R.styleable.ValidatedEditText_vetWarning); // Error message
        isValidated = arr.getBoolean(R.styleable.ValidatedEditText_vetIsValidated, true); // Enable validation check

        // Set
        editText.setInputType(inputType[typeIndex]);
        editText.setHint(hint);
        warning.setText(warningMsg);

        if (isValidated) {
            // Focus change listener which trigger the validation process
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean entered) {
                    try {
                        updateView(entered);
                        // Notifies only on focus loss, after updateView(false) may have shown the
                        // error.
                        if (!entered && focusChangeListener != null) {
                            focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                        }
                    } catch (Exception e) {
                        L.e("ValidatedEditText.setOnFocusChangeListener: " + e.getMessage());
                    }
                }
            });

            // Text change listener which refresh validation process
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Passes true, so while typing the hint shows even if the text is not valid
                    // yet; the error appears only on focus loss or a layout pass.
                    updateView(true);
                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // Global layout listener which check for softkeyboard hide/show, on the window's tree
            // while the widget is attached to it
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (editText.isFocused()) {
                                Rect r = new Rect();
                                layout.getWindowVisibleDisplayFrame(r);
                                // Compares the root view height with the visible frame height, in
                                // pixels. For example, 1920 against 1900 gives 20, under 300, so
                                // updateView(false) runs, the error can show, and the listener is
                                // notified. 1920 against 1100 gives 820, so the hint shows
                                // instead.
                                boolean keyboard = (layout.getRootView().getHeight() - r.height()) < 300;
                                updateView(!keyboard);
                                if (keyboard && focusChangeListener != null) {
                                    focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                                }
                            }
                        }
                    };
        }

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyListener != null ) {
                    keyListener.onKey(view, keyCode, keyEvent);
                }
                // Returns false so the EditText still handles the key as usual after the listener
                // runs.
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyListener != null ) {
                    keyListener.onKey(textView, actionId, keyEvent);
                }
                // Returning false leaves the default editor action handling, such as moving focus,
                // in place.
                return false;
            }
        });

        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, and removed in onDetachedFromWindow, so the window's
        // tree holds no reference to a detached widget.
        if (layoutListener != null)
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layoutListener != null)
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Update alert hint under field
     * @param entered Has focus
     */
    private void updateView(boolean entered) {
        // Empty text hides the line, but with INVISIBLE rather than GONE so it keeps its space.
        // Otherwise, focus or a valid value shows the hint in the neutral color, and an invalid
        // value shows the warning message with both texts colored pink.
        if (getText().length() > 0) {
            if (entered || validation()) {
                warning.setTextColor(getResources().getColor(com.calbetra.photoeditor.highqualitity.R.color.black_light));
                warning.setText(hint);
                warning.setVisibility(VISIBLE);
                editText.setTextColor(getResources().getColor(com.calbetra.photoeditor.highqualitity.R.color.black_light));
            } else {
                warning.setText(warningMsg);
                warning.setTextColor(getResources().getColor(com.calbetra.photoeditor.highqualitity.R.color.pink));
                warning.setVisibility(VISIBLE);
                editText.setTextColor(getResources().getColor(com.calbetra.photoeditor.highqualitity.R.color.pink));
            }
        } else {
            warning.setVisibility(INVISIBLE);
        }
    }

    /**
     * Validation for every type of input
     */
    private boolean validation() {
        String text = editText.getText().toString();
        switch (type) {
            case NAME:
                // Only length is checked: "Al" passes, while "A" and the empty string fail.
                return text.length() >= 2;
            case EMAIL:
                // The pattern is anchored at both ends, so find() here needs the whole text to
                // match: one @, and a final part of 2 to 6 letters.
                return emailPattern.matcher(text).find();
            case PASSWORD:
                return passwordPattern.matcher(text).find();
            case CONFIRM_PASSWORD:
                // Fails whenever no password field has been linked.
                if (passwordItem != null) {
                    return editText.getText().toString().equals(passwordItem.getText());
                } else {
                    return false;
                }
        }
        // Reached only if type matches no case; the compiler needs a return after the switch.
        return false;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public boolean isValid() {
        return validation();
    }

    public void putPasswordItem(ValidatedEditText passwordItem) {
        this.passwordItem = passwordItem;
    }

    public void setActionType(int actionType) {
        // Takes EditorInfo IME option flags, which set the keyboard action key that later reaches
        // the editor action listener.
        editText.setImeOptions(actionType);
    }

    public void setOnFocusChangeListener(OnValidatedEditTextFocusChangeListener onFocusChangeListener) {
        focusChangeListener = onFocusChangeListener;
    }

    public void setOnKeyChangeListener(OnKeyChangeListener keyChangeListener) {
        keyListener = keyChangeListener;
    }
}
