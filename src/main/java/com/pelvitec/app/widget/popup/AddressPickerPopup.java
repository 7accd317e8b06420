/*
 * Shows a bottom popup with three linked wheels for choosing a province, a city within it and an
 * area within that city, and reports the choices to an OnAddressSelectedListener. setData must be
 * called before show or any wheel event, because every update reads the provinces field. A
 * province change rebuilds the city wheel's adapter, and that rebuilds the area wheel's, with each
 * new list starting at its middle entry. The shared isWheelScrolling flag makes change events
 * during a drag be skipped, so the cascade and notifyListener run once, when scrolling ends.
 */
package com.pelvitec.app.widget.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.app.R;
import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.ToastUtils;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class AddressPickerPopup implements View.OnClickListener {
    private BasePopup popup;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;

    /**
     * Shared by all three wheels: any wheel's scroll start sets it and any wheel's scroll finish
     * clears it.
     */
    private boolean isWheelScrolling = false;
    /**
     * These flags give each lower wheel its listener pair only once, because the same WheelView
     * objects are reused while only their adapters are swapped.
     */
    private boolean cityListenersAdded = false;
    private boolean areaListenersAdded = false;

    private OnAddressSelectedListener listener;

    /**
     * Each ItemProvince's getL() holds its cities and each ItemCity's getL() holds area name
     * strings; the wheel positions are indices into these nested lists.
     */
    private SIList<ItemProvince> provinces;

    public AddressPickerPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_window_wheel_selector, null);

        popup = new BasePopup(context, contentView);

        provinceWheel = (WheelView) contentView.findViewById(R.id.pwws_province);
        cityWheel = (WheelView) contentView.findViewById(R.id.pwws_city);
        areaWheel = (WheelView) contentView.findViewById(R.id.pwws_area);
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each wheel index is checked against the size of the list it points into before use. A wheel
     * left past the end of a shorter list therefore skips the callback instead of throwing, and
     * the listener fires only when all three levels resolve.
     */
    private void notifyListener() {
        ItemProvince pRegion = null;
        ItemCity cRegion = null;
        String aRegion = null;
        if (listener != null
                && provinceWheel.getCurrentItem() < provinces.getList().size()) {
            pRegion = provinces.getList().get(provinceWheel.getCurrentItem());

            if (cityWheel.getCurrentItem() < provinces.getList()
                    .get(provinceWheel.getCurrentItem()).getL().size()) {
                cRegion = provinces.getList()
                        .get(provinceWheel.getCurrentItem()).getL()
                        .get(cityWheel.getCurrentItem());
                if (areaWheel.getCurrentItem() < provinces.getList()
                        .get(provinceWheel.getCurrentItem()).getL()
                        .get(cityWheel.getCurrentItem()).getL().size()) {
                    aRegion = provinces.getList()
                            .get(provinceWheel.getCurrentItem()).getL()
                            .get(cityWheel.getCurrentItem()).getL()
                            .get(areaWheel.getCurrentItem());
                }
            }
        }
        if (pRegion != null && cRegion != null && aRegion != null) {
            listener.onSelectionFinished(pRegion, cRegion, aRegion);
        }

    }

    public void setData(SIList<ItemProvince> provinces) {
        this.provinces = provinces;

        ProvinceAdapter proAdapter = new ProvinceAdapter(popup.getContext(),
                this.provinces.getList());
        proAdapter.setTextSize(18);
        provinceWheel.setViewAdapter(proAdapter);
        // The start index is size / 2 with integer division: 5 provinces give index 2, 4 give 2,
        // and 0 give 0.
        provinceWheel.setCurrentItem(this.provinces.getList().size() / 2);
        // Changes during a drag are ignored here; onScrollingFinished below redoes the cascade
        // from the settled position.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!isWheelScrolling) {
                    updateCities(newValue);
                    notifyListener();
                }
            }
        });
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                isWheelScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                isWheelScrolling = false;
                updateCities(provinceWheel.getCurrentItem());
                notifyListener();
            }
        });

        // Fills the lower wheels for the starting province, so all three show data before the user
        // touches them.
        updateCities(provinceWheel.getCurrentItem());
        updateAreas(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem());
    }

    /**
     * The listener pair is added to the city wheel only on the first call.
     */
    private void updateCities(int index) {
        // An index beyond the province list leaves the city and area wheels as they were.
        if (index < provinces.getList().size()) {
            CityAdapter adapter = new CityAdapter(popup.getContext(),
                    provinces.getList().get(index).getL());
            adapter.setTextSize(18);
            cityWheel.setViewAdapter(adapter);
            // New city lists start at their middle entry: for example, 7 cities start at index 3.
            cityWheel.setCurrentItem(provinces.getList().get(index).getL().size() / 2);
            // The area wheel is rebuilt for the newly centred city; otherwise it would keep the
            // areas of the previously shown city.
            updateAreas(index, cityWheel.getCurrentItem());
            if (cityListenersAdded) {
                return;
            }
            cityListenersAdded = true;
            cityWheel.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!isWheelScrolling) {
                        updateAreas(provinceWheel.getCurrentItem(), newValue);
                        notifyListener();
                    }
                }
            });
            cityWheel.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {
                    isWheelScrolling = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    isWheelScrolling = false;
                    updateAreas(provinceWheel.getCurrentItem(),
                            cityWheel.getCurrentItem());
                    notifyListener();
                }
            });
        }
    }

    private void updateAreas(int indexPro, int indexCity) {
        LogUtils.logDebug("updateAreas", "indexPro:" + indexPro
                + "-----indexCity:" + indexCity);
        // Both indices are bounds-checked, and a value out of range leaves the area wheel
        // unchanged.
        if (indexPro < provinces.getList().size()
                && indexCity < provinces.getList().get(indexPro).getL().size()) {
            AreaAdapter adapter = new AreaAdapter(popup.getContext(),
                    provinces.getList().get(indexPro).getL().get(indexCity).getL());
            adapter.setTextSize(18);
            areaWheel.setViewAdapter(adapter);
            areaWheel.setCurrentItem(provinces.getList().get(indexPro).getL().get(indexCity).getL().size() / 2);
            if (areaListenersAdded) {
                return;
            }
            areaListenersAdded = true;
            // An area change needs no further cascade, only a notification.
            areaWheel.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!isWheelScrolling) {
                        notifyListener();
                    }
                }
            });
            areaWheel.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {
                    isWheelScrolling = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    isWheelScrolling = false;
                    notifyListener();
                }
            });
        }
    }

    public void show() {
        // Runs only when a listener is set and ToastUtils.isEmpty2 reports neither the data holder
        // nor its list as empty. The current wheel positions are then reported through
        // onSelectionChanged before the popup appears.
        if (listener != null
                && !ToastUtils.isEmpty2(provinces)
                && !ToastUtils.isEmpty2(provinces.getList())) {
            // The wheels' current positions are reported; this assumes the selected city and
            // area lists are not empty.
            int ipp = provinceWheel.getCurrentItem();
            ItemProvince ip = provinces.getList().get(ipp);
            int icp = cityWheel.getCurrentItem();
            ItemCity ic = ip.getL().get(icp);
            int iap = areaWheel.getCurrentItem();
            String area = ic.getL().get(iap);
            listener.onSelectionChanged(ip, ic, area);
        }
        popup.setAnimStyle(R.style.anim_popup);
        // The popup is anchored to its own content view with bottom gravity. BasePopup was built
        // with MATCH_PARENT for both sizes, so the popup spans the full width and wraps its
        // height.
        popup.showAtLocation(popup.getContentView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface OnAddressSelectedListener {
        public void onSelectionChanged(ItemProvince pRegion,
                                       ItemCity cRegion, String aRegion);

        public void onSelectionFinished(ItemProvince pRegion,
                                        ItemCity cRegion, String aRegion);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The province, city and area adapters share the item_address row and show only the text
     * before the first comma of each name, so "A,B" becomes "A"; a null list counts as zero items.
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        private List<ItemProvince> provinces;

        protected ProvinceAdapter(Context context, List<ItemProvince> provinces) {
            super(context, R.layout.item_address, 0);
            setItemTextResource(R.id.ia_name);
            this.provinces = provinces;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return provinces == null ? 0 : provinces.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return provinces.get(index).getN().split(",")[0];
        }
    }

    private class CityAdapter extends AbstractWheelTextAdapter {

        private List<ItemCity> cities;

        protected CityAdapter(Context context, List<ItemCity> cities) {
            super(context, R.layout.item_address, 0);
            setItemTextResource(R.id.ia_name);
            this.cities = cities;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return cities == null ? 0 : cities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return cities.get(index).getN().split(",")[0];
        }
    }

    private class AreaAdapter extends AbstractWheelTextAdapter {

        private List<String> areas;

        protected AreaAdapter(Context context, List<String> areas) {
            super(context, R.layout.item_address, 0);
            setItemTextResource(R.id.ia_name);
            this.areas = areas;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return areas == null ? 0 : areas.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return areas.get(index).split(",")[0];
        }
    }
}
