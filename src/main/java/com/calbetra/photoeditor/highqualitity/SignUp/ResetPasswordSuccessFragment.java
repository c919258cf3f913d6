/*
 * Shows the confirmation after a password reset; its one OK button leaves through a POP_OFF
 * transition with no fragment and no extra argument.
 */
package com.calbetra.photoeditor.highqualitity.SignUp;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.R;

public class ResetPasswordSuccessFragment extends BaseFragment {
    @Override
    protected int getLayout() {
        return R.layout.fragment_reset_password_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout ok = view.findViewById(R.id.success_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // POP_OFF is used here rather than the POP that the login and sign-up screens use
                // to close themselves.
                communicator.createTransition(null, TransitionMode.POP_OFF, null);
            }
        });
    }
}
