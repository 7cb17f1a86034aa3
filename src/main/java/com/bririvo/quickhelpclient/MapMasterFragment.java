/*
 * Shows a map of nearby service points around the device or a chosen place, an advertisement
 * carousel above it, and a province, city and district picker in the host header. findViews
 * restores the saved position and region label, registers the broadcast receiver and geocoder,
 * then calls initLocation. The first location fix that reports a province saves the place to
 * shared preferences, downloads points for it and stops listening. Picking a region runs through
 * three chained popups, each list cached by parent ID, and a district pick geocodes the place,
 * stores names and IDs and reloads ads. Broadcasts carrying a "type" extra trigger ad downloads,
 * switch between the map and a loading image, or show toasts.
 */
package com.bririvo.quickhelpclient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.bririvo.quickhelpclient.adapter.ItemCity;
import com.bririvo.quickhelpclient.model.Advertisement;
import com.bririvo.quickhelpclient.model.City;
import com.bririvo.quickhelpclient.model.District;
import com.bririvo.quickhelpclient.model.InterfaceAddress;
import com.bririvo.quickhelpclient.model.MasterPoint;
import com.bririvo.quickhelpclient.model.Province;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.UtilAddressManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;
import com.example.baseprojct.util.UtilThread.HttpResult;
import com.example.baseprojct.widget.PopWindowList;
import com.example.baseprojct.widget.ViewPagerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the location listener for the client built in initLocation, so onReceiveLocation runs
 * for every fix until the listener is removed.
 */
public class MapMasterFragment extends AbstractFragment implements BDLocationListener {


    /**
     * Created in findViews and destroyed in onDestroy; its geocode callback recenters the map and
     * downloads points around the result.
     */
    GeoCoder mSearch = null; // 搜索模块
    /**
     * Values of the "type" int extra that mBroadCast switches on; any other value, including the
     * -1 default when the extra is absent, is ignored.
     */
    public static final int MAP_MANAGER_TYPE_ADV = 0;
    public static final int MAP_CHANGE_ADDRESS = 5;
    public static final int MAP_MANAGER_TYPE_SHOW_MAP = 1;
    public static final int MAP_MANAGER_TYPE_SHOW_NO_OPEN = 2;
    public static final int MAP_MANAGER_TYPE_SHOW_MAP_ADV = 3;

    /**
     * Action the receiver registered in findViews listens for; senders must use this exact string.
     */
    public static final String BROADT_CAST_MAP = "com.bririvo.quickhelpclient.MapMasterFragment.map";
    /**
     * Boolean extra read for types 1 and 3; when absent it defaults to false, which hides the map
     * and shows the loading image.
     */
    public static final String MAP_MANAGER_SHOW_MAP = "show_map";

    private pageClickListener mPagerClick;
    private BitmapDescriptor mMakerApprove;
    private BitmapDescriptor mMakerCommone;
    private BitmapDescriptor mMakerDispute;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Stays true until a fix reports a province, so only that first complete fix saves the place
     * and loads points.
     */
    private boolean mBlnIsFirstLocation = true;
    /**
     * Backing lists of the three popup adapters; they are cleared and refilled in place so the
     * adapters keep seeing the same list objects.
     */
    private List<InterfaceAddress> mListProvice;
    private List<InterfaceAddress> mListCity;
    private List<InterfaceAddress> mListDistrict;
    private PopWindowList mPopWindowProvice;
    private PopWindowList mPopWindowCity;
    private PopWindowList mPopWindowDistrict;
    private AdapterNoType<InterfaceAddress> mAdapterProvice;
    private AdapterNoType<InterfaceAddress> mAdapterCity;
    private AdapterNoType<InterfaceAddress> mAdapterDistrict;
    private TextView btn_select;
    /**
     * Caches of downloaded city lists keyed by province ID and district lists keyed by city ID;
     * cities are dropped on every province download, districts stay for the fragment's life.
     */
    private HashMap<Integer, List<City>> mMapCity;
    private HashMap<Integer, List<District>> mMapDistrict;
    private LocationClient mClient;
    private String mStrProvinceList;
    private String mStrCityList;
    private String mStrDistrictList;

    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    /**
     * Positions chosen in the province and city popups, read back later by the city and district
     * click handlers to find the parent entries.
     */
    private int mIntProvinceIndex;
    private int mIntCityIndex;

