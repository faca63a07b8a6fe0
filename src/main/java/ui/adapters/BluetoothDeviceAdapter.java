/*
 * List adapter that shows one row per FoundUnleashed in the items list, with its display name plus
 * a subtitle, progress bar or status icon chosen by connection state. Rows are inflated once and
 * then reused through a ViewHolder stored as the view's tag. A separate list of BluetoothDevice
 * objects is kept free of duplicates by addDevice and emptied by clearDevices; it has no effect on
 * the rows.
 */
package ui.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.camera.model.FoundUnleashed;

import com.jallalio.unleashed.R;

import java.util.ArrayList;

/**
 * List adapter showing FoundUnleashed entries. Row count and content come only from the items list.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {
    private final Context context;

    /**
     * Stored as given rather than copied, so later changes the caller makes to this list change
     * what getCount and getView report.
     */
    private final ArrayList<FoundUnleashed> items;
    private final ArrayList<BluetoothDevice> devices;

    public BluetoothDeviceAdapter(Context context, ArrayList<FoundUnleashed> items) {
        this.context = context;
        this.items = items;
        devices = new ArrayList<>();
    }

    /**
     * Returns true only when the device was not yet present, as judged by contains and equals. A
     * repeated device returns false and leaves the list unchanged.
     */
    public boolean addDevice(BluetoothDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
            return true;
        }
        return false;
    }

    public void clearDevices() {
        devices.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // The context must be an Activity because the inflater is taken from it; any other
            // context makes this cast throw ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.list_item, viewGroup, false);

            holder = new ViewHolder();
            // The rounded background is applied only when a row is first inflated; recycled rows
            // keep the one they already have.
            view.findViewById(R.id.list_item).setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rect_rounded_primary));
            holder.titleView = view.findViewById(R.id.list_item_title);
            holder.subtitleView = view.findViewById(R.id.list_item_subtitle);
            holder.progressBar = view.findViewById(R.id.list_item_progress);
            holder.iconView = view.findViewById(R.id.list_item_status);

            view.setTag(holder);
        } else {
            // A recycled view already carries its ViewHolder, so the findViewById lookups are not
            // repeated.
            holder = (ViewHolder) view.getTag();
        }

        final FoundUnleashed device = items.get(i);

        holder.titleView.setText(device.getDisplayName());
        // Each handled state makes exactly one of the three status views visible and hides the
        // other two, so a recycled row does not keep a previous state's view.
        switch (device.getConnectionState()) {
            case DISCONNECTED:
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
                break;
            case CONNECTING:
                holder.subtitleView.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
                break;
            case CONNECTED:
                holder.subtitleView.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    static class ViewHolder {
        TextView subtitleView;
        TextView titleView;
        ProgressBar progressBar;
        ImageView iconView;
    }
}
