package AdapterServerList;

import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the server list: each device's name or URL, its state and a switch that enables or
 * disables it. Toggling the switch calls setEnabled on the device and then the
 * ServerEnabledChanged listener.
 */
public class AdapterServerList extends BaseAdapter {

    public interface ServerEnabledChanged {
        void onEnabledChanged(NmsDevice server);
    }

    private final LayoutInflater inflater;
    private final List<NmsDevice> servers;
    private ServerEnabledChanged serverEnabledChanged;

    public AdapterServerList(Activity activity, List<NmsDevice> servers) {
        this.inflater = LayoutInflater.from(activity);
        this.servers = servers;
    }

    public void setOnServerEnabledChanged(ServerEnabledChanged listener) {
        serverEnabledChanged = listener;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.server_list_item, parent, false);
        }

        final NmsDevice device = servers.get(position);

        TextView txtName = (TextView) view.findViewById(R.id.textViewServerName);
        txtName.setText(device.toString());

        // getStateInfo is empty for a connected device, so the row then shows only the name.
        TextView txtState = (TextView) view.findViewById(R.id.textViewServerState);
        txtState.setText(device.getStateInfo());

        // The listener is removed before setChecked so that filling a recycled row does not
        // count as a user toggle.
        Switch swEnabled = (Switch) view.findViewById(R.id.switchServerEnabled);
        swEnabled.setOnCheckedChangeListener(null);
        swEnabled.setChecked(device.isEnabled());
        swEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                device.setEnabled(isChecked);
                if (serverEnabledChanged != null) {
                    serverEnabledChanged.onEnabledChanged(device);
                }
            }
        });

        return view;
    }
}
