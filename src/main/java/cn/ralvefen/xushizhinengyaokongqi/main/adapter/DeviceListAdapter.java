/*
 * Shows scanned BLE devices in a list, one row per device, and marks the row whose MAC matches the
 * selected device as connected. Callers pass a fresh scan to addNewDatas, which records the
 * selection, drops devices without names and hands the rest to the base adapter. onBindViewHolder
 * then reads that stored selection for every row it binds.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvefen.commonlibrary.ui.adapter.BaseRecyclerAdapter;
import cn.ralvefen.xushizhinengyaokongqi.R;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseRecyclerAdapter<BleDevice> {

    private Context mContext;
    /**
     * When false, every row hides its ll_status area.
     */
    private boolean mIsMyDevice;
    /**
     * Set by addNewDatas and may be null, in which case every row reads as not connected.
     */
    private BleDevice mSelectDevice;

    public DeviceListAdapter(Context context, boolean isMyDevice) {
        mContext = context;
        mIsMyDevice = isMyDevice;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_device;
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        BleDevice bean = getItem(position);
        ImageView ivAvatar = holder.getImage(R.id.iv_more);
        holder.setText(R.id.tv_name, bean.getName());
        LinearLayout llStatus = (LinearLayout) holder.getView(R.id.ll_status);
        View line = holder.getView(R.id.line);

        // Matching is by address, so only the selected device's row shows as connected.
        if (mSelectDevice != null && mSelectDevice.getMac().equals(bean.getMac())) {
            holder.setText(R.id.tv_status, "已连接");
            ivAvatar.setVisibility(View.VISIBLE);
        } else {
            holder.setText(R.id.tv_status, "未连接");
            ivAvatar.setVisibility(View.GONE);
        }

        if (!mIsMyDevice) {
            llStatus.setVisibility(View.GONE);
        } else {
            llStatus.setVisibility(View.VISIBLE);
        }

        // The divider is hidden only under the last row. With three devices, positions 0 and 1
        // show it and position 2 does not.
        if (getData().size() - 1 == position) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }

    //添加最新的数据
    public void addNewDatas(List<BleDevice> bleDevices, BleDevice selectDevice) {
        // The selection is stored before the empty check. A null or empty list therefore still
        // changes which row reads as connected, but it leaves the current rows in place.
        mSelectDevice = selectDevice;
        if (bleDevices == null || bleDevices.size() == 0) {
            return;
        }
        List<BleDevice> finalBleDevices = new ArrayList<>();
        for (BleDevice bleDevice : bleDevices) {
            // TextUtils.isEmpty treats both null and empty names as missing, so such devices never
            // reach the list.
            if (!TextUtils.isEmpty(bleDevice.getName())) {
                finalBleDevices.add(bleDevice);
            }
        }
        setNewData(finalBleDevices);
    }

}
