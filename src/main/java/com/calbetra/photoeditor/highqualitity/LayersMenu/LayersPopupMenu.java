/*
 * Provides a floating menu for the layers drawer with edit, delete and change buttons. Each button
 * first closes the menu with an animation and then forwards the action to the drawer listener,
 * which must be set beforehand. changeMode shows delete for foreground layers and change for the
 * background. changePosition moves the menu to a window y coordinate and reopens it there.
 */
package com.calbetra.photoeditor.highqualitity.LayersMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;

public class LayersPopupMenu extends RelativeLayout {
    private LayoutInflater inflater;
    private ImageView deleteBtn, changeBtn;
    private LayersDrawer.LayersDrawerListener drawerListener;

    public LayersPopupMenu(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // init needs the inflater, so it runs after the inflater is assigned in each constructor.
        init();
    }

    public LayersPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init();
    }

    public LayersPopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view.
        View view = inflater.inflate(R.layout.view_layers_list_menu, this, true);
        initMenuButtons(view);
    }

    private void initMenuButtons(View view) {
        deleteBtn = view.findViewById(R.id.menu_item_delete);
        ImageView editBtn = view.findViewById(R.id.menu_item_edit);
        changeBtn = view.findViewById(R.id.menu_item_change);
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVisibility(false);
                drawerListener.onMenuEditItemClicked();
            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVisibility(false);
                drawerListener.removeActiveLayer();
            }
        });
        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVisibility(false);
                drawerListener.showLayerAddingDialog(false);
            }
        });
    }

    public void changeMode(MenuMode mode) {
        // The background mode hides delete and shows change; the foreground mode does the
        // opposite.
        deleteBtn.setVisibility(mode == MenuMode.MODE_BACKGROUND ? GONE : VISIBLE);
        changeBtn.setVisibility(mode == MenuMode.MODE_BACKGROUND ? VISIBLE : GONE);
    }

    public void changePosition(int y) {
        changeVisibility(false);
        int[] location = new int[2];
        ((View) getParent()).getLocationInWindow(location);
        animate().y(y - location[1] - getHeight() / 2);
        // The close started above is replaced at once by the open animation.
        changeVisibility(true);
    }

    public void changeVisibility(final boolean open) {
        Animation animation;
        if (open) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.layers_menu_open_anim);
            // When opening, the menu is made visible before the animation plays.
            setVisibility(VISIBLE);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.layers_menu_close_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When closing, the menu stays visible until the close animation ends.
                    setVisibility(GONE);
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        startAnimation(animation);
    }

    public boolean isOpen() {
        // Still true while the close animation runs, until its end sets GONE.
        return getVisibility() == VISIBLE;
    }

    public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public enum MenuMode {
        MODE_BACKGROUND, MODE_FOREGROUND
    }
}
