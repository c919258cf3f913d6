/*
 * Shows the upgrade screen and turns its button taps into purchase requests or a pop, both sent
 * through the fragment's communicator; this screen never handles a purchase result itself.
 */
package com.calbetra.photoeditor.highqualitity.Billing;

import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.R;

/**
 * Go-premium screen: buys the one-time product or the subscription through the activity, which
 * closes this screen once a purchase is reported. Close pops it.
 */
public class BecomePro extends BaseFragment implements View.OnClickListener {

    /**
     * Inventory.isPro compares owned one-time purchases with this id, so a purchase made under any
     * other id never counts as pro.
     */
    public static final String SKU_ONE_TIME = "com.calbetra.photoeditor.highqualitity.one_time";
    /**
     * Inventory counts any owned subscription as pro whatever its id, so this id only chooses what
     * the purchase flow offers.
     */
    public static final String SKU_SUBSCRIPTION = "com.calbetra.photoeditor.highqualitity.subscription";

    @Override
    protected int getLayout() {
        return R.layout.fragment_become_pro;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.become_pro_close).setOnClickListener(this);
        view.findViewById(R.id.become_pro_one_time).setOnClickListener(this);
        view.findViewById(R.id.become_pro_subscribe).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these three views get this listener, so the final else branch can only be the close
        // button.
        if (v.getId() == R.id.become_pro_one_time)
            communicator.buyPremium(SKU_ONE_TIME);
        else if (v.getId() == R.id.become_pro_subscribe)
            communicator.buyPremium(SKU_SUBSCRIPTION);
        else
            communicator.createTransition(null, TransitionMode.POP, null);
    }
}
