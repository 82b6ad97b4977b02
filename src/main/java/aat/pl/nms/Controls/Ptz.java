/*
 * Builds a camera control panel whose buttons send PTZ commands to the device of the stream held
 * in the static Ns, addressed by that stream's path. Direction, power and focus buttons act while
 * held: a press sends a joystickTurboMode, focusPlus or focusMinus command scaled by Speed, and
 * release or cancel sends stop. The preset, tour, scan and pattern buttons open a number popup and
 * send the number entered. The speed button opens a slider popup that changes Speed for later
 * presses. An advanced panel starts slid out of sight, and the Advance button toggles it.
 */
package aat.pl.nms.Controls;

import Enums.PTZcameraFunction;
import Enums.PTZfunctionMain;

import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class Ptz extends LinearLayout {
	
	/**
	 * Shared by every Ptz instance, so assigning it changes which stream all panels command. Each
	 * handler reads it when the touch or click happens, not when the panel is built, so it must be
	 * set before any button is used.
	 */
	public static NmsStream Ns;	
	
	/**
	 * Magnitude put into each held-button command, 32 until the speed popup confirms a new slider
	 * value. All direction, power and focus buttons read it at press time, so a change affects
	 * only later presses.
	 */
	private int Speed = 32;
	
	ImageButton Up;
	private ImageButton Down;
	private ImageButton Left;
	private ImageButton Right;
	
	private Button PowerPlus;
	private Button PowerMinus;
	
	private Button FocusPlus;
	private Button FocusMinus;
	
	private Button SetPreset;
	private Button RunPreset;
	
	private Button RunTour;
	
	private Button RunScan;
	
	private Button ButtonSpeed;
	
	private Button RunPattern;	
	
	private LinearLayout Relative_layout;
	
	private View AutoFocus;
	
	private Button Advance; 	
	
	private LinearLayout layout;	
	
	//popup 
    private Dialog dialog;
    /**
     * Popup views used by both popups; each time a popup opens, these fields are replaced with
     * that popup's views.
     */
    private Button buttonPresetConfirm;
    private Button buttonPresetCancel;    
    private SeekBar bar;
    
    private int value;
	
	public Ptz(Context context) {
		super(context);
		initialize(context);
	}

	public Ptz(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Called by both constructors. It inflates the layout as this view's own children, so every
	 * findViewById below searches this panel, and then attaches a handler to each button.
	 */
	protected void initialize(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ptz, this, true);
					
		// Each cast assumes the view type the layout has under that id; a mismatch throws here
		// while the panel is being built.
		Up=(ImageButton)findViewById(R.id.buttonUp);
		// Movement lasts as long as the button is held: ACTION_DOWN starts it and ACTION_UP, or
		// ACTION_CANCEL when the gesture is taken away, sends stop. Returning false lets the
		// button's own touch handling run, which keeps the button receiving the gesture until
		// ACTION_UP.
		Up.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					// Stop is sent with all three values at zero, whichever button was held.
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					// Up puts Speed in the second of the three values (32 by default); Down sends
					// the same value negated, for example -32.
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, Speed, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});	
		
		Down=(ImageButton)findViewById(R.id.buttonDown);
		Down.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, -Speed, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});
		
		Left=(ImageButton)findViewById(R.id.buttonLeft);
		Left.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:					
					// Left and Right use the first value instead: Left sends -Speed and Right
					// sends +Speed, with the other two values at zero.
					Ns.getDevice().SendPTZCommand(Ns.getPath(), -Speed, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});
		
		Right=(ImageButton)findViewById(R.id.buttonRight);
		Right.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), Speed, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});
		
		PowerPlus=(Button)findViewById(R.id.ButtonPowerPlus);
		PowerPlus.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					// The power buttons use the third value: PowerPlus sends -Speed and PowerMinus
					// sends +Speed, which is -32 and 32 at the default Speed.
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, -Speed, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});
		
		PowerMinus=(Button)findViewById(R.id.ButtonPowerMinus);
		PowerMinus.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, Speed, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.joystickTurboMode);
					break;
				}
				return false;
			}
		});
		
		FocusMinus=(Button)findViewById(R.id.ButtonFocusMinus);
		FocusMinus.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					// Focus keeps the three values at zero and instead passes Speed as a
					// one-element extra parameter, built fresh on each press.
					int[] speed = {Speed};
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.focusMinus, speed);
					break;
				}
				return false;
			}
		});
		
		FocusPlus=(Button)findViewById(R.id.ButtonFocusPlus);
		FocusPlus.setOnTouchListener(new OnTouchListener() {
			@Override
		    public boolean onTouch(View view, android.view.MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_UP:
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.stop);
					break;				
				case android.view.MotionEvent.ACTION_DOWN:
					int[] speed = {Speed};
					Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.focusPlus, speed);
					break;
				}
				return false;
			}
		});
		
		AutoFocus=findViewById(R.id.ButtonAutofocus);
		AutoFocus.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Auto focus is a single click with no release step, so no stop command follows
				// it.
				Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, PTZcameraFunction.focusAuto);
			}
		});
		
		RunPreset=(Button)findViewById(R.id.ButtonPreset);
		RunPreset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These four buttons only choose which function the number popup will send;
				// nothing reaches the device until Confirm is pressed with a non-empty value.
				RunFunctionWithParameter(PTZcameraFunction.presetMove);
			}
		});		
		
		
		SetPreset=(Button)findViewById(R.id.ButtonSetPreset);
		SetPreset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunFunctionWithParameter(PTZcameraFunction.presetSet);
			}
		});		
		
		RunScan=(Button)findViewById(R.id.ButtonAutoscan);
		RunScan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunFunctionWithParameter(PTZcameraFunction.autoscanMove);				
			}
		});				
		
		RunTour=(Button)findViewById(R.id.ButtonTour);
		RunTour.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunFunctionWithParameter(PTZcameraFunction.tourMove);
			}
		});	
		
		RunPattern=(Button)findViewById(R.id.ButtonPattern);
		RunPattern.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunFunctionWithParameter(PTZcameraFunction.patternMove);
			}
		});	
		
		ButtonSpeed=(Button)findViewById(R.id.ButtonPTZSpeed);
		ButtonSpeed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunFunctionSpeed();
			}
		});
		
		
		// At construction the advanced panel is pushed 1000 pixels to the right and hidden when
		// that animation ends, so the panel starts in its hidden state.
		layout = (LinearLayout) findViewById(R.id.LinearLayoutAdvance);
		final Runnable endAction = new Runnable() {
			@Override
			public void run() {
				layout.setVisibility(View.INVISIBLE);
				// This runs when the animation finishes, after initialize has returned, so Advance
				// has already been assigned below by then.
				Advance.setText(getResources().getText(R.string.advance));
			}
		};
		layout.animate().translationXBy(1000).withEndAction(endAction);		
		
		Advance=(Button)findViewById(R.id.buttonAdvance);
		Advance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			// Visibility decides the direction. A visible panel slides a further 1000 pixels right
			// from its current offset and is hidden at the end. A hidden panel is made visible and
			// slides back to an absolute offset of 0.
			if (layout.getVisibility() == View.VISIBLE) {				
				final Runnable endAction = new Runnable() {
					@Override
					public void run() {
						layout.setVisibility(View.INVISIBLE);
						Advance.setText(R.string.advance);
					}
				};
				layout.animate().translationXBy(1000).withEndAction(endAction);				
	        } else {
	        	layout.setVisibility(View.VISIBLE);
	        	// The label changes at once when showing, but only when the slide-out ends when
	        	// hiding.
	        	Advance.setText(R.string.basic);
	        	layout.animate().translationX(0);
	        }
			
			}
		});
	}
	
	/**
	 * Slides the advanced panel out the same way the Advance button does, hides it and restores
	 * the label, then runs endAction if one is given; pass null when nothing must follow. The
	 * shift is relative to the current offset, and showing the panel again through Advance resets
	 * it to 0.
	 */
	public void HideAdvanceOption(final Runnable endAction) {
		layout.animate().translationXBy(1000).withEndAction(new Runnable() {
			@Override
			public void run() {
				layout.setVisibility(View.INVISIBLE);
				Advance.setText(R.string.advance);
				if (endAction != null) {
					endAction.run();				
				}
			}
		});
	}
	
	/**
	 * Opens a modal popup with a seek bar. Confirm copies the bar's progress into Speed.
	 * getContext() must be an Activity; otherwise the cast throws, the catch prints the stack
	 * trace and no popup is shown.
	 */
	private void RunFunctionSpeed() {
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
            final View popupView=inflater.inflate(R.layout.popup_pick_speed,
                    (ViewGroup) ((Activity)getContext()).findViewById(R.id.popup_pick_speed));
            dialog = new Dialog(popupView.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(popupView);
            dialog.setCanceledOnTouchOutside(false);    //Prevent the dialog to be dismissed by touching the screen outside of the popup.
            dialog.show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            
            bar = (SeekBar) popupView.findViewById(R.id.seekBarPtz);
            // The slider starts at the current Speed, so confirming without moving it keeps the
            // same value.
            bar.setProgress(Speed);
            
            buttonPresetConfirm = (Button) popupView.findViewById(R.id.buttonPresetConfirm);
            buttonPresetConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A progress of 0 is stored as it is; held buttons then send zero values and
					// the focus buttons send a zero parameter.
					Speed = bar.getProgress();
					dialog.dismiss();
				}
			});
         
            buttonPresetCancel = (Button) popupView.findViewById(R.id.buttonPresetCancel);
            buttonPresetCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Cancel closes without touching Speed, so the previous value stays in use.
                	dialog.dismiss();
                }
            });	            
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Opens a number popup for function f. Confirm parses the text as an int and sends f with it
	 * as a one-element parameter, with the three values at zero; for example, entering 5 after the
	 * preset button sends presetMove with {5}. An empty field sends nothing, and the dialog closes
	 * either way. The same Activity-context requirement as in the speed popup applies.
	 */
	private void RunFunctionWithParameter(final PTZcameraFunction f)
	{	
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
            final View popupView=inflater.inflate(R.layout.popup_pick_number,
                    (ViewGroup) ((Activity)getContext()).findViewById(R.id.popup_pick_number));
            dialog = new Dialog(popupView.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(popupView);
            dialog.setCanceledOnTouchOutside(false);    //Prevent the dialog to be dismissed by touching the screen outside of the popup.
            dialog.show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            
            final EditText editText = (EditText) popupView.findViewById(R.id.editTextPtzValue);
            
            buttonPresetConfirm = (Button) popupView.findViewById(R.id.buttonPresetConfirm);
            // Selecting the existing text lets the first keystroke replace it, and the soft
            // keyboard is asked to appear with the dialog so a number can be typed at once.
            editText.selectAll();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            buttonPresetConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] parameter = new int[1];
					if(editText.getText().toString().length()>0)
					{
						parameter[0]=Integer.parseInt(editText.getText().toString());
						Ns.getDevice().SendPTZCommand(Ns.getPath(), 0, 0, 0, PTZfunctionMain.cameraDirectControl, f, parameter);
					}
					dialog.dismiss();
				}
			});
         
            buttonPresetCancel = (Button) popupView.findViewById(R.id.buttonPresetCancel);
            buttonPresetCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                }
            });	            
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
