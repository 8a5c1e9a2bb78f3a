/*
 * Lists the user's shipping addresses, lets them add or edit one, pick a default, and, when opened
 * from an order, return one to the caller. The list is fetched with the stored uid and token in
 * onCreate and again in onRestart. Each successful reply replaces addressList and installs a fresh
 * CustomBaseAdapter. The adapter reads addressList directly, so the rows, the add-button limit and
 * the default toggle all work on whatever the last reply held. Setting a default sends the address
 * to the edit endpoint and rewrites isDefault across the local list.
 */
package com.example.zgwk.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zgwk.R;
import com.example.zgwk.entity.AddressList;
import com.example.zgwk.utils.Common;
import com.example.zgwk.utils.CustomOkHttps;
import com.example.zgwk.utils.IOAuthCallBack;
import com.example.zgwk.utils.ImmersedNotificationBar;
import com.example.zgwk.utils.JsonUtil;
import com.example.zgwk.utils.SDKUtils;
import com.example.zgwk.utils.SpUtil;
import com.example.zgwk.utils.StoreSearchResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//收货地址管理界面 flag不为空时，点击地址列表中的某个地址，就会将这个地址回传
public class ShoppingAddressActivity extends Activity {


    @ViewInject(R.id.btnAddshopAddress)
    Button btnAddshopAddress;
    @ViewInject(R.id.lvShopList)
    ListView lvShopList;
    @ViewInject(R.id.addressEmpty)
    TextView addressEmpty;

    /**
     * Latest parsed reply; addressList is its inner list and adapter wraps that list, and all
     * three are replaced together on each successful load.
     */
    AddressList list;
    List<AddressList.Data.DataList> addressList;
    CustomBaseAdapter adapter;

