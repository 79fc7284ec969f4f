package com.pellavik.reside_menue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Side menu: holds the activity's content view and shows a list of items behind it,
 * shrinking the content aside while the menu is open. Child 0 is the left menu,
 * child 1 the right menu (each a ScrollView holding a LinearLayout of items,
 * VISIBLE only while that menu is open), child 2 the activity content.
 */
public class ResideMenu extends FrameLayout {

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ScrollView[] menus = new ScrollView[2];
    private final LinearLayout[] items = new LinearLayout[2];
    private final boolean[] swipeEnabled = {true, true};
    private final Rect hit = new Rect();
    private final int touchSlop;
    private View content;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private int openDirection;
    private float downX, downY;
    private boolean onContent, swiping;
    private int swipeSide;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            items[i] = new LinearLayout(context);
            items[i].setOrientation(LinearLayout.VERTICAL);
            items[i].setPadding(pad, pad, pad, pad);
            menus[i] = new ScrollView(context);
            menus[i].addView(items[i]);
            menus[i].setVisibility(GONE);
            addView(menus[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    i == 0 ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    public void setBackground(int imageResource) {
        setBackgroundResource(imageResource);
    }

    /** Moves the activity's content into this menu and puts the menu in the window in its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        items[direction].addView(menuItem);
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeEnabled[direction] = false;
    }

    public void setSwipeDirectionEnable(int direction) {
        swipeEnabled[direction] = true;
    }

    public void openMenu(int direction) {
        opened = true;
        openDirection = direction;
        menus[direction].setVisibility(VISIBLE);
        menus[1 - direction].setVisibility(GONE);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        content.setTranslationX((direction == 0 ? 0.5f : -0.5f) * getWidth());
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        menus[openDirection].setVisibility(GONE);
        content.setScaleX(1f);
        content.setScaleY(1f);
        content.setTranslationX(0f);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * Passes touches on to the menu items and the content, except that while open a touch on the
     * shrunken content closes the menu, and a horizontal swipe opens (from an enabled side) or closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                content.getHitRect(hit);
                onContent = opened && hit.contains((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                int side = dx > 0 ? 0 : 1;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (opened ? side != openDirection : swipeEnabled[side])) {
                    swiping = true;
                    swipeSide = side;
                    if (!onContent) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    if (opened) {
                        closeMenu();
                    } else {
                        openMenu(swipeSide);
                    }
                } else if (onContent) {
                    closeMenu();
                }
                break;
            default:
                break;
        }
        return swiping || onContent || super.dispatchTouchEvent(ev);
    }
}
