package com.calbetra.photoeditor.highqualitity.Tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.TextOverlay;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;

public class TextEnterFragment extends ToolFragment {
    private EditText editText;
    private TextOverlay textOverlay;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text_enter;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden both here and on every menu click, so it does not stay up after
        // this screen leaves.
        hideKeyboard();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        hideKeyboard();
        if (item.getItemId() == R.id.tool_done) {
            // For text the user has not yet edited, the overlay is marked as edited and its alpha,
            // which was set to 0 on creation, goes back to 100. The first-init flag is off while
            // the alpha is set and is turned on again afterwards.
            if (!textOverlay.isUserEditedText()) {
                textOverlay.setIsUserEditedText(true);
                textOverlay.setIsFirstInit(false);
                textOverlay.setAlpha(100);
                textOverlay.setIsFirstInit(true);
            }
            // Only leading space characters are removed, so "  Hi " becomes "Hi ".
            textOverlay.setEnteredText(editText.getText().toString().replaceFirst("^ *", ""));
            Bundle bundle = textOverlay.saveTextParams();
            communicator.createTransition(null, TransitionMode.POP, bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textOverlay = new TextOverlay(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(textOverlay);
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
        editText = view.findViewById(R.id.text_enter_edit_txt);
        editText.setTypeface(TextOverlay.allFonts.get(textOverlay.getFontIndex()));
        // Text that has not been entered yet starts with an empty field and an invisible overlay,
        // and Done stays disabled until something is typed.
        if (!textOverlay.isUserEditedText()) {
            topToolbar.enableMenuItem(R.id.tool_done, false);
            editText.setText("");
            textOverlay.setAlpha(0);
        } else {
            editText.setText(textOverlay.getEnteredText());
        }
        // Puts the cursor after any existing text.
        editText.setSelection(editText.getText().length());
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setCursorVisible(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Done is enabled only when the text contains a non-whitespace character, so "   "
                // keeps it disabled and " a" enables it.
                topToolbar.enableMenuItem(R.id.tool_done, editText.getText().toString().length() > 0 && String.valueOf(text).trim().length() != 0);
            }
        });
        showKeyboard(editText);
    }
}