    private ViewPagerAdapter mAdapterAdv;
    private List<View> mListAdvView;
    private List<Advertisement> mListAdv;
    /**
     * Number of ads from the last download; bounds both the carousel thread loop and the Handler's
     * wraparound.
     */
    private int mIntMax;
    /**
     * Polled by the carousel thread on each pass; endRun clears it and startRun sets it again.
     */
    private boolean mBlnIsRun = true;
    /**
     * Page the Handler shows next; also set by onPageSelected so a manual swipe moves the
     * carousel's position.
     */
    private int mIntNowIndex;
    private TextView mTxtAdverTitle;
    private TextView mTxtAdverIndex;
    private TextView mTxtAdverDivide;
    private TextView mTxtAdverTotal;
    private ViewPager mViewPager;
    private ImageView mImgLoadingMaster;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the given layout into mView, which findViews reads from.
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.activity_map_master);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void initObject() {
        // findViews hands these adapters to the popups and the pager, so they must exist before
        // findViews runs.
        super.initObject();
        mMapCity = new HashMap<>();
        mMapDistrict = new HashMap<>();
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        mListProvice = new ArrayList<InterfaceAddress>();
        mListCity = new ArrayList<InterfaceAddress>();
        mListDistrict = new ArrayList<InterfaceAddress>();

        mListAdv = new ArrayList<>();
        mListAdvView = new ArrayList<>();

        // All three levels share one item class and layout; the lists hold Province, City or
        // District objects through the InterfaceAddress type.
        mAdapterProvice = new AdapterNoType<InterfaceAddress>(mListProvice, mContext, ItemCity.class, R.layout.item_address2);
        mAdapterCity = new AdapterNoType<InterfaceAddress>(mListCity, mContext, ItemCity.class, R.layout.item_address2);
        mAdapterDistrict = new AdapterNoType<InterfaceAddress>(mListDistrict, mContext, ItemCity.class, R.layout.item_address2);
        mAdapterAdv = new ViewPagerAdapter(mListAdvView);

        Resources resources = getResources();
        // Request URLs come from string resources rather than literals.
        mStrProvinceList = resources.getString(R.string.http_province_list);
        mStrCityList = resources.getString(R.string.http_city_list);
        mStrDistrictList = resources.getString(R.string.http_district_list);

        mPagerClick = new pageClickListener();
    }

    @Override
    public void findViews() {
        super.findViews();

        // Looked up in the host activity, not in mView, because the address label sits in the
        // activity's header.
        btn_select = (TextView) mContext.findViewById(R.id.head_txt_address);

        mViewPager = (ViewPager) mView.findViewById(R.id.map_master_adv);
        mTxtAdverTitle = (TextView) mView.findViewById(R.id.map_master_txt_adv_titile);
        mTxtAdverIndex = (TextView) mView.findViewById(R.id.map_master_txt_adv_now);
        mTxtAdverDivide = (TextView) mView.findViewById(R.id.map_master_txt_adv_didive);
        mTxtAdverTotal = (TextView) mView.findViewById(R.id.map_master_txt_adv_total);

        mPopWindowProvice = new PopWindowList(mContext, mAdapterProvice);
        mPopWindowCity = new PopWindowList(mContext, mAdapterCity);
        mPopWindowDistrict = new PopWindowList(mContext, mAdapterDistrict);
        mImgLoadingMaster = (ImageView) mView.findViewById(R.id.subscribe_loading_master);

        mViewPager.setAdapter(mAdapterAdv);

        mMapView = (MapView) mView.findViewById(R.id.subscribe_map);

        mBaiduMap = mMapView.getMap();
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = null;
        // A null marker keeps the map's default location icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        mMakerApprove = BitmapDescriptorFactory.fromResource(R.drawable.icon_master_approve);
        mMakerCommone = BitmapDescriptorFactory.fromResource(R.drawable.icon_master_common);
        mMakerDispute = BitmapDescriptorFactory.fromResource(R.drawable.icon_master_dispute);

        // Saved coordinates default to 0 when nothing has been stored; the province and city keys
        // hold a manual pick.
        SharedPreferences share = Constant.getShare(mContext);
        float lat = share.getFloat(Constant.SHARE_LAT, 0);
        float lon = share.getFloat(Constant.SHARE_LON, 0);
        String province = share.getString(Constant.SHARE_PROVINCE, null);
        String city = share.getString(Constant.SHARE_CITY, null);

        // With no manual pick, falls back to the province and city stored by onReceiveLocation
        // under the user keys.
        if (province == null) {
            province = share.getString(Constant.SHARE_USER_PROVINCE, null);
            city = share.getString(Constant.SHARE_USER_CITY, null);
        }
        if (province != null) {
            btn_select.setText(String.format("%s-%s", province, city));
        }
        // Zoom 14 is applied below whether or not a saved position exists.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);

        // A latitude of exactly 0 counts as no saved position, so the map is neither marked nor
        // moved.
        if (lat != 0) {
            MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(lat).longitude(lon).build();
            mBaiduMap.setMyLocationData(locData);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon));
            mBaiduMap.animateMapStatus(u);
        }
        mBaiduMap.setMapStatus(msu);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BROADT_CAST_MAP);
        // Maximum priority puts this receiver first among ordered receivers for the action.
        myIntentFilter.setPriority(Integer.MAX_VALUE);
        // Paired with unregisterReceiver in onDestroy; the receiver stays active while the
        // fragment exists, not only while it is resumed.
        mContext.registerReceiver(mBroadCast, myIntentFilter);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A null result or any error code only shows a toast and leaves the map unchanged.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    makeToast("抱歉，未能找到结果");
                } else {
                    // clear removes every overlay, including markers from earlier downloads,
                    // before the pin and the new points for this place are added.
                    mBaiduMap.clear();
                    mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_add)));
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                    downMaterPoint(result.getLocation().latitude, result.getLocation().longitude);

                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            }
        });

        // Runs last because it needs mBaiduMap and mMapView, both set above.
        initLocation();
    }

    /**
     * 发起查询
     */
    private void selectPoi(String city, String address) {
        // The district handler passes a city and district name, the city handler a province and
        // city name, so the first argument is the enclosing area.
        mSearch.geocode(new GeoCodeOption().city(city).address(address));
    }

    @Override
    public void setListener() {
        super.setListener();

        // Keeps mIntNowIndex in step with manual swipes so the carousel continues from the page
        // the user chose.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageSelected(int arg0) {
                mIntNowIndex = arg0;
                mTxtAdverTitle.setText(mListAdv.get(arg0).title);
                // Displayed index is one-based: page 2 shows "3".
                mTxtAdverIndex.setText(String.valueOf((arg0 + 1)));
                //广告轮播
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // A district pick completes the selection: it geocodes the district within its city, shows
        // the full three-part label, stores names and IDs, then reloads ads and closes all three
        // popups.
        mPopWindowDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses indices stored by the earlier clicks, so the province and city lists must
                // still hold the entries that were picked.
                Province province = (Province) mListProvice.get(mIntProvinceIndex);
                City city = (City) mListCity.get(mIntCityIndex);
                District district = (District) mListDistrict.get(position);

                selectPoi(city.CityName, district.TownName);
                btn_select.setText(String.format("%s-%s-%s", province.ProvinceName, city.CityName, district.TownName));
                SharedPreferences.Editor shareEditor = Constant.getShareEditor(mContext);

                shareEditor.putString(Constant.SHARE_PROVINCE, province.ProvinceName);
                shareEditor.putString(Constant.SHARE_CITY, city.CityName);
                shareEditor.putString(Constant.SHARE_DISTRICT, district.TownName);

                shareEditor.putInt(Constant.SHARE_PROVINCE_ID, province.ProvinceID);
                shareEditor.putInt(Constant.SHARE_CITY_ID, city.CityID);
                shareEditor.putInt(Constant.SHARE_DISTRICT_ID, district.TownID);
                // commit writes synchronously, so the new IDs are stored before downAdver reads
                // preferences.
                shareEditor.commit();

                UtilAddressManager.getLocalType(mContext, province.ProvinceName, city.CityName, district.TownName);
                downAdver();
                mPopWindowDistrict.dismiss();
                mPopWindowCity.dismiss();
                mPopWindowProvice.dismiss();


            }
        });

        // A city pick records its position, opens the district popup, moves the map to the city
        // and stores the city as the current region with no district.
        mPopWindowCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Province province = (Province) mListProvice.get(mIntProvinceIndex);
                mIntCityIndex = position;
                SharedPreferences.Editor shareEditor = Constant.getShareEditor(mContext);
                City city = (City) mListCity.get(position);

                downDistrict(city.CityID);
                selectPoi(province.ProvinceName, city.CityName);
                btn_select.setText(String.format("%s-%s", province.ProvinceName, city.CityName));
                shareEditor.putString(Constant.SHARE_PROVINCE, province.ProvinceName);
                shareEditor.putString(Constant.SHARE_CITY, city.CityName);

                shareEditor.putInt(Constant.SHARE_PROVINCE_ID, province.ProvinceID);
                shareEditor.putInt(Constant.SHARE_CITY_ID, city.CityID);

                // The editor keeps one pending change per key, so the later putInt replaces this
                // removal and the stored district ID ends as -1.
                shareEditor.remove(Constant.SHARE_DISTRICT_ID);

                shareEditor.putString(Constant.SHARE_DISTRICT, "");
                shareEditor.putInt(Constant.SHARE_DISTRICT_ID, -1);
                shareEditor.commit();


            }
        });
        // A province pick only records the position and opens the city popup; nothing is stored
        // until a city or district is chosen.
        mPopWindowProvice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntProvinceIndex = position;
                Province province = (Province) mListProvice.get(position);
                downCity(province.ProvinceID);

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the header label is handled here; tapping it downloads provinces and opens the
        // first popup.
        switch (v.getId()) {
            case R.id.head_txt_address:
                downProvice();

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the MapView, which the map SDK requires.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates, the geocoder and the receiver before destroying the map; nulling
        // mMapView makes onReceiveLocation drop any late fix.
        mClient.stop();
        mSearch.destroy();
        mContext.unregisterReceiver(mBroadCast);
        mBaiduMap.setMyLocationEnabled(false);
        //在fragment执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView = null;
        UtilLog.log("系统结束了", "系统结束了", "endSystem");

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null mMapView means onDestroy has already run.
        if (location == null || mMapView == null) {
            return;
        }
        // Only the first fix that reports a province saves the place and ends the listening. Fixes
        // with no province leave mBlnIsFirstLocation true and the listener registered, so the
        // 5000 ms scan keeps delivering fixes and recentering the map until a province arrives.
        if (!mBlnIsFirstLocation) {

        } else {
            // Fixes are drawn with a fixed accuracy of 5000 and direction 0, then the map centers
            // on them at zoom 13.
            MyLocationData locData = new MyLocationData.Builder().accuracy(5000)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(13).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);

            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            if (province != null) {
                mBlnIsFirstLocation = false;

                SharedPreferences.Editor editor = Constant.getShareEditor(mContext);
                // Names go under the user keys, not the manual-pick keys, so a pick made in the
                // popups still takes priority in findViews; the district shares the pick's key.
                editor.putFloat(Constant.SHARE_LAT, (float) ll.latitude)
                        .putFloat(Constant.SHARE_LON, (float) ll.longitude)
                        .putString(Constant.SHARE_USER_PROVINCE, location.getProvince())
                        .putString(Constant.SHARE_USER_CITY, location.getCity())
                        .putString(Constant.SHARE_DISTRICT, location.getDistrict()).commit();
                UtilAddressManager.getLocalType(mContext, province, city, district);
                downMaterPoint(ll.latitude, ll.longitude);
                String btn_new = String.format("%s-%s", location.getProvince(), location.getCity());


                // Replaces the label whenever it differs, so a three-part picked label such as
                // "A-B-C" is overwritten by "A-B" from the fix.
                if (!btn_select.getText().toString().equals(btn_new)) {
                    btn_select.setText(String.format("%s-%s", location.getProvince(), location.getCity()));
                }
                // Removing the listener ends further callbacks while the client itself keeps
                // running until onDestroy.
                mClient.unRegisterLocationListener(this);

            }

        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

    /**
     * The map and the loading image are shown exclusively: true shows the map, false the image.
     */
    public void showMap(boolean isShowMap) {
        if (isShowMap) {
            mMapView.setVisibility(View.VISIBLE);
            mImgLoadingMaster.setVisibility(View.GONE);
        } else {
            mMapView.setVisibility(View.GONE);
            mImgLoadingMaster.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the "type" extra using the MAP_ constants; types 0 and 3 reload ads, types 1
     * and 3 toggle the map.
     */
    private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int managerType = intent.getIntExtra("type", -1);
            switch (managerType) {
                case MAP_MANAGER_TYPE_ADV:
                    UtilLog.log("addressManager", "下载了广告");
                    downAdver();
                    break;
                case MAP_MANAGER_TYPE_SHOW_MAP:
                    boolean showMap = intent.getBooleanExtra(MAP_MANAGER_SHOW_MAP, false);
                    showMap(showMap);
                    break;
                case MAP_MANAGER_TYPE_SHOW_NO_OPEN:
                    makeToast(getString(R.string.str_no_open));
                    break;
                case MAP_CHANGE_ADDRESS:
                    makeToast("地址更新");
                    break;
                case MAP_MANAGER_TYPE_SHOW_MAP_ADV:
                    boolean showMap_adv = intent.getBooleanExtra(MAP_MANAGER_SHOW_MAP, false);
                    downAdver();
                    showMap(showMap_adv);
                    break;
            }
        }

        ;
    };

    /**
     * Requests ads for the stored local type: 1 adds ProvinceID, 2 CityID, 3 TownID, all from
     * local_type_id; for example type 2 with ID 57 sends PrivateLocalType=2 and CityID=57. With no
     * stored type no request is made and the carousel is left as it is.
     */
    private void downAdver() {
        HttpKit adver = HttpKit.get(getString(R.string.http_advertisement));
        SharedPreferences share = Constant.getShare(mContext);
        int local_type = share.getInt("local_type", -1);
        int local_type_id = share.getInt("local_type_id", -1);
        UtilLog.log(this.getClass().getSimpleName(), "localtype:" + local_type + "localId:" + local_type_id);
        if (local_type != -1) {
            adver.putParmater("PrivateLocalType", local_type);
            if (local_type == 1) {
                adver.putParmater("ProvinceID", local_type_id);
            } else if (local_type == 2) {
                adver.putParmater("CityID", local_type_id);
            } else if (local_type == 3) {
                adver.putParmater("TownID", local_type_id);
            }
            UtilThread.openThread(adver, new HttpResult() {

                @Override
                public void success(String successResult) {
                    try {
                        Type type = new TypeToken<List<Advertisement>>() {
                        }.getType();
                        List<Advertisement> modelList = UtilJson.getArrayModel(successResult, type);
                        // Set before the lists are refilled so the carousel thread and Handler
                        // bound by the new count.
                        mIntMax = modelList.size();
                        mListAdv.clear();
                        mListAdvView.clear();
                        if (mTxtAdverDivide.getVisibility() != View.VISIBLE) {
                            mTxtAdverDivide.setVisibility(View.VISIBLE);
                        }
                        // Notifying after clearing makes the pager drop the old pages before new
                        // ones are added.
                        mAdapterAdv.notifyDataSetChanged();
                        mListAdv.addAll(modelList);
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        int size = mListAdv.size();
                        // With no ads the pages stay empty and the carousel is not restarted.
                        if (size > 0) {
                            ImageView img;
                            for (int i = 0; i < size; i++) {
                                // One ImageView per ad, tagged below with its position so
                                // pageClickListener can find the matching ad.
                                img = (ImageView) inflater.inflate(R.layout.view_adv_img, null);
                                mListAdvView.add(img);
                            }
                            mAdapterAdv.notifyDataSetChanged();
                            mViewPager.setCurrentItem(0);
                            for (int i = 0; i < size; i++) {
                                img = (ImageView) mListAdvView.get(i);
                                img.setTag(i);
                                img.setOnClickListener(mPagerClick);
                                Common.loadImg(mListAdv.get(i).pic_url, img, false, false);
                            }

                            mTxtAdverTitle.setText(mListAdv.get(0).title);
                            mTxtAdverIndex.setText(String.valueOf(1));
                            mTxtAdverTotal.setText(String.valueOf(mListAdv.size()));

                            // Each call starts another carousel thread; the thread ends by itself
                            // once mIntNowIndex reaches mIntMax.
                            startRun();

                        }
                    } catch (Exception e) {
                        // A parse failure, or a null list reaching size(), lands here and shows
                        // only a toast.
                        makeToast("没有广告");
                    }
                }

                @Override
                public void fail(String failsResult) {
                }
            });
        }


    }

    /**
     * Posts the center coordinates with a fixed lang value and adds the returned points as
     * markers; markers are added without clearing existing ones.
     */
    private void downMaterPoint(double lat, double lng) {
        HttpKit http = HttpKit.post(getString(R.string.http_down_master));
        http.putParmater("lat", lat);
        http.putParmater("lng", lng);
        http.putParmater("lang", 100000000);
        UtilThread.openThread(http, new HttpResult() {
            @Override
            public void success(String successResult) {
                try {
                    Type type = new TypeToken<List<MasterPoint>>() {
                    }.getType();
                    List<MasterPoint> masterList = UtilJson.getArrayModel(successResult, type);
                    addMasterToMap(masterList);

                } catch (Exception e) {
                    makeToast("下载数据失败");
                }
            }

            @Override
            public void fail(String failsResult) {
                makeToast(failsResult);
            }
        });
    }


    private void downProvice() {
        // Clearing the city cache on each province download makes every city list be fetched again
        // after the picker reopens.
        mMapCity.clear();
        HttpKit httpKit = HttpKit.get(mStrProvinceList);
        UtilThread.openThread(mContext, httpKit, new HttpResult() {

            @Override
            public void success(String successResult) {
                try {
                    Type type = new TypeToken<List<Province>>() {
                    }.getType();
                    List<Province> modelList = UtilJson.getArrayModel(successResult, type);
                    // A null or empty list leaves the previous provinces in place and opens no
                    // popup.
                    if (modelList != null && modelList.size() > 0) {
                        mListProvice.clear();
                        mListProvice.addAll(modelList);
                        mAdapterProvice.notifyDataSetChanged();
                        mPopWindowProvice.showAsDropDown(btn_select);
                    }
                } catch (Exception e) {
                    makeToast("下载数据失败");
                }
            }

            @Override
            public void fail(String failsResult) {
                makeToast(failsResult);
            }
        });
    }

    private void downCity(final int provinceId) {
        // A cached list opens the city popup at once, offset to the right of the province popup by
        // its width plus 2 pixels.
        List<City> citys = mMapCity.get(provinceId);
        if (citys != null) {
            mListCity.clear();
            mListCity.addAll(citys);
            mAdapterCity.notifyDataSetChanged();
            mPopWindowCity.showAsDropDown(btn_select, mPopWindowProvice.getWidth() + 2, 0);
        } else {
            HttpKit httpKit = HttpKit.get(mStrCityList);
            httpKit.putParmater("ProvinceID", provinceId);
            UtilThread.openThread(mContext, httpKit, new HttpResult() {

                @Override
                public void success(String successResult) {
                    try {
                        Type type = new TypeToken<List<City>>() {
                        }.getType();
                        List<City> modelList = UtilJson.getArrayModel(successResult, type);
                        if (modelList != null && modelList.size() > 0) {
                            mListCity.clear();
                            mListCity.addAll(modelList);
                            // The parsed list is cached as is, so the same object is reused on the
                            // next pick of this province.
                            mMapCity.put(provinceId, modelList);
                            mAdapterCity.notifyDataSetChanged();
                            mPopWindowCity.showAsDropDown(btn_select, mPopWindowProvice.getWidth() + 2, 0);
                        }
                    } catch (Exception e) {
                        // On a parse failure both open popups close so the picker does not stay
                        // half open.
                        mPopWindowCity.dismiss();
                        mPopWindowProvice.dismiss();
                        makeToast("下载数据失败");
                    }
                }

                @Override
                public void fail(String failsResult) {
                    makeToast(failsResult);
                }
            });
        }
    }

    /**
     * Looks up a city by name and stores the CityID of the first match; the list must have at
     * least one entry.
     */
    private void downCityId(final Context mContext, final String cityName) {
        HttpKit httpKit = HttpKit.get("System/Agency/Citys_Id/alt/json");
        httpKit.putParmater("CityName", cityName);
        UtilThread.openThread(httpKit, new HttpResult() {

            @Override
            public void success(String successResult) {

                Type type = new TypeToken<List<City>>() {
                }.getType();
                List<City> modelList = UtilJson.getArrayModel(successResult, type);
                SharedPreferences.Editor shareEditor = Constant.getShareEditor(mContext);

                shareEditor.putInt(Constant.SHARE_CITY_ID, modelList.get(0).CityID);
                shareEditor.commit();

            }

            @Override
            public void fail(String failsResult) {
                makeToast("市数据下载失败");

            }
        });
    }

    private void downDistrict(final int cityId) {
        // Same cache pattern as downCity, keyed by city ID; a cache hit opens the popup without a
        // request.
        List<District> districts = mMapDistrict.get(cityId);
        if (districts != null) {
            mListDistrict.clear();
            mListDistrict.addAll(districts);
            mAdapterDistrict.notifyDataSetChanged();
            // The x offset adds the widths of the province and city popups, so the district popup
            // opens beside them.
            mPopWindowDistrict.showAsDropDown(btn_select, mPopWindowProvice.getWidth() + mPopWindowCity.getWidth(), 0);
        } else {
            HttpKit httpKit = HttpKit.get(mStrDistrictList);
            httpKit.putParmater("CityID", cityId);
            UtilThread.openThread(mContext, httpKit, new HttpResult() {

                @Override
                public void success(String successResult) {
                    try {
                        Type type = new TypeToken<List<District>>() {
                        }.getType();
                        List<District> modelList = UtilJson.getArrayModel(successResult, type);
                        UtilLog.log("asd", modelList.toString());
                        if (modelList != null && modelList.size() > 0) {
                            for (int i = 0; i < modelList.size(); i++) {
                                UtilLog.log("asd", modelList.get(i).TownName);
                            }
                            mListDistrict.clear();
                            mListDistrict.addAll(modelList);
                            mMapDistrict.put(cityId, modelList);
                            mAdapterDistrict.notifyDataSetChanged();
                            mPopWindowDistrict.showAsDropDown(btn_select, mPopWindowProvice.getWidth() + mPopWindowCity.getWidth(), 0);
                        }
                    } catch (Exception e) {
                        // On a parse failure all three popups close and the picker starts over.
                        makeToast("下载数据失败");
                        mPopWindowDistrict.dismiss();
                        mPopWindowCity.dismiss();
                        mPopWindowProvice.dismiss();
                    }
                }

                @Override
                public void fail(String failsResult) {
                    makeToast(failsResult);
                }
            });
        }
    }

    /**
     * Chooses an icon per point: masterType 2 gives the approve icon, 1 the common icon, any other
     * value the dispute icon; every marker uses z-index 9 and is draggable.
     */
    private void addMasterToMap(List<MasterPoint> masterList) {
        for (MasterPoint master : masterList) {
            LatLng point = new LatLng(master.lat, master.lng);
            OverlayOptions marker;
            if (master.masterType == 2) {
                marker = new MarkerOptions().position(point).icon(mMakerApprove).zIndex(9).draggable(true);
            } else if (master.masterType == 1) {
                marker = new MarkerOptions().position(point).icon(mMakerCommone).zIndex(9).draggable(true);
            } else {
                marker = new MarkerOptions().position(point).icon(mMakerDispute).zIndex(9).draggable(true);
            }
            mBaiduMap.addOverlay(marker);
        }
        mBaiduMap.hideInfoWindow();
    }


    /**
     * Sets up location with GPS, bd09ll coordinates and a 5000 ms scan; address type "all" makes
     * fixes carry the province, city and district that onReceiveLocation needs.
     */
    private void initLocation() {

        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        mClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Replaces the client created above; only this one gets the listener and is started here
        // and stopped in onDestroy.
        mClient = new LocationClient(mContext); // 声明LocationClient类
        mClient.registerLocationListener(this); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setAddrType("all");
        // 坐标系类型
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.disableCache(true);
        option.setPoiNumber(5);
        option.setPoiDistance(1000); //poi查询距离
        option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
        mClient.setLocOption(option);
        mClient.start();

        // Asks for a fix right away instead of waiting for the first scan period.
        if (mClient != null && mClient.isStarted())
            mClient.requestLocation();


        // 隐藏地图自带的缩放控件和第二个子控件
        ZoomControls v = (ZoomControls) mMapView.getChildAt(2);
        // Assumes child 2 of the MapView is its ZoomControls; any other child layout makes the
        // cast throw.
        v.hide();
        v.setVisibility(View.INVISIBLE);
        mMapView.getChildAt(1).setVisibility(View.INVISIBLE);

    }

    /**
     * The thread sleeps 3000 ms, then asks the Handler to show the next page, looping while
     * running and mIntNowIndex is below mIntMax. With 3 ads it shows pages 0, 1 and 2 and, once
     * the index reaches 3, the loop ends.
     */
    public void startRun() {
        mBlnIsRun = true;
        new Thread() {
            @Override
            public void run() {
                while (mBlnIsRun && mIntNowIndex < mIntMax) {
                    try {
                        sleep(3000);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The thread notices the flag only after its current sleep, so one more page change can still
     * happen.
     */
    public void endRun() {
        mBlnIsRun = false;
    }

    /**
     * Created on the main thread, so page changes run there; an index at or past mIntMax wraps to
     * page 0 before showing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mIntNowIndex >= mIntMax) {
                mIntNowIndex = 0;
            }
            mViewPager.setCurrentItem(mIntNowIndex);
            mIntNowIndex++;
        }
    };


    /**
     * Opens a detail screen for the tapped ad by t_type: 1 passes the ad's identity to the
     * privilege screen, 2 and 888 pass the whole ad to the ad detail screen, 3 passes its curl to
     * the web screen, and any other type opens nothing.
     */
    private class pageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Advertisement advertisement = mListAdv.get(index);
            Class<?> clazz = null;
            if (advertisement != null) {
                UtilLog.log("map", "" + advertisement.t_type);
                switch (advertisement.t_type) {
                    case 1://特权商家

                        Common.putValue("id", advertisement.identity);
                        clazz = PrivilegeDetailActivity.class;
                        break;
                    case 2:
                        Common.putValue(advertisement);
                        clazz = AdertisementDetailActivity.class;
                        break;
                    case 888:
                        Common.putValue(advertisement);
                        clazz = AdertisementDetailActivity.class;
                        break;
                    case 3://url
                        Common.putValue(advertisement.curl);
                        clazz = WebActivity.class;
                        break;
                }

                if (clazz != null)
                    startActivity(new Intent(mContext, clazz));
            }
        }
    }
}
