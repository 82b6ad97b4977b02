/*
 * Binds the shared Root.Settings object to the switches, check boxes and log-count field of the
 * app configuration screen. onCreateView finds the controls, disables the dependent switches,
 * wires the listeners and then calls LoadSettings, which copies Root.Settings into the controls.
 * onDestroyView calls ApplySettings, which copies the controls back, so edits are kept when the
 * view is torn down. The three Enable methods keep a chain: live streaming gates the division and
 * hardware decoder switches, and those gate the decoder buffer, decoder-on-division and
 * key-frame-on-division switches. The options menu can replace Root.Settings with a fresh
 * AppConfig and reload the controls.
 */
package aat.pl.nms;

import aat.pl.nms.Settings.AppConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class AppConfigurationFragment extends Fragment {
    Switch swLiveStreaming;
    Switch swHWVideoDecoder;
    Switch swHWVideoDecoderOnDiv;
    Switch swOsdCameraName;
    Switch swOsdCodec;
    Switch swOsdResolution;
    Switch swOsdFps;
    Switch swVideoDecoderBuffer;
    Switch swLiveStreamOnDivision;
    Switch swVideoKeepAR;
    Switch swVideoOnlyKeyFrameInDiv;
    CheckBox priority_hi;
    CheckBox priority_med;
    CheckBox priority_lo;
    EditText currentLogsCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, so the restore-defaults entry would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu entry that restores the default settings
        MenuItem mi=menu.add(R.string.default_settings);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The whole shared object is swapped for a fresh AppConfig. LoadSettings then
                // pushes its values into the controls, and each switch whose state changes fires
                // its listener.
                Root.Settings= new AppConfig();
                LoadSettings();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_app_configuration, container, false);

        swLiveStreaming =(Switch)rootView.findViewById(R.id.SwitchLiveStreaming);
        swHWVideoDecoder =(Switch)rootView.findViewById(R.id.SwitchHWVideoDecoder);
        swHWVideoDecoderOnDiv =(Switch)rootView.findViewById(R.id.SwitchHWVideoDecoderOnDiv);
        swLiveStreamOnDivision =(Switch)rootView.findViewById(R.id.SwitchLiveStreamOnDivision);
        swVideoKeepAR=(Switch)rootView.findViewById(R.id.SwitchVideoKeepAR);
        swOsdCameraName=(Switch)rootView.findViewById(R.id.SwitchOsdCameraName);
        swOsdCodec=(Switch)rootView.findViewById(R.id.SwitchOsdCodec);
        swOsdResolution=(Switch)rootView.findViewById(R.id.SwitchOsdResolution);
        swOsdFps=(Switch)rootView.findViewById(R.id.SwitchOsdFPS);
        swVideoDecoderBuffer=(Switch)rootView.findViewById(R.id.SwitchVideoDecoderBuffer);
        swVideoOnlyKeyFrameInDiv=(Switch)rootView.findViewById(R.id.SwitchVideoFullFrameOnDiv);

        priority_hi = (CheckBox) rootView.findViewById(R.id.checkBoxAppConfigCheckBoxHigh);
        priority_med = (CheckBox) rootView.findViewById(R.id.checkBoxAppConfigCheckBoxMed);
        priority_lo = (CheckBox) rootView.findViewById(R.id.checkBoxAppConfigCheckBoxLow);
        currentLogsCount = (EditText) rootView.findViewById(R.id.editTextAppConfigLogsCount);

        // These switches start disabled, which matches an unchecked live-streaming switch.
        // setChecked fires a listener only when the state changes, so when LoadSettings checks
        // live streaming, its listener re-enables what the loaded values allow.
        EnableLiveStream(false);
        EnableDecoder(false);
        EnableDecoderOnDivision(false);

        swLiveStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EnableLiveStream(swLiveStreaming.isChecked());
            }
        });

        swLiveStreamOnDivision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isEnabled is part of the test because while live streaming is off these switches
                // are disabled but keep their checked state. Without it, toggling the division
                // switch would re-enable sub-options of a disabled feature.
                EnableDecoder(swHWVideoDecoder.isChecked() && swHWVideoDecoder.isEnabled());
                EnableDecoderOnDivision(swLiveStreamOnDivision.isChecked() && swLiveStreamOnDivision.isEnabled());
            }
        });


        swHWVideoDecoder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EnableDecoder(swHWVideoDecoder.isChecked() && swHWVideoDecoder.isEnabled());
            }
        });

        LoadSettings();
        return rootView;
    }

    /**
     * Live streaming is loaded first, so its listener has set the enabled state of the division
     * and decoder switches before their own listeners read isEnabled.
     */
    void LoadSettings(){
        swLiveStreaming.setChecked(Root.Settings.EnableLiveStreaming);
        swHWVideoDecoder.setChecked(Root.Settings.EnableMediaCodec);
        swLiveStreamOnDivision.setChecked(Root.Settings.EnableLiveStreamOnDivision);
        swHWVideoDecoderOnDiv.setChecked(Root.Settings.EnableMediaCodecOnDivision);

        swVideoKeepAR.setChecked(Root.Settings.VideoKeepAspectRatio);
        swOsdCameraName.setChecked(Root.Settings.OsdName);
        swOsdCodec.setChecked(Root.Settings.OsdCodec);
        swOsdFps.setChecked(Root.Settings.OsdFPS);
        swOsdResolution.setChecked(Root.Settings.OsdResolution);
        swVideoDecoderBuffer.setChecked(Root.Settings.VideoDecoderBuffering);
        swVideoOnlyKeyFrameInDiv.setChecked(Root.Settings.VideoOnlyFullFrameOnDivision);

        priority_hi.setChecked(Root.Settings.CurrentLogPriorityHi);
        priority_med.setChecked(Root.Settings.CurrentLogPriorityMed);
        priority_lo.setChecked(Root.Settings.CurrentLogPriorityLo);
        // The field shows one less than the stored count, the inverse of the +1 in ApplySettings:
        // a stored 10 shows as 9, and saving 9 stores 10 again.
        currentLogsCount.setText(Integer.toString(Root.Settings.CurrentLogCount-1));
    }

    /**
     * The checked state of every switch is stored, including disabled ones, so a sub-option keeps
     * its value while its parent feature is off.
     */
    public void ApplySettings(){
        Root.Settings.EnableLiveStreaming=swLiveStreaming.isChecked();
        Root.Settings.EnableMediaCodec=swHWVideoDecoder.isChecked();
        Root.Settings.EnableMediaCodecOnDivision=swHWVideoDecoderOnDiv.isChecked();
        Root.Settings.EnableLiveStreamOnDivision=swLiveStreamOnDivision.isChecked();
        Root.Settings.VideoKeepAspectRatio=swVideoKeepAR.isChecked();
        Root.Settings.OsdName=swOsdCameraName.isChecked();
        Root.Settings.OsdCodec=swOsdCodec.isChecked();
        Root.Settings.OsdResolution=swOsdResolution.isChecked();
        Root.Settings.OsdFPS=swOsdFps.isChecked();
        Root.Settings.VideoDecoderBuffering=swVideoDecoderBuffer.isChecked();
        Root.Settings.VideoOnlyFullFrameOnDivision=swVideoOnlyKeyFrameInDiv.isChecked();

        String logCount = currentLogsCount.getText().toString();
        int requestedCount;
        try {
            requestedCount = Integer.parseInt(logCount);
        } catch (NumberFormatException e) {
            // an empty or invalid entry falls back to the minimum below
            requestedCount = 0;
        }
        // Entries of 4 or less, and text that fails to parse, store the minimum 5, which later
        // shows as 4. For example 3 stores 5, while 7 stores 8.
        if(requestedCount>4){
            Root.Settings.CurrentLogCount=requestedCount+1;
        }
        else{
            Root.Settings.CurrentLogCount=5;
        }
        Root.Settings.CurrentLogPriorityHi=priority_hi.isChecked();
        Root.Settings.CurrentLogPriorityMed=priority_med.isChecked();
        Root.Settings.CurrentLogPriorityLo=priority_lo.isChecked();
    }

    /**
     * Each sub-switch is recomputed from its parent's checked state and lstatus. Turning live
     * streaming off disables the whole chain, and turning it on restores what the checked states
     * allow.
     */
    void EnableLiveStream(boolean lstatus){
        swLiveStreamOnDivision.setEnabled(lstatus);
        swHWVideoDecoder.setEnabled(lstatus);
        EnableDecoder(swHWVideoDecoder.isChecked()&&lstatus);
        EnableDecoderOnDivision(swLiveStreamOnDivision.isChecked()&&lstatus);
    }

    void EnableDecoder(boolean lstatus){
        swVideoDecoderBuffer.setEnabled(lstatus);
        // This switch needs all three: division checked, the caller's flag, and the hardware
        // decoder checked. With division unchecked it stays disabled even when the decoder is on.
        swHWVideoDecoderOnDiv.setEnabled(swLiveStreamOnDivision.isChecked() && lstatus && swHWVideoDecoder.isChecked());
    }

    void EnableDecoderOnDivision(boolean lstatus){
        swVideoOnlyKeyFrameInDiv.setEnabled(lstatus && swLiveStreamOnDivision.isChecked());
    }

    @Override
    public void onDestroyView() {
        // Settings are written back before super tears the view down, while the controls still
        // hold the user's values.
        ApplySettings();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment neither saves nor reloads settings; only view creation
        // and destruction do.
        super.onHiddenChanged(hidden);
    }
}
