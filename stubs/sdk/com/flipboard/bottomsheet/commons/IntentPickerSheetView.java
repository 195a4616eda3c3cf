/*
 * Builds a white sheet in code with a title and an auto-fit grid. Each time it is attached to a
 * window, it rebuilds the target list from the mixins plus the activities the package manager
 * resolves for the intent that pass the filter. It sorts the whole list when a sort method is set
 * and hands the tapped entry to the listener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the outside bottomsheet-commons library, which is not served here. It holds only
 * the members the app calls: a sheet with a title and a grid of the apps that handle an intent
 * (plus extra "mixin" targets), filtered and sorted as set; a tap reports the picked target.
 */
public class IntentPickerSheetView extends LinearLayout {

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public interface Filter {
        boolean include(ActivityInfo info);
    }

    /** One target of the picker: an app's activity, or a mixin with its own tag. */
    public static class ActivityInfo {
        public Drawable icon;
        public final String label;
        public final ComponentName componentName;
        public final ResolveInfo resolveInfo;
        public Object tag;

        public ActivityInfo(ResolveInfo resolveInfo, CharSequence label, ComponentName componentName) {
            this.resolveInfo = resolveInfo;
            this.label = label.toString();
            this.componentName = componentName;
        }

        public ActivityInfo(Drawable icon, String label, Context context, Class<?> clazz) {
            this.icon = icon;
            this.resolveInfo = null;
            this.label = label;
            this.componentName = new ComponentName(context.getPackageName(), clazz.getName());
        }

        /** The given intent aimed at this target. */
        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }

    private final Intent intent;
    private final OnIntentPickedListener listener;
    private final GridView grid;
    private final List<ActivityInfo> targets = new ArrayList<>();
    private List<ActivityInfo> mixins = new ArrayList<>();
    private Filter filter;
    private Comparator<ActivityInfo> sortMethod;

    public IntentPickerSheetView(Context context, Intent intent, int titleRes, OnIntentPickedListener listener) {
        this(context, intent, context.getString(titleRes), listener);
    }

    public IntentPickerSheetView(Context context, Intent intent, String title, OnIntentPickedListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dp(16);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(88));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setPadding(padding, 0, padding, padding);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                IntentPickerSheetView.this.listener.onIntentPicked(targets.get(position));
            }
        });
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
    }

    public void setMixins(List<ActivityInfo> mixins) {
        this.mixins = new ArrayList<>(mixins);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadTargets();
    }

    private void loadTargets() {
        PackageManager pm = getContext().getPackageManager();
        targets.clear();
        targets.addAll(mixins);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ActivityInfo target = new ActivityInfo(info, info.loadLabel(pm),
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            target.icon = info.loadIcon(pm);
            if (filter == null || filter.include(target)) {
                targets.add(target);
            }
        }
        if (sortMethod != null) {
            Collections.sort(targets, sortMethod);
        }
        grid.setAdapter(new TargetAdapter());
    }

    private class TargetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public ActivityInfo getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            ActivityInfo target = targets.get(position);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setMaxLines(2);
            view.setPadding(0, dp(8), 0, dp(8));
            view.setText(target.label);
            if (target.icon != null) {
                target.icon.setBounds(0, 0, dp(48), dp(48));
            }
            view.setCompoundDrawables(null, target.icon, null, null);
            view.setCompoundDrawablePadding(dp(4));
            return view;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
