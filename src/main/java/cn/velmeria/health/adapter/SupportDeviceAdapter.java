/*
 * Binds a list of supported devices to rows that each show one device image, sized from the width
 * and container height given to the constructor. For each row, getView builds the image path from
 * the SdManager directory for the device's icon file name plus that name, then hands
 * AsyncImageView load parameters that carry default drawables, an image processor and a download
 * handler, both given this adapter.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.SdManager;

import java.util.List;

public class SupportDeviceAdapter extends BaseAdapter {

    private List<SupportDevice> devices;
    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    private int containerHeight;

    public SupportDeviceAdapter(List<SupportDevice> devices, Context context, LayoutInflater inflater,
                                int itemWidth, int containerHeight) {
        this.devices = devices;
        this.context = context;
        this.inflater = inflater;
        this.itemWidth = itemWidth;
        this.containerHeight = containerHeight;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertview = inflater.inflate(R.layout.layout_support_device_list_item, null);
        AsyncImageView imgDevice = (AsyncImageView) convertview.findViewById(R.id.img_device_icon);
        imgDevice.getLayoutParams().width = itemWidth;
        // The icon is a fifth of the container height, so a containerHeight of 1000 gives 200
        // pixels; integer division drops any remainder.
        imgDevice.getLayoutParams().height = containerHeight/5;
        String deviceName = devices.get(position).getDeviceIconFileName();

        String deviceSDDir = SdManager.getInstance().getDeviceImgPath(deviceName);
        // The directory string is joined directly to the file name, with no separator added here.
        String deviceAbsDir = deviceSDDir + deviceName;
        AsyncImageView.ImgLoadParams imgLoadParams =
                new AsyncImageView.ImgLoadParams(deviceAbsDir);
        // The same default drawable is shown while loading and when loading fails.
        imgLoadParams.setLoadingDrawable(context.getResources().getDrawable(R.drawable.img_default));
        imgLoadParams.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.img_default));

        imgLoadParams.setImgProcesser(new DeviceImageProcesser(this));
        // The "_dev" suffix keeps these cache entries apart from others for the same path, and the
        // disk cache is off for device images.
        imgLoadParams.setCacheKeySuffix("_dev");
        imgLoadParams.setDiskCacheEnable(false);
        imgLoadParams.setTransmitBitmap(true);
        // The handler gets the file name and directory separately, the two parts joined into the
        // load path above.
        imgLoadParams.setDownloadHandler(new DeviceDownloadHandler(this, deviceName, deviceSDDir));
        imgDevice.loadImage(imgLoadParams);
        return convertview;
    }
}
