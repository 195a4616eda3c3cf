/*
 * Builds one linked service's settings screen by reflection. onCreate derives a class from the
 * "account_id" extra, creates an instance, and walks its public instance fields. For each boolean
 * or enum field it first replaces the field's initial value with any saved preference, then adds a
 * control showing the result. Fields of other types get no control. setFieldValue changes one
 * field and sets RESULT_OK so the caller can tell a setting changed.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.settings.Settings;
import flipboard.util.FlipLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Settings of one linked service. The service's settings class, flipboard.settings.<Id>, declares
 * one public field per setting: boolean fields show as check boxes and enum fields as a choice.
 * Values are kept in the settings class's own preferences (Settings.getPrefsFor) under the field's
 * name.
 */
public class ServiceSettingsActivity extends FlipboardActivity {
    /**
     * Assigned only after createSettings succeeds, so it stays null when the screen finishes
     * early.
     */
    SharedPreferences prefs;
    private String serviceId;
    /**
     * Holds the live setting values; every getter and setter here reads or writes this one object.
     */
    private Object settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_settings);
        setupToolbar(getToolbar());
        if (getToolbar() != null) {
            getToolbar().setTitle(getIntent().getStringExtra("account_name"));
        }
        ((TextView) findViewById(R.id.service_settings_username)).setText(getIntent().getStringExtra("account_username"));

        serviceId = getIntent().getStringExtra("account_id");
        settings = createSettings(serviceId);
        // With no settings class there is nothing to list. Returning here keeps the rest of
        // onCreate from using a null object.
        if (settings == null) {
            finish();
            return;
        }
        prefs = Settings.getPrefsFor(settings.getClass());
        LinearLayout list = (LinearLayout) findViewById(R.id.service_settings_list);
        // getFields returns only public fields, inherited ones included.
        for (Field field : settings.getClass().getFields()) {
            // Static fields belong to the class, not to this instance, so they are not treated as
            // settings.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String key = field.getName();
            Class<?> type = field.getType();
            if (type == boolean.class) {
                // Only a stored key overrides the field. Otherwise the field keeps the initial
                // value its class gave it, and the check box shows that.
                if (prefs.contains(key)) {
                    setField(field, prefs.getBoolean(key, false));
                }
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(getFieldTitle(field.getName()));
                // A field that could not be read yields null, which shows as unchecked.
                checkBox.setChecked(Boolean.TRUE.equals(getFieldValue(field)));
                checkBox.setOnClickListener(new BooleanPrefClickListener(this, key, checkBox, field));
                list.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (type.isEnum()) {
                String saved = prefs.getString(key, null);
                for (Object constant : type.getEnumConstants()) {
                    // A saved string is matched against each constant's toString(); no saved
                    // value, or no match, leaves the field's initial constant.
                    if (constant.toString().equals(saved)) {
                        setField(field, constant);
                    }
                }
                TextView title = new TextView(this);
                title.setText(getFieldTitle(field.getName()));
                list.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FLStaticTextView value = new FLStaticTextView(this);
                // For example, a constant FULL_TEXT is labelled "Full text".
                value.setText(getEnumLabel(type, getFieldValue(field)));
                value.setOnClickListener(new EnumSettingClickListener(this, field, type, key, value));
                list.addView(value, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * An instance of flipboard.settings.<Id> (the id with its first letter capitalised), or null
     * when the service has no settings class.
     */
    private static Object createSettings(String serviceId) {
        if (serviceId == null || serviceId.isEmpty()) {
            return null;
        }
        // For example, "twitter" gives flipboard.settings.Twitter and "googleplus" gives
        // flipboard.settings.Googleplus, since only the first letter changes case.
        String className = "flipboard.settings." + serviceId.substring(0, 1).toUpperCase(Locale.ROOT) + serviceId.substring(1);
        try {
            // Needs a public no-argument constructor. A missing class or failed creation ends up
            // in the catch and is treated as no settings.
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            FlipLogger.MAIN.warn("No settings for service %s: %s", serviceId, e);
            return null;
        }
    }

    /**
     * "auto_refresh" and "autoRefresh" both read "Auto refresh".
     */
    String getFieldTitle(String fieldName) {
        // Underscores become spaces and a space goes between a lowercase letter and a following
        // capital, before everything is lowercased. "URLMode" has no such pair, so it reads
        // "Urlmode".
        String spaced = fieldName.replace('_', ' ').replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
        // The empty check keeps charAt(0) from failing on an empty name.
        return spaced.isEmpty() ? spaced : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    String getEnumLabel(Class enumType, Object value) {
        // A null value, such as an unreadable field, shows as an empty label.
        return value == null ? "" : getFieldTitle(value.toString());
    }

    Object getFieldValue(Field field) {
        try {
            return field.get(settings);
        } catch (IllegalAccessException e) {
            FlipLogger.MAIN.errorThrowable(e);
            return null;
        }
    }

    /**
     * Stores a new value and marks the screen's result as changed; returns the previous value.
     */
    Object setFieldValue(Field field, Object value) {
        // The old value is read before the write so it can be returned.
        Object previous = getFieldValue(field);
        setField(field, value);
        // Set on every call, even when the new value equals the old one.
        setResult(Activity.RESULT_OK);
        return previous;
    }

    private void setField(Field field, Object value) {
        try {
            // The value must match the field's type: a Boolean for boolean fields, or one of the
            // enum's constants for enum fields.
            field.set(settings, value);
        } catch (IllegalAccessException e) {
            FlipLogger.MAIN.errorThrowable(e);
        }
    }

    @Override
    public String getScreenName() {
        return "service_settings";
    }
}
