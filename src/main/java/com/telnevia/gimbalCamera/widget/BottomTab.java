/*
 * Four-tab bottom navigation bar built from a layout in which each tab pairs an icon with a label.
 * Every selection, whether a real click or a call to check, runs onClick. onClick restyles all
 * four tabs so only the selected one shows its checked colour and icon, and stores that tab's
 * index in checkedPosition. It then notifies the listener only when the index differs from
 * lastCheckedPosition. The constructor selects tab 0.
 */
package com.telnevia.gimbalCamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telnevia.basic.interfaces.OnItemCheckedChangeListener;
import com.telnevia.gimbalCamera.R;

/**
 * 底部导航
 */
public class BottomTab extends FrameLayout implements View.OnClickListener {
    private LinearLayout tabGimbal;
    private LinearLayout tabSkill;
    private LinearLayout tabAlbum;
    private LinearLayout tabMine;
    private ImageView ivGimbal;//云台图标
    private TextView tvGimbal;
    private ImageView ivSkill;
    private TextView tvSkill;
    private ImageView ivAlbum;
    private TextView tvAlbum;
    private ImageView ivMine;
    private TextView tvMine;

    /**
     * Index last reported to the listener; both fields start at 0, so the constructor's check(0)
     * styles the tabs without counting as a change.
     */
    private int lastCheckedPosition;
    private int checkedPosition;
    private OnItemCheckedChangeListener<BottomTab> checkedChangeListener;

    /**
     * Inflation must come first so findViewById can find the child views, and check(0) runs last
     * because it restyles those views.
     */
    public BottomTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_bottom_tab, this);
        initViews();
        initEvents();
        check(0);
    }

    private void initViews() {
        tabGimbal = findViewById(R.id.tabGimbal);
        ivGimbal = findViewById(R.id.ivGimbal);
        tvGimbal = findViewById(R.id.tvGimbal);
        tabSkill = findViewById(R.id.tabSkill);
        ivSkill = findViewById(R.id.ivSkill);
        tvSkill = findViewById(R.id.tvSkill);
        tabAlbum = findViewById(R.id.tabAlbum);
        ivAlbum = findViewById(R.id.ivAlbum);
        tvAlbum = findViewById(R.id.tvAlbum);
        tabMine = findViewById(R.id.tabMine);
        ivMine = findViewById(R.id.ivMine);
        tvMine = findViewById(R.id.tvMine);
    }

    private void initEvents() {
        tabGimbal.setOnClickListener(this);
        tabSkill.setOnClickListener(this);
        tabAlbum.setOnClickListener(this);
        tabMine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabGimbal) {
            checkedPosition = 0;
            tvGimbal.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_checked));
            ivGimbal.setBackgroundResource(R.drawable.ic_gimbal_checked);
        } else {
            tvGimbal.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_nm));
            ivGimbal.setBackgroundResource(R.drawable.ic_gimbal_nm);
        }
        if (v.getId() == R.id.tabSkill) {
            checkedPosition = 1;
            tvSkill.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_checked));
            ivSkill.setBackgroundResource(R.drawable.ic_skill_checked);
        } else {
            tvSkill.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_nm));
            ivSkill.setBackgroundResource(R.drawable.ic_slill_nm);
        }

        if (v.getId() == R.id.tabAlbum) {
            checkedPosition = 2;
            tvAlbum.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_checked));
            ivAlbum.setBackgroundResource(R.drawable.ic_ablum_checked);
        } else {
            tvAlbum.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_nm));
            ivAlbum.setBackgroundResource(R.drawable.ic_ablum_nm);
        }
        if (v.getId() == R.id.tabMine) {
            checkedPosition = 3;
            tvMine.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_checked));
            ivMine.setBackgroundResource(R.drawable.fyon_zy_wode_sel);
        } else {
            tvMine.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color_nm));
            ivMine.setBackgroundResource(R.drawable.fyon_zy_wode);
        }

        // Clicking the tab that is already checked reapplies the styles but fires nothing; e.g.
        // from 0, clicking tabAlbum sets 2 and reports 2, and a second click on it reports
        // nothing.
        if (lastCheckedPosition != checkedPosition) {
            lastCheckedPosition = checkedPosition;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checkedPosition);
            }
        }
    }

    /**
     * A listener set after construction never hears the initial selection of tab 0, and calling
     * check(0) then also stays silent because the position has not changed.
     */
    public void setOnTabCheckedChangeListener(OnItemCheckedChangeListener<BottomTab> checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Selects a tab through the same path as a user click, so the listener fires only on a change;
     * positions outside 0 to 3 match no case and are ignored.
     */
    public void check(int position) {
        switch (position) {
            case 0:
                onClick(tabGimbal);
                break;
            case 1:
                onClick(tabSkill);
                break;
            case 2:
                onClick(tabAlbum);
                break;
            case 3:
                onClick(tabMine);
                break;
        }
    }

}