    /**
     * Request parameters built once in onCreate and reused by onRestart; the default-address
     * request copies this map rather than adding to it, so list requests never carry address
     * fields.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Recomputed for each row in getView; only the row being bound reads it.
     */
    private boolean isDefault;
    /**
     * Non-null when opened from an order flow, which makes each row return its address to the
     * caller.
     */
    private String flag;
    /**
     * Overwritten with each bound row's id, so it holds whichever row getView handled last.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping_address);
        ViewUtils.inject(this);
        // uid and token are read as Strings and sent as they are, null included when nothing was
        // stored under those keys.
        Map<String, Object> maps = new SpUtil(this).readDataFromSharedPreferences();
        String uid = (String) maps.get("uid");
        String token = (String) maps.get("token");
        //将登陆信息保存到map中
        map.put("pageNo", "1");
        map.put("pageSize", "6");
        map.put("uid", uid);
        map.put("token", token);
        new CustomOkHttps(ShoppingAddressActivity.this, map, new IOAuthCallBack() {

            @Override
            public void getIOAuthCallBack(String result) {
                if (result != null) {
                    // A null parse result or a code other than "200" leaves the previous list and
                    // adapter untouched.
                    list = JsonUtil.parse(result, AddressList.class, ShoppingAddressActivity.this, null);
                    if (list != null) {
                        if ("200".equals(list.getCode())) {
                            //将地址放到listview中;
                            addressList = list.getData().getDataList();
                            // In onCreate no adapter has been set yet, so only the empty view is
                            // needed; onRestart below must also detach the old adapter.
                            if (addressList == null || addressList.size() <= 0) {
                                addressEmpty.setVisibility(View.VISIBLE);
                                addressEmpty.setText("还没有地址，赶快添加吧");
                                lvShopList.setEmptyView(addressEmpty);
                            } else {
                                adapter = new CustomBaseAdapter();
                                lvShopList.setAdapter(adapter);
                                addressEmpty.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void getDataCallBack(String result) {

            }
        }).execute(SDKUtils.URL_ADDRESSLIST);

        // Fixed for the whole visit and decides whether rows act as pickers; UserInfoFragment
        // stores null under this tag when opening the screen from the user centre.
        flag = (String) StoreSearchResult.getInstance().getResult(SDKUtils.TAG_USER_ORDER);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏的颜色
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.status_background));
    }

    //返回本界面时重新加载地址列表
    @Override
    protected void onRestart() {
        super.onRestart();
        // Same request and handling as onCreate, so changes made on the edit screen show up on
        // return.
        new CustomOkHttps(ShoppingAddressActivity.this, map, new IOAuthCallBack() {

            @Override
            public void getIOAuthCallBack(String result) {
                if (result != null) {
                    list = JsonUtil.parse(result, AddressList.class, ShoppingAddressActivity.this, null);
                    if (list != null) {
                        if ("200".equals(list.getCode())) {
                            //将地址放到listview中;
                            addressList = list.getData().getDataList();
                            if (addressList == null || addressList.size() <= 0) {
                                // The old adapter would read the null list in getCount.
                                lvShopList.setAdapter(null);
                                addressEmpty.setVisibility(View.VISIBLE);
                                addressEmpty.setText("还没有地址，赶快添加吧");
                                lvShopList.setEmptyView(addressEmpty);
                            } else {
                                adapter = new CustomBaseAdapter();
                                lvShopList.setAdapter(adapter);
                                addressEmpty.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void getDataCallBack(String result) {

            }
        }).execute(SDKUtils.URL_ADDRESSLIST);
    }

    //如果收货地址已达5个，提示“收货地址最多为5个”

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddshopAddress:

                // Counts from the last loaded list; before the first reply addressList is null and
                // the add screen opens without this check.
                if (addressList != null && addressList.size() >= 5) {
                    Toast.makeText(this, "收货地址最多为5个", Toast.LENGTH_SHORT).show();
                    break;
                }
                Common.startActivty(this, EditShoppingAddressActivity.class, "address", "2222:");
                break;
            default:
                break;
        }
    }

    public void back(View view) {
        finish();
    }


    //地址列表适配器
    class CustomBaseAdapter extends BaseAdapter {
        public int getCount() {
            // Caps rows at five: a reply with 6 addresses shows positions 0 to 4 only.
            return (addressList.size() < 5) ? addressList.size() : 5;
        }

        public Object getItem(int position) {
            return addressList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holderView;
            // Rows are recycled; the holder saves the findViewById lookups, and each bind below
            // resets the texts and listeners for the new position.
            if (convertView == null) {
                holderView = new ViewHolder();
                convertView = LayoutInflater.from(ShoppingAddressActivity.this).inflate(R.layout.item_shopping_address, null);
                holderView.tvUserAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holderView.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holderView.tvUserPhone = (TextView) convertView.findViewById(R.id.tvUserPhone);
                holderView.ivEdit = (ImageView) convertView.findViewById(R.id.ivEditMsg);
                holderView.ivXuanzhong = (RadioButton) convertView.findViewById(R.id.ivXuanzhong);
                convertView.setTag(holderView);

            } else {
                holderView = (ViewHolder) convertView.getTag();
            }

            final AddressList.Data.DataList address = addressList.get(position);

            //记录当前条目的地址ID
            id = address.getId();

            holderView.tvUserName.setText(address.getConsignee());
            holderView.tvUserAddress.setText(address.getProvinceName() + " " + address.getCityName() + " " + address.getDistrictName() + address.getDetailAddress());
            holderView.tvUserPhone.setText(address.getPhone());

            //flag不为空时，将点击的地址回传
            if (flag != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();  
                    }
                });
            }

            //修改地址
            holderView.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full address object goes through the shared registry under "addressId"
                    // while the intent carries only its id as text, so the edit screen can reach
                    // both.
                    StoreSearchResult.getInstance().putResult("addressId",address);
                    Common.startActivty(ShoppingAddressActivity.this, EditShoppingAddressActivity.class, "address", address.getId() + "");

                }
            });

            // Only the string "1" marks the default; any other value, null included, shows the
            // button unchecked.
            isDefault = "1".equals(address.getIsDefault());
            // A recycled row still holds its old position's listener, which setChecked would call.
            holderView.ivXuanzhong.setOnCheckedChangeListener(null);
            //让XuanZhong设置默认地址
            if (isDefault) {
                holderView.ivXuanzhong.setChecked(true);
            } else {
                holderView.ivXuanzhong.setChecked(false);
            }
            //当一个选中另外几个选项也会改变状态
            holderView.ivXuanzhong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the tapped position is marked "1" and all others "0", so at most one
                    // address in the list is the default. The server is told with the address's
                    // own fields, as the edit screen sends them.
                    if (isChecked) {
                        buttonView.setChecked(true);
                        // The copy starts with uid, token, pageNo and pageSize, then gets this
                        // address's own fields with isDefault forced to "1".
                        Map<String, String> params = new HashMap<>(map);
                        params.put("id", address.getId() + "");
                        params.put("consignee", address.getConsignee());
                        params.put("phone", address.getPhone());
                        params.put("zipCode", address.getZipCode());
                        params.put("detailAddress", address.getDetailAddress());
                        params.put("provinceName", address.getProvinceName());
                        params.put("cityName", address.getCityName());
                        params.put("districtName", address.getDistrictName());
                        params.put("isDefault", "1");
                        new CustomOkHttps(ShoppingAddressActivity.this, params, new IOAuthCallBack() {

                            @Override
                            public void getIOAuthCallBack(String result) {
                                // JsonUtil shows the server's message if the change is refused.
                                if (JsonUtil.parse(result, AddressList.class, ShoppingAddressActivity.this, null) != null) {
                                    Toast.makeText(ShoppingAddressActivity.this, "已设置为默认收获地址", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void getDataCallBack(String result) {

                            }
                        }).execute(SDKUtils.URL_ADDR_EDIT);
                        // The local list is rewritten at once, without waiting for the server
                        // reply: tapping position 2 of 4 gives isDefault "0","0","1","0", and
                        // notifyDataSetChanged rebinds the visible rows so only that button stays
                        // checked.
                        for (int i = 0; i < addressList.size(); i++) {
                            if (i == position) {
                                addressList.get(i).setIsDefault("1");
                            } else {
                                addressList.get(i).setIsDefault("0");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Keeps this row's model in step when its button is cleared, so a later
                        // rebind shows it unchecked.
                        buttonView.setChecked(false);
                        address.setIsDefault("0");
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds one row's views and is stored as that row's tag.
         */
        class ViewHolder {
            private TextView tvUserName;
            private TextView tvUserAddress;
            private TextView tvUserPhone;
            private ImageView ivEdit;
            private RadioButton ivXuanzhong;
        }
    }
}
