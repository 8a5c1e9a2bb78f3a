/*
 * Keeps the three pickers chained. The province picker's index selects the city list, the city
 * picker's index selects the district list, and each refill resets the lower pickers to index 0.
 * The constructor parses the whole file once into provinces, and every later update reads from it
 * by picker index. A read or parse failure is printed, and the constructor carries on, so the
 * popup can still open with pickers left unfilled.
 */
package com.example.zgwk.userInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.example.zgwk.R;
import com.example.zgwk.utils.StoreSearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Despite its name a PopupWindow: province, city and district pickers filled from
 * assets/province.json. OK stores "province,city,district" in StoreSearchResult under
 * "locationInfo", where the callers read it in onClickOKPop, then closes.
 */
public class ProvinceActivity extends PopupWindow implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    public interface OnOkClickListener {
        void onClickOKPop();
    }

    private NumberPicker npProvince;
    private NumberPicker npCity;
    private NumberPicker npDistrict;
    private OnOkClickListener onOkClickListener;
    /**
     * [{"name":..., "city":[{"name":..., "area":[...]}]}]
     */
    private JSONArray provinces;

    public ProvinceActivity(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.city, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a touch outside the popup close it; the
        // transparent background keeps the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        npProvince = (NumberPicker) view.findViewById(R.id.id_province);
        npCity = (NumberPicker) view.findViewById(R.id.id_city);
        npDistrict = (NumberPicker) view.findViewById(R.id.id_district);
        // Blocking descendant focus stops each picker's inner text field from taking focus, so no
        // soft keyboard opens and values can only be scrolled.
        npProvince.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        npCity.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        npDistrict.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        try {
            provinces = new JSONArray(readAsset(context, "province.json"));
            String[] names = new String[provinces.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = provinces.getJSONObject(i).getString("name");
            }
            setValues(npProvince, names);
            // updateCities also calls updateDistricts, so this one call fills both lower pickers
            // for the first province.
            updateCities();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only province and city need listeners, because a district change affects no picker below
        // it.
        npProvince.setOnValueChangedListener(this);
        npCity.setOnValueChangedListener(this);
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        try {
            if (picker == npProvince) {
                updateCities();
            } else if (picker == npCity) {
                updateDistricts();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Joins the three shown names with commas: a province P, city C and district D give
        // "P,C,D". A picker never filled contributes "".
        String location = selected(npProvince) + "," + selected(npCity) + "," + selected(npDistrict);
        // The result is stored before the listener runs, so onClickOKPop can already read
        // "locationInfo".
        StoreSearchResult.getInstance().putResult("locationInfo", location);
        if (onOkClickListener != null) {
            onOkClickListener.onClickOKPop();
        }
        dismiss();
    }

    private void updateCities() throws JSONException {
        // The province picker's index matches the index in provinces, because the names were
        // filled in the same order.
        JSONArray cities = provinces.getJSONObject(npProvince.getValue()).getJSONArray("city");
        String[] names = new String[cities.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.getJSONObject(i).getString("name");
        }
        setValues(npCity, names);
        updateDistricts();
    }

    private void updateDistricts() throws JSONException {
        // Uses both indices, so the city picker must already hold this province's cities;
        // updateCities ensures this by calling here only after setValues(npCity).
        JSONArray areas = provinces.getJSONObject(npProvince.getValue()).getJSONArray("city")
                .getJSONObject(npCity.getValue()).getJSONArray("area");
        String[] names = new String[areas.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.getString(i);
        }
        setValues(npDistrict, names);
    }

    /**
     * The old values are cleared first, because NumberPicker rejects a max value beyond the
     * length of the shown array.
     */
    private void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        // Wrapping is turned off, so each list stops at its first and last name.
        picker.setWrapSelectorWheel(false);
    }

    private String selected(NumberPicker picker) {
        String[] values = picker.getDisplayedValues();
        // getDisplayedValues is null for a picker that was never filled, for example after a
        // failed read, and "" is then used.
        return values == null ? "" : values[picker.getValue()];
    }

    /**
     * Collects all bytes first and decodes them as UTF-8 once at the end, so a multi-byte
     * character split across two 4096-byte chunks still decodes correctly. The finally block
     * closes the stream even when a read throws.
     */
    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
